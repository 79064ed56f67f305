package com.wellelia.main;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import app.util.PrefsHelper;
import standin.StandInServer;

/**
 * Robolectric runs the tests with Test&lt;application class&gt; where it finds one: this is MainApp as it is, with the
 * stand-in API server up. Robolectric creates a new application for each test in one process, where Picasso's
 * singleton from the test before still stands; MainApp sets it once per process, as on Android. Android also creates
 * the manifest's content providers (FirebaseInitProvider, PicassoProvider) before Application.onCreate, Robolectric
 * does not: they are created here, after the Firebase apps of the test before are cleared.
 */
public class TestMainApp extends MainApp {

   @Override
   public void onCreate() {
      StandInServer.ensureStarted();
      try {
         Field singleton = Picasso.class.getDeclaredField("singleton");
         singleton.setAccessible(true);
         singleton.set(null, null);
         FirebaseApp.clearInstancesForTest();
         for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
      } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
         throw new IllegalStateException(e);
      }
      super.onCreate();
   }
}
