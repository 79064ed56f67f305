/*
 * Opens the home activity and checks the bottom bar, which shows three tabs and More, as well as
 * the toolbar title that follows the selected tab. It also checks the double-back exit, where a
 * first back shows a hint toast and a second back finishes the activity.
 */
package com.wellelia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Screens.*;

import androidx.appcompat.widget.Toolbar;

import com.wellelia.roboforex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRouterActivityTest {

   @Test
   public void bottomBarShowsTheFirstThreeTabsAndMore() throws Exception {
      HomeRouterActivity home = Robolectric.buildActivity(HomeRouterActivity.class).setup().get();
      Toolbar toolbar = home.findViewById(R.id.toolbar);

      // Only three tabs are shown, and the rest sit behind More.
      assertEquals(Arrays.asList("All analytics", "Technical analysis", "Fundamental analysis", "More"),
            shownTexts(home.findViewById(R.id.bottomNavigationView)));
      assertEquals("All analytics", toolbar.getTitle().toString());

      // Selecting a tab sets the toolbar title to the tab's name.
      tap(home.findViewById(R.id.bottomNavigationView), "Technical analysis");
      assertEquals("Technical analysis", toolbar.getTitle().toString());

      // back twice to exit
      home.onBackPressed();
      // The first back only shows the hint and keeps the activity running.
      assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
      assertFalse(home.isFinishing());
      // No time passes between the two presses, so the second one falls within the exit window and
      // finishes the activity.
      home.onBackPressed();
      assertTrue(home.isFinishing());
   }
}
