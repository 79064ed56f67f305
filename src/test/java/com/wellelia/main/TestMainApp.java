/*
 * Prepares a fresh application for each test. It first starts the API server, then resets library
 * and app singletons by reflection, and clears the Firebase apps before creating the manifest's
 * content providers, so the providers register with a clean state. Only then does it run MainApp's
 * own onCreate.
 */
package com.wellelia.main;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import app.core.NotificationChannels;
import app.util.PrefsHelper;
import standin.StandInServer;

/**
 * Robolectric runs the tests with Test&lt;application class&gt; where it finds one: this is MainApp as it is, with the
 * stand-in API server up. Robolectric creates a new application for each test in one process, where the
 * process-wide singletons of the test before (Picasso's, the cached preferences and notification manager) still
 * stand; on Android each process starts without them. Android also creates the manifest's content providers
 * (FirebaseInitProvider, PicassoProvider) before Application.onCreate, Robolectric does not: they are created here,
 * after the Firebase apps of the test before are cleared.
 */
public class TestMainApp extends MainApp {

   @Override
   public void onCreate() {
      // Runs first, so anything MainApp or a provider sends during start-up already has the server
      // to answer it.
      StandInServer.ensureStarted();
      try {
         // Nulling these static fields means nothing built for the previous test's application is
         // reused through them.
         clear(Picasso.class, "singleton");
         clear(PrefsHelper.class, "instance");
         clear(NotificationChannels.class, "notificationManager");
         FirebaseApp.clearInstancesForTest();
         // Each provider named in the package info is created from its class name and attached
         // with its own ProviderInfo.
         for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
      } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
         // Any missing field, class or package aborts start-up instead of letting tests run on a
         // half-reset application.
         throw new IllegalStateException(e);
      }
      // Called last, so MainApp starts with the reset singletons and the providers already in
      // place.
      super.onCreate();
   }

   private static void clear(Class<?> owner, String field) throws ReflectiveOperationException {
      // Works only on static fields, since null is passed as the object. setAccessible allows
      // writing fields that are not public.
      Field singleton = owner.getDeclaredField(field);
      singleton.setAccessible(true);
      singleton.set(null, null);
   }
}
