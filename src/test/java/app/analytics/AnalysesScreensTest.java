package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.activity.SingleTabActivity;
import com.wellelia.main.activity.ViewAnalyticsRouterActivity;
import com.wellelia.main.code.views.AdjustableImageView;
import com.wellelia.roboforex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Tabs 0-2 (analyses), the analysis screen with its image viewer, and favourites (tab 13), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AnalysesScreensTest {
    private static final String DOWN = "127.0.0.250";

    @Before
    public void server() {
        StandInServer.ensureStarted();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String texts(View v) {
        if (v instanceof TextView) return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static List<String> rows(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(texts(rv.getChildAt(i)));
        return rows;
    }

    private static SingleTabActivity tab(int index) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SingleTabActivity.class).putExtra("tabIndex", index);
        return Robolectric.buildActivity(SingleTabActivity.class, i).setup().get();
    }

    private static ViewAnalyticsRouterActivity analysis(Intent intent) throws InterruptedException {
        ViewAnalyticsRouterActivity a = Robolectric.buildActivity(ViewAnalyticsRouterActivity.class, intent).setup().get();
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.contentView)).getChildCount() > 0 || a.findViewById(R.id.network_error_layout).isShown());
        return a;
    }

    private static Intent analysisIntent(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), ViewAnalyticsRouterActivity.class).putExtra("externalId", id);
    }

    @Test
    public void technicalTabListsOnlyTechnicalAnalysesUnderTheirDates() throws Exception {
        RecyclerView rv = tab(1).findViewById(R.id.analRecyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 18 && rv.isShown());
        List<String> rows = rows(rv);
        assertTrue(rows.get(0), rows.get(0).matches("\\d{1,2} \\S+ \\d{4}\\|"));
        assertTrue(rows.get(1), rows.get(1).startsWith("EUR/USD: range trading|"));
        int analyses = 0;
        for (String row : rows) if (row.contains("Technical|")) analyses++;
        assertEquals(18, analyses);
        assertFalse(rows.toString().contains("Fundamental"));
    }

    @Test
    public void scrollingLoadsTheNextPageAndATapOpensTheAnalysisWithTextTablesAndImage() throws Exception {
        SingleTabActivity home = tab(0);
        RecyclerView rv = home.findViewById(R.id.analRecyclerView);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 20);
        rows(rv);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor(() -> rows(rv).toString().contains("EUR/USD: pressure from sellers|"));

        rv.scrollToPosition(0);
        rows(rv);
        rv.getChildAt(1).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("1200", opened.getStringExtra("externalId"));

        ViewAnalyticsRouterActivity a = analysis(opened);
        String shown = texts(a.findViewById(R.id.contentWrapperView));
        assertTrue(shown, shown.contains("EUR/USD: range trading|EUR/USD|EUR/USD is moving sideways on the H4 chart.|Support near the last low.|"));
        assertTrue(shown, shown.contains("Recommendation|Wait|Entry point|1.0800|Key levels|1.0800, 1.0900|"));
        assertFalse(shown, shown.contains("Take profit"));

        View image = a.findViewById(R.id.contentView);
        while (!(image instanceof AdjustableImageView)) image = ((ViewGroup) image).getChildAt(((ViewGroup) image).getChildCount() - 1);
        ImageView picture = (ImageView) image;
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // Picasso hands over its results after a delay
            return picture.getDrawable() instanceof BitmapDrawable;
        });
        image.performClick();
        ShadowLooper.idleMainLooper();
        Fragment viewer = a.getSupportFragmentManager().findFragmentByTag("ImageViewFragment");
        assertTrue(viewer != null && viewer.isVisible());
        a.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertFalse("Back closes the viewer, not the screen", a.isFinishing());
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("ImageViewFragment") == null);
    }

    @Test
    public void favouriteIsStoredAndListedInTab13AndOpensWithoutTheNetwork() throws Exception {
        ViewAnalyticsRouterActivity a = analysis(analysisIntent("1201"));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_menu_favorite));
        a.finish();

        String address = System.getProperty("standin.address");
        System.setProperty("standin.address", DOWN);
        try {
            RecyclerView rv = tab(13).findViewById(R.id.analRecyclerView);
            waitFor(() -> rv.getAdapter().getItemCount() > 0);
            assertTrue(rows(rv).toString().contains("GBP/USD: pressure from sellers|"));

            String shown = texts(analysis(analysisIntent("1201")).findViewById(R.id.contentView));
            assertTrue(shown, shown.contains("GBP/USD is falling on the H4 chart."));
        } finally {
            System.setProperty("standin.address", address);
        }
    }

    @Test
    public void standInDownShowsTheErrorAndRetryShowsTheListOnceItIsBack() throws Exception {
        String address = System.getProperty("standin.address");
        System.setProperty("standin.address", DOWN);
        ServerSocket relay = new ServerSocket();
        try {
            SingleTabActivity home = tab(2);
            waitFor(() -> home.findViewById(R.id.network_error_layout).isShown());
            assertEquals("No connection", ((TextView) home.findViewById(R.id.error_title)).getText().toString());

            relay.bind(new InetSocketAddress(InetAddress.getByName(DOWN), 443));
            daemon(() -> relay(relay, address));
            home.findViewById(R.id.reload_network_button).performClick();
            RecyclerView rv = home.findViewById(R.id.analRecyclerView);
            waitFor(() -> rv.isShown() && rv.getAdapter().getItemCount() > 0);
            assertTrue(rows(rv).toString().contains("Fundamental|"));
        } finally {
            System.setProperty("standin.address", address);
            relay.close();
        }
    }

    /** "The stand-in is back": connections to the address the client was built with reach the stand-in again. */
    private static void relay(ServerSocket relay, String to) {
        try {
            while (true) {
                Socket in = relay.accept();
                Socket out = new Socket(to, 443);
                daemon(() -> pipe(in, out));
                daemon(() -> pipe(out, in));
            }
        } catch (Exception closed) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private static void pipe(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            in.transferTo(out);
        } catch (Exception ignored) {
        }
    }
}
