/*
 * Application entry point that stores the application context in a static field, configures shared
 * libraries once per process and applies the saved night-mode setting. onCreate fills appContext
 * before anything else, since other classes read strings through it.
 */
package com.wellelia.main;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.OkHttp3Downloader;

import app.core.ChangeTracker;
import app.core.HttpClientFactory;
import util.AnalyticsSetup;
import app.util.NotificationTopics;
import app.util.PrefsHelper;

public class MainApp extends Application {

   public static volatile Context appContext;

   public static boolean isNightMode() {
      // Follow-system and other modes return false; only an explicit MODE_NIGHT_YES counts as
      // night mode.
      return AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES;
   }

   public static void applyNightModePreference() {
      final var nightEnabled = PrefsHelper.getBoolean("NIGHT_MODE", false);
      final var mode = nightEnabled ?
              AppCompatDelegate.MODE_NIGHT_YES
              : AppCompatDelegate.MODE_NIGHT_NO;
      AppCompatDelegate.setDefaultNightMode(mode);
   }

   @Override
   public void onCreate() {
      super.onCreate();
      appContext = getApplicationContext();

      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

      final var client = HttpClientFactory.createClient().build();
      final var okh = new OkHttp3Downloader(client);
      final var piBuilder = new Picasso.Builder(this);
      final var pi = piBuilder.downloader(okh).build();

      // Picasso allows one singleton, and it must be set before any code obtains the default
      // instance.
      Picasso.setSingletonInstance(pi);

      PrefsHelper.initDefaults();
      // Called only for its side effect of creating the shared instance early.
      ChangeTracker.getInstance();

      AnalyticsSetup.init();
      applyNightModePreference();
      NotificationTopics.subscribeAll();
   }

}
