/*
 * Robolectric tests that drive the analyses tabs, the analysis screen, its image viewer and
 * favourites against an HTTP server whose address comes from the standin.address system property.
 * Helpers from testing.Screens launch tabs and activities, poll with waitFor, and flatten rows and
 * texts into strings with "|" after each piece, which the assertions match. Outage tests point the
 * property at DOWN and always restore it in finally, because a system property is shared across
 * the whole JVM. The last test brings the server back by relaying DOWN:443 to the real address on
 * daemon threads.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.activity.SingleTabActivity;
import com.wellelia.main.activity.ViewAnalyticsRouterActivity;
import com.wellelia.roboforex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.TimeUnit;


/** Tabs 0-2 (analyses), the analysis screen with its image viewer, and favourites (tab 13), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AnalysesScreensTest {
    /**
     * Nothing listens on this address until a test binds to it, so requests sent there fail and
     * the app shows its network error.
     */
    private static final String DOWN = "127.0.0.250";

    /**
     * Waits until content is added or the network error shows, so callers get a settled screen
     * either way.
     */
    private static ViewAnalyticsRouterActivity analysis(Intent intent) {
        ViewAnalyticsRouterActivity a = launch(ViewAnalyticsRouterActivity.class, intent);
        waitFor(() -> ((ViewGroup) a.findViewById(R.id.contentView)).getChildCount() > 0 || a.findViewById(R.id.network_error_layout).isShown());
        return a;
    }

    /**
     * Opens the analysis screen by its externalId extra, the same extra a list tap sends.
     */
    private static Intent analysisIntent(String id) {
        return new Intent().putExtra("externalId", id);
    }

    @Test
    public void technicalTabListsOnlyTechnicalAnalysesUnderTheirDates() throws Exception {
        RecyclerView rv = tab(1).get().findViewById(R.id.analRecyclerView);
        // Waits for more than 18 items because the list also holds date headers above the 18
        // technical rows.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 18 && rv.isShown());
        List<String> rows = rows(rv);
        // The first row is a date header made of the day, a month name and a four-digit year.
        assertTrue(rows.get(0), rows.get(0).matches("\\d{1,2} \\S+ \\d{4}\\|"));
        assertTrue(rows.get(1), rows.get(1).startsWith("EUR/USD: range trading|"));
        int analyses = 0;
        for (String row : rows) if (row.contains("Technical|")) analyses++;
        assertEquals(18, analyses);
        // Tab 1 must filter fundamental analyses out entirely.
        assertFalse(rows.toString().contains("Fundamental"));
    }

    @Test
    public void scrollingLoadsTheNextPageAndATapOpensTheAnalysisWithTextTablesAndImage() throws Exception {
        SingleTabActivity home = tab(0).get();
        RecyclerView rv = home.findViewById(R.id.analRecyclerView);
        // More than 20 items means the first page is in. Scrolling to the end then triggers the
        // next page, whose row is awaited.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 20);
        rows(rv);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor(() -> rows(rv).toString().contains("EUR/USD: pressure from sellers|"));

        rv.scrollToPosition(0);
        rows(rv);
        // Child 0 is the date header, so child 1 is the first analysis, and its id must be 1200.
        rv.getChildAt(1).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("1200", opened.getStringExtra("externalId"));

        ViewAnalyticsRouterActivity a = analysis(opened);
        String shown = texts(a.findViewById(R.id.contentWrapperView));
        assertTrue(shown, shown.contains("EUR/USD: range trading|EUR/USD|EUR/USD is moving sideways on the H4 chart.|Support near the last low.|"));
        assertTrue(shown, shown.contains("Recommendation|Wait|Entry point|1.0800|Key levels|1.0800, 1.0900|"));
        assertFalse(shown, shown.contains("Take profit"));

        ImageView picture = lastImage(a.findViewById(R.id.contentView));
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // Picasso hands over its results after a delay
            return picture.getDrawable() instanceof BitmapDrawable;
        });
        // Ends by opening the loaded picture in the viewer and checking that Back closes it.
        viewerOpensAndBackClosesIt(a, picture);
    }

    @Test
    public void favouriteIsStoredAndListedInTab13AndOpensWithoutTheNetwork() throws Exception {
        ViewAnalyticsRouterActivity a = analysis(analysisIntent("1201"));
        // The favourite is marked and the screen finished before the outage, so tab 13 can depend
        // only on what was stored.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_menu_favorite));
        a.finish();

        String address = System.getProperty("standin.address");
        // From here the server cannot be reached, so both the list and the reopened analysis must
        // come from local storage.
        System.setProperty("standin.address", DOWN);
        try {
            RecyclerView rv = tab(13).get().findViewById(R.id.analRecyclerView);
            waitFor(() -> rv.getAdapter().getItemCount() > 0);
            assertTrue(rows(rv).toString().contains("GBP/USD: pressure from sellers|"));

            String shown = texts(analysis(analysisIntent("1201")).findViewById(R.id.contentView));
            assertTrue(shown, shown.contains("GBP/USD is falling on the H4 chart."));
        } finally {
            System.setProperty("standin.address", address);
        }
    }

    @Test
    public void pickedServerHandsTheAnalysisChartToMetaTrader() {
        ViewAnalyticsRouterActivity a = analysis(analysisIntent("1200"));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.toolbar_menu_metatrader));
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        // Pins the exact request code and target extra with which the server picker is started.
        assertEquals(26, picker.requestCode);
        assertEquals(10, picker.intent.getIntExtra("target", 0));
        // Simulates the picker returning "Live-Pro". The server name must reach the chart URI,
        // with the symbol written without its slash.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("picked_server", "Live-Pro"));
        assertEquals("metatrader4://chart?symbol=EURUSD&server=Live-Pro", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void standInDownShowsTheErrorAndRetryShowsTheListOnceItIsBack() throws Exception {
        String address = System.getProperty("standin.address");
        System.setProperty("standin.address", DOWN);
        // Created unbound so it can still be closed in finally if the test fails before binding.
        ServerSocket relay = new ServerSocket();
        try {
            SingleTabActivity home = tab(2).get();
            // This first load fails because nothing listens on DOWN yet.
            waitFor(() -> home.findViewById(R.id.network_error_layout).isShown());
            assertEquals("No connection", ((TextView) home.findViewById(R.id.error_title)).getText().toString());

            // Port 443 on DOWN itself is bound because the retry goes to the same address as the
            // failed load.
            relay.bind(new InetSocketAddress(InetAddress.getByName(DOWN), 443));
            daemon(() -> relay(relay, address));
            // Retry has to recover the list without restarting the screen.
            home.findViewById(R.id.reload_network_button).performClick();
            RecyclerView rv = home.findViewById(R.id.analRecyclerView);
            waitFor(() -> rv.isShown() && rv.getAdapter().getItemCount() > 0);
            assertTrue(rows(rv).toString().contains("Fundamental|"));
        } finally {
            System.setProperty("standin.address", address);
            // Closing the socket makes the blocked accept() throw, which ends the relay loop.
            relay.close();
        }
    }

    /** "The stand-in is back": connections to the address the client was built with reach the stand-in again. */
    private static void relay(ServerSocket relay, String to) {
        try {
            while (true) {
                // One accept per app connection. Each one gets its own upstream socket and two
                // pumps, one for each direction.
                Socket in = relay.accept();
                Socket out = new Socket(to, 443);
                daemon(() -> pipe(in, out));
                daemon(() -> pipe(out, in));
            }
        } catch (Exception closed) {
        }
    }

    /**
     * Daemon threads let the JVM exit while relays or pipes are still blocked.
     */
    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private static void pipe(Socket from, Socket to) {
        // try-with-resources closes both streams when copying stops, and closing a socket stream
        // also closes its socket.
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            // Copies until the source reaches end of stream. An exception from a socket already
            // closed on the other side just ends this pump.
            in.transferTo(out);
        } catch (Exception ignored) {
        }
    }
}
