/*
 * Reaches the About screen the way a user does, through More and then About on the home screen. It
 * launches the captured intent and checks the shown texts, then checks that tapping the services
 * entry fires a view intent for that web page.
 */
package com.wellelia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.*;

import android.content.Intent;
import android.view.View;

import com.wellelia.roboforex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutActivityTest {

   @Test
   public void aboutFromTheMenuShowsVersionAndLinks() throws Exception {
      HomeRouterActivity home = Robolectric.buildActivity(HomeRouterActivity.class).setup().get();
      tap(home.findViewById(R.id.bottomNavigationView), "More");
      tap(home.getWindow().getDecorView(), "About");
      // The shadow records the intent instead of starting the activity, so the test launches it
      // itself from that intent.
      Intent started = shadowOf(home).getNextStartedActivity();
      assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

      AboutActivity about = launch(AboutActivity.class, started);
      View root = about.getWindow().getDecorView();
      List<String> shown = shownTexts(root);
      assertTrue(shown.toString(), shown.contains("About"));
      // Only the start of the version line is fixed, and what follows the bracket is not checked.
      assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Version 1.0 (")));
      assertTrue(shown.toString(), shown.containsAll(List.of("Build 1", "Our website", "Our services", "Example Studio",
            "© 2022 Analytics. All rights reserved.")));

      tap(root, "Our services");
      Intent link = shadowOf(about).getNextStartedActivity();
      // The link opens as a view intent, leaving the target app to the system.
      assertEquals(Intent.ACTION_VIEW, link.getAction());
      assertEquals("https://www.analytics.example/#services", link.getDataString());
   }
}
