/*
 * Starts the app under Robolectric the way a device would: it resolves the launch intent from the
 * app's manifest, builds that activity through to resumed, and gives background work time to
 * answer. With a "login" system property, it fills in the form, clicks sign-in, and builds the
 * activity that sign-in started. The final screen is drawn into a bitmap saved as a PNG, and its
 * visible texts are printed. Native graphics mode makes the drawing produce real pixels.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.wellelia.roboforex.R;

import java.io.FileOutputStream;

/**
 * The start (README): the host's part. Brings up the stand-in server, starts the launcher activity of the
 * app's own manifest under Robolectric as Android would, writes a PNG of its screen to target/start.png and
 * prints the texts it shows. Run with: mvn -B test -Dtest=AppStart
 * With -Dlogin=user:password it signs in on the form as a user would and shows the screen that opens then.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The launch intent comes from the manifest's launcher activity, so no activity class is
        // hard-coded.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the component is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // setup only runs to resumed; settle lets the answers from other threads arrive and be
        // handled.
        settle();
        // The value has the form user:password and is split at the first colon, so "demo:demo1234"
        // gives user "demo" and password "demo1234". A password may contain colons; a user name
        // may not. Without any colon, indexOf returns -1 and substring(0, -1) throws.
        String login = System.getProperty("login");
        if (login != null) {
            ((TextView) activity.findViewById(R.id.loginEditText)).setText(login.substring(0, login.indexOf(':')));
            ((TextView) activity.findViewById(R.id.passwordEditText)).setText(login.substring(login.indexOf(':') + 1));
            activity.findViewById(R.id.signInButton).performClick();
            settle();
            // Robolectric only records the activity that sign-in starts; it is built here from
            // that intent to show the next screen.
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            launcher = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(launcher, next).setup().get();
            settle();
        }
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view after layout. A zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The start.png property overrides the output path; try-with-resources closes the file
        // even if compress fails.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; the screen shows:");
        printTexts(root);
    }

    /**
     * Fifty rounds, each idling the main looper and then sleeping 100 ms of real time, give about
     * five seconds for work on other threads.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    /**
     * Prints the shown, non-empty texts depth first, in view-tree order, two spaces in.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
