/*
 * Static helpers shared by the screen tests. tab and launch build activities to resumed through
 * Robolectric. texts, rows and rowViews turn what a screen shows into strings, and rowViews lays
 * lists out tall enough that every row is a child view. await and waitFor step the main looper and
 * real time together until a condition holds, because the app's answers come from other threads
 * and from timed batches. The find, tap and viewer helpers walk view trees depth first. The rest
 * cover closing a screen while answers are pending, app strings, and formatted dates.
 */
package testing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.activity.SingleTabActivity;
import com.wellelia.main.code.views.AdjustableImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** What the screen tests share: opening screens, reading what they show, tapping, and waiting for background work. */
public final class Screens {

    /**
     * Only static helpers; no instances.
     */
    private Screens() {
    }

    /** SingleTabActivity opened on the tab, as the menu opens it. */
    public static ActivityController<SingleTabActivity> tab(int index) {
        // The tabIndex extra chooses which tab SingleTabActivity shows.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleTabActivity.class).putExtra("tabIndex", index);
        return Robolectric.buildActivity(SingleTabActivity.class, i).setup();
    }

    /** The activity started (created, shown) with the intent's extras. */
    public static <T extends Activity> T launch(Class<T> type, Intent i) {
        // setClass replaces any component the intent already had, so an intent recorded by
        // getNextStartedActivity can be launched as is.
        return Robolectric.buildActivity(type, i.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The texts of the visible text views in and below v, each followed by "|". */
    public static String texts(View v) {
        // TextView is checked first, so text views never reach the group branch. A text view that
        // is not VISIBLE adds "". A row holding "EUR/USD" and "Buy" gives "EUR/USD|Buy|".
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        StringBuilder s = new StringBuilder();
        // Groups that are not VISIBLE contribute nothing, children included.
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** Lays the list out tall enough for every row and returns the row views. */
    public static View[] rowViews(RecyclerView rv) {
        // Exact specs of 1080 by 20000 px make the RecyclerView create a child for every row that
        // fits in 20000 px, not only those on screen. Rows beyond that height would not appear.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        View[] rows = new View[rv.getChildCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = rv.getChildAt(i);
        return rows;
    }

    /** The rows of the list, each as its texts ("EUR/USD|Buy|"). */
    public static List<String> rows(RecyclerView rv) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(rv)) rows.add(texts(row));
        return rows;
    }

    /**
     * Runs the main looper until the value is done (the stand-in answers on other threads) and returns it; fails if it
     * never is. The clock moves 20 ms a round: Picasso hands results over in timed batches.
     */
    public static <T> T await(Supplier<T> value, Predicate<T> done) {
        // The value is read before the first round, so a value that is already done returns
        // without idling.
        T v = value.get();
        // At most 1000 rounds. Each advances the looper clock by 20 ms so that delayed posts run,
        // and sleeps 20 ms so that other threads can answer: about 20 s in all.
        for (int i = 0; i < 1000 && !done.test(v); i++, v = value.get()) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // On timeout, the message includes the last value, such as the rows seen, which shows how
        // far loading got.
        assertTrue("still " + v, done.test(v));
        return v;
    }

    /** Runs the main looper until the condition holds; fails if it never does. */
    public static void waitFor(BooleanSupplier done) {
        // The condition's own boolean serves as both value and test.
        await(done::getAsBoolean, d -> d);
    }

    /** The texts of the text views shown in and below the view, in order. */
    public static List<String> shownTexts(View view) {
        List<String> out = new ArrayList<>();
        // isShown also checks ancestors, unlike texts; empty texts are included.
        if (view instanceof TextView && view.isShown())
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The shown text view in or below the view with the text, or null. */
    public static TextView find(View view, String text) {
        // Exact text match, depth first, returning the first match in tree order.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The first view of the type in or below v, or null. */
    public static <T extends View> T find(View v, Class<T> type) {
        // The starting view itself can be the match.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** The view showing the text, once shown: background work (Rx on io threads) may build it. */
    public static View waitFor(View root, String text) {
        // find returns null until the view exists and is shown; await retries until it does.
        return await(() -> find(root, text), v -> v != null);
    }

    /** Taps the clickable view that holds the text, as a user would. */
    public static void tap(View root, String text) {
        // Climbs from the text view to the nearest clickable ancestor, the row or button that
        // takes the tap.
        View view = waitFor(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Runs the work the click posted before the caller checks its effect.
        ShadowLooper.idleMainLooper();
    }

    /** The picture at the end of the content: the last child, down to the AdjustableImageView. */
    public static ImageView lastImage(View content) {
        while (!(content instanceof AdjustableImageView)) content = ((ViewGroup) content).getChildAt(((ViewGroup) content).getChildCount() - 1);
        // Follows the last child at each level down to the first AdjustableImageView.
        return (ImageView) content;
    }

    /** A tap on the picture opens the image viewer; back closes the viewer, not the screen. */
    public static void viewerOpensAndBackClosesIt(AppCompatActivity a, View image) {
        image.performClick();
        ShadowLooper.idleMainLooper();
        // The viewer is found by its fragment tag and must be visible, not merely added.
        Fragment viewer = a.getSupportFragmentManager().findFragmentByTag("ImageViewFragment");
        assertTrue(viewer != null && viewer.isVisible());
        // Back is sent to the activity; it must remove the viewer fragment and leave the activity
        // running.
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse("Back closes the viewer, not the screen", a.isFinishing());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("ImageViewFragment") == null);
    }

    /** Answers that the loader hands over from its own thread just as the screen closes: they run once it has closed. */
    public static void answersAsItCloses(ActivityController<?> screen, Runnable answers) throws InterruptedException {
        // The answers run on their own thread, and join waits until they have posted to the main
        // looper. The screen is then destroyed before the looper is idled, so the posts run only
        // after it has closed.
        Thread loader = new Thread(answers);
        loader.start();
        loader.join();
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The app's string. */
    public static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Today moved by the days, in the pattern. */
    public static String day(int offset, String pattern) {
        // add rolls over months and years: an offset of -1 on the first of a month gives the last
        // day of the month before.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.US keeps month and day names in English whatever the default locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }
}
