/*
 * Drives the video analyses tab, the video screen, the course list tab and the course player under
 * Robolectric, asserting on the '|'-joined texts that the shared Screens helpers read from views.
 * Each test launches a screen, then polls with await until the asynchronous load has drawn what it
 * expects before it taps or asserts, so every step runs as load, wait, act, wait again. A tap that
 * opens another screen is checked through the shadow's next started Intent, and that same Intent
 * is passed to launch, so the opened screen sees exactly the extras the list put in. The tall
 * qualifier lets more rows be laid out as children at once.
 */
package app.analytics2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.activity.SingleTabActivity;
import com.wellelia.main.activity.VideoPlayerActivity;
import com.wellelia.main.activity.ViewVideoAnalyticsRouterActivity;
import com.wellelia.roboforex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import app.model.CalendarEvent2;
import app.util.PrefsHelper;
import cylatec.CylaTecListFragment;

/** Tabs 3 (video analyses) and 12 (video courses), the video screen and the course player, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class VideoScreensTest {

    /**
     * Joins the texts under the content wrapper into the same '|'-separated form the assertions
     * match, for example "01:35|EUR/USD|".
     */
    private static String screenText(AppCompatActivity a) {
        return texts(a.findViewById(R.id.contentWrapperView));
    }

    /**
     * The list loads in pages until a page comes back empty, and each row opens the video screen
     * with that row's data.
     */
    @Test
    public void videoTabListsPagesWithThumbnailsAndOpensTheVideo() {
        SingleTabActivity a = tab(3).get();
        RecyclerView rv = a.findViewById(R.id.analRecyclerView);
        // page 1: ten videos plus the progress row
        await(() -> rv.getAdapter().getItemCount(), n -> n == 11);
        // showing the end loads page 2 (two more), then page 3 is empty and ends the list
        String all = await(() -> String.join("\n", rows(rv)), s -> s.contains("Weekly review 12") && rv.getAdapter().getItemCount() == 12);
        // The first row begins with its title and then its pairs, so page 1 keeps the order in
        // which it arrived.
        assertTrue(all, all.startsWith("Weekly review 1|EUR/USD, GBP/USD|"));
        // The order is checked by position in the text, not by sorting, since a string sort would
        // put "Weekly review 10" before "Weekly review 9"; the trailing '|' stops "Weekly review
        // 1" from matching inside "Weekly review 10".
        assertTrue(all, all.indexOf("Weekly review 9|") < all.indexOf("Weekly review 10|") && all.indexOf("Weekly review 10|") < all.indexOf("Weekly review 12|"));
        // The image is polled until it holds a BitmapDrawable rather than asserted at once,
        // because it arrives after the row has been drawn.
        await(() -> ((ImageView) rv.getChildAt(0).findViewById(R.id.imageView)).getDrawable(), d -> d instanceof BitmapDrawable);

        // The click goes to the play view inside the row, not to the row itself.
        rv.getChildAt(0).findViewById(R.id.playVideoView).performClick();
        // Robolectric records started activities instead of running them, and
        // getNextStartedActivity takes the oldest recorded Intent.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ViewVideoAnalyticsRouterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("vid00000007", opened.getStringExtra("videoId"));

        // the screen shows what the list gave it, and a time line row seeks the player
        ViewVideoAnalyticsRouterActivity v = launch(ViewVideoAnalyticsRouterActivity.class, opened);
        assertEquals("Weekly review 1", v.getSupportActionBar().getTitle().toString());
        // Both texts are awaited because the time line rows and the player line can arrive
        // separately; 00:00 is the player's start position before any seek.
        String shown = await(() -> screenText(v), s -> s.contains("01:35|EUR/USD|") && s.contains("YouTube vid00000007 @ 00:00|"));
        assertTrue(shown, shown.startsWith("EUR/USD, GBP/USD|"));
        // The table's first child holds the rows, and index 2 is the third row, whose tap must
        // move the player line to 04:20.
        ViewGroup timeline = (ViewGroup) ((ViewGroup) v.findViewById(R.id.timelineTableView)).getChildAt(0);
        timeline.getChildAt(2).performClick();
        await(() -> screenText(v), s -> s.contains("YouTube vid00000007 @ 04:20|"));
    }

    /**
     * Given only an id and a video id, the screen loads the pairs and time line itself; an id with
     * no data ends in the error view, and Retry asks again.
     */
    @Test
    public void videoScreenOpenedWithOnlyAnIdLoadsTheRestAndRetriesOnError() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewVideoAnalyticsRouterActivity.class)
                .putExtra("id", "65").putExtra("videoId", "vid00000002");
        // Built through ActivityController rather than launch, because the test needs recreate()
        // and an explicit teardown.
        ActivityController<ViewVideoAnalyticsRouterActivity> c = Robolectric.buildActivity(ViewVideoAnalyticsRouterActivity.class, i).setup();
        ViewVideoAnalyticsRouterActivity v = c.get();
        String shown = await(() -> screenText(v), s -> s.contains("YouTube vid00000002 @ 00:00|"));
        assertTrue(shown, shown.startsWith("GBP/USD, USD/JPY|") && shown.contains("04:30|USD/JPY|"));
        // A fault: turning the screen crashed it, as the removal of its kept fragment was committed after the destroy
        c.recreate();
        // c.get() is read again inside the poll because recreate replaced the activity, and the
        // old v is no longer the one on screen.
        await(() -> screenText(c.get()), s -> s.contains("YouTube vid00000002 @ 00:00|") && s.contains("04:30|USD/JPY|"));
        c.pause().stop().destroy();

        ViewVideoAnalyticsRouterActivity e = launch(ViewVideoAnalyticsRouterActivity.class, new Intent().putExtra("id", "999"));
        await(() -> screenText(e), s -> s.contains("Unknown error|Retry|"));
        e.findViewById(R.id.reload_network_button).performClick();
        // The loading bar is already visible right after the click, before the repeated failure
        // comes back.
        assertEquals(View.VISIBLE, e.findViewById(R.id.loadingBar).getVisibility());
        await(() -> screenText(e), s -> s.contains("Unknown error|Retry|"));
    }

    @Test
    public void videoThatCantBeShownKeepsTheErrorShowing() {
        // This Intent carries a title and an explicitly null pairs extra but no video id, and the
        // screen must still end in the error.
        Intent i = new Intent().putExtra("id", "65").putExtra("title", "Weekly review 2").putExtra("pairs", (String) null);
        ViewVideoAnalyticsRouterActivity v = launch(ViewVideoAnalyticsRouterActivity.class, i);
        // All queued main-thread work is run before a single exact comparison, so the error has to
        // still be the whole screen once everything has settled.
        ShadowLooper.idleMainLooper();
        assertEquals("Unknown error|Retry|", screenText(v));
    }

    @Test
    public void emptyVideoListShowsTheEmptyState() {
        // The pair filter is written before the tab is created, so the first load already uses it
        // and no video matches.
        PrefsHelper.putString("VIDEO_ANAL_PAIR_LIKE", "NZD");
        SingleTabActivity a = tab(3).get();
        await(() -> a.findViewById(R.id.empty_box).getVisibility(), s -> s == View.VISIBLE);
        // The count is 0, not 1: the empty state carries no progress row, unlike page 1's 10
        // videos plus 1.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.analRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void coursesTabListsNumberedCoursesAndOpensThePlayer() throws Exception {
        SingleTabActivity a = tab(12).get();
        RecyclerView rv = a.findViewById(R.id.cylaTecRecyclerView);
        List<String> rows = await(() -> rows(rv), r -> r.size() == 5);
        // Course rows read as a 1-based position, then the title.
        assertEquals("1|Lesson 1: What is Forex|", rows.get(0));
        assertEquals("3|Lesson 3: Risk management|", rows.get(2));

        rv.getChildAt(0).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // The Intent extra names lesson-2 while the tapped row reads Lesson 1, so the URL comes
        // from the course's own data, not from its position.
        assertEquals("https://media.example/courses/lesson-2.mp4", opened.getStringExtra("url"));

        // Two lists handed in back to back, the screen drawn between their results: the later one shows.
        CylaTecListFragment f = (CylaTecListFragment) a.getSupportFragmentManager().findFragmentByTag("SingleTabFragment12");
        // Builds n courses from the titles already shown, taking the first constructor argument
        // one character at a time from "23145"; n = 4 gives "2", "3", "1", "4", paired with the
        // first four titles.
        IntFunction<ArrayList<CalendarEvent2>> first = n -> {
            ArrayList<CalendarEvent2> l = new ArrayList<>();
            // Splitting "1|Lesson 1: What is Forex|" on '|' and taking index 1 gives "Lesson 1:
            // What is Forex".
            for (int i = 0; i < n; i++) l.add(new CalendarEvent2("23145".substring(i, i + 1), rows.get(i).split("\\|")[1], "", "exo"));
            return l;
        };
        ArrayList<CalendarEvent2> withNew = first.apply(5);
        withNew.add(0, new CalendarEvent2("9", "Lesson 0: Basics", "", "exo"));
        f.showCourses(withNew);
        Thread.sleep(100); // its diff is done and waits for the main thread
        f.showCourses(first.apply(4));
        while (rv.getAdapter().getItemCount() == 5) shadowOf(Looper.getMainLooper()).runOneTask();
        rows(rv);
        // The result must be the first four original rows with their numbers unchanged, so the
        // six-course list handed in earlier never ends up on screen.
        assertEquals(rows.subList(0, 4), await(() -> rows(rv), r -> r.size() == 4));

        // A course put first renumbers the others.
        f.showCourses(withNew);
        // With "Lesson 0" put in at index 0, the course that was first moves to row 1 and is
        // numbered 2.
        assertEquals("2|Lesson 1: What is Forex|", await(() -> rows(rv), r -> r.size() == 6).get(1));
    }

    @Test
    public void playerPlaysTheUrlAndCloses() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("url", "https://media.example/courses/lesson-2.mp4");
        ActivityController<VideoPlayerActivity> c = Robolectric.buildActivity(VideoPlayerActivity.class, i).setup();
        VideoView video = c.get().findViewById(R.id.videoView);
        // The shadow keeps the URI that was set on the VideoView, so the test checks what the
        // player was given without playing anything.
        assertEquals("https://media.example/courses/lesson-2.mp4", shadowOf(video).getVideoURIString());
        c.get().findViewById(R.id.viewImageButton).performClick();
        // isFinishing is already true right after the click, so the close button finishes the
        // activity synchronously.
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }
}
