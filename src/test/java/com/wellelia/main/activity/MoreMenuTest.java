/*
 * Opens More from the home screen's bottom bar and checks the menu rows. It then taps Favourites
 * and checks that a SingleTabActivity is started with that tab's index and shows its title.
 */
package com.wellelia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.*;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.wellelia.roboforex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreMenuTest {

   @Test
   public void menuRowOpensItsTabInSingleTabActivity() throws Exception {
      HomeRouterActivity home = Robolectric.buildActivity(HomeRouterActivity.class).setup().get();
      View root = home.getWindow().getDecorView();

      tap(home.findViewById(R.id.bottomNavigationView), "More");
      // The menu appears after the tab switch, so the test waits for its last row before reading
      // the content.
      waitFor(root, "About");
      List<String> shown = shownTexts(home.findViewById(R.id.contentView));
      // containsAll ignores order and any other rows.
      assertTrue(shown.toString(), shown.containsAll(List.of("Video analytics", "Signals", "Holidays", "Favourites", "Settings", "About")));

      tap(root, "Favourites");
      Intent started = shadowOf(home).getNextStartedActivity();
      assertEquals(SingleTabActivity.class.getName(), started.getComponent().getClassName());
      // Favourites is tab index 13, and the default -1 makes the check fail if the extra is
      // missing.
      assertEquals(13, started.getIntExtra("tabIndex", -1));

      // Launched from the captured intent, so the tab index reaches it as it would in the app.
      SingleTabActivity tab = launch(SingleTabActivity.class, started);
      assertEquals("Favourites", ((Toolbar) tab.findViewById(R.id.singleTabToolbar)).getTitle().toString());
   }
}
