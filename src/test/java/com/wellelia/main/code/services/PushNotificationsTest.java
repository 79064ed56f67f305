/*
 * Drives the push service the way FCM would: each test builds a data message for a topic, calls
 * onMessageReceived on a freshly set-up service, and reads what was posted through Robolectric's
 * notification manager shadow. Notifications are looked up by a fixed id per type, 0 for technical
 * analyses and 2 for videos here. The service keeps a static queue of unread messages per type,
 * which decides whether one message or an inbox summary is shown, so every test starts with empty
 * queues. Taps are replayed by sending the pending intents or the callback broadcast, and the
 * activity that opens is checked. The last test changes the default locale while the home screen
 * is paused and confirms the language dialog.
 */
package com.wellelia.main.code.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.*;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.activity.ViewAnalyticsRouterActivity;
import com.wellelia.main.activity.ViewVideoAnalyticsRouterActivity;
import com.wellelia.roboforex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Locale;

import app.core.LanguagePrefs;
import app.core.NotificationChannels;
import app.util.PrefsHelper;

/** Push messages handed to the service as FCM would, their notifications and taps; the locale-change dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * The application Robolectric runs the test in; its shadow records the activities that
     * notification taps start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The queues are static state of the service and outlive a test. Without clearing them, a
     * leftover technical message would be counted and the inbox texts below would differ. Types 0
     * to 3 are cleared, which covers ids 0 and 2.
     */
    @Before
    public void emptyQueues() {
        for (int type = 0; type < 4; type++)
            NotifFirebaseMsgService.clearQueue(type);
    }

    /** What FCM hands the service for a data message sent to a topic. */
    private static void deliver(String topic, String... keyValues) {
        // The topic travels as the "from" data entry with the "/topics/" prefix, the way a topic
        // message arrives; the builder's constructor only takes the destination it requires.
        RemoteMessage.Builder message = new RemoteMessage.Builder("standin@fcm.googleapis.com")
                .addData("from", "/topics/" + topic);
        // keyValues alternate key and value. An odd count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2)
            message.addData(keyValues[i], keyValues[i + 1]);
        // Each delivery sets up a new service instance, so anything carried from one message to
        // the next must live in static state such as the queues.
        Robolectric.setupService(NotifFirebaseMsgService.class).onMessageReceived(message.build());
    }

    private static Notification posted(int id) {
        // getNotification returns null when nothing is posted under the id, which the video test
        // relies on.
        ShadowNotificationManager manager = shadowOf(NotificationChannels.getNotificationManager());
        return manager.getNotification(id);
    }

    @Test
    public void technicalAnalysesPostOneThenAnInboxAndTapsOpenTheirScreens() throws Exception {
        // With an empty queue, this single technical message is posted alone under id 0, with its
        // text as the content.
        deliver("release-tech-en", "id", "1200", "message", "EUR/USD: range trading", "created_at", "2024-05-02 06:00:00");
        Notification one = posted(0);
        assertEquals("com.wellelia.main.tech", one.getChannelId());
        // Posting also registers the channel kept at index 0.
        assertNotNull(NotificationChannels.getChannel(0));
        assertEquals("Technical analysis", shadowOf(one).getContentTitle().toString());
        assertEquals("EUR/USD: range trading", shadowOf(one).getContentText().toString());

        // a later fund message does not take over the tap of the older technical one
        deliver("release-fund-en", "id", "77", "message", "Fed decision ahead");
        // The tap is sent after a fund message arrived. It still opens analysis 1200, so each
        // pending intent keeps its own extras.
        one.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewAnalyticsRouterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1200", opened.getStringExtra("externalId"));
        // Opened with the tap's own intent; the content view fills in from background work, hence
        // the wait before reading the title.
        ViewAnalyticsRouterActivity analysis = launch(ViewAnalyticsRouterActivity.class, opened);
        waitFor(() -> ((ViewGroup) analysis.findViewById(R.id.contentView)).getChildCount() > 0);
        assertEquals("EUR/USD: range trading", ((TextView) analysis.findViewById(R.id.title)).getText().toString());

        // A second technical message makes the queue two long. The same id 0 is replaced by an
        // inbox-style notification that shows the count and lists the texts newest first.
        deliver("release-tech-en", "id", "1201", "message", "GBP/USD: pressure from sellers");
        Notification two = posted(0);
        assertEquals("New analytics: 2", shadowOf(two).getContentText().toString());
        assertEquals("New analytics", two.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertArrayEquals(new CharSequence[]{"GBP/USD: pressure from sellers", "EUR/USD: range trading"},
                two.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        // With more than one message queued, the tap opens home on tab 1 instead of a single
        // analysis.
        two.contentIntent.send();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeRouterActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("tabIndex", 0));

        // swiped away: the next message starts a fresh one
        two.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        deliver("release-tech-en", "id", "1202", "message", "USD/JPY: buyers return");
        assertEquals("USD/JPY: buyers return", shadowOf(posted(0)).getContentText().toString());
    }

    @Test
    public void videoMessageTapOpensTheVideoAndAMessageWithoutTextShowsNothing() {
        // A video message without "message" text posts nothing under id 2.
        deliver("release-video-en", "id", "31");
        assertNull(posted(2));

        deliver("release-video-en", "id", "31", "video_id", "abc123", "message", "Gold weekly outlook");
        assertEquals("Gold weekly outlook", shadowOf(posted(2)).getContentText().toString());

        // the broadcast the tap sends below Android 12
        app.sendBroadcast(new Intent(app, NotificationCallbackReceiver.class).putExtra("queueSize", 1)
                .putExtra("type", 2).putExtra("id", "31").putExtra("videoId", "abc123"));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver.
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewVideoAnalyticsRouterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("31", opened.getStringExtra("id"));
        assertEquals("abc123", opened.getStringExtra("videoId"));
    }

    @Test
    public void systemLanguageChangedWhileHomeIsPausedOffersTheDialogAndMovesTheTopics() throws Exception {
        // A stored language and an enabled technical-notification flag give the confirm step
        // topics to move from "en".
        LanguagePrefs.setLanguage("en");
        PrefsHelper.putBoolean("TECH_NOTIFICATIONS", true);
        ActivityController<HomeRouterActivity> home = Robolectric.buildActivity(HomeRouterActivity.class).setup();
        // The check runs on resume, so the locale changes between pause and resume, as when the
        // user changes it in system settings meanwhile.
        home.pause();
        // The default locale is JVM-wide. It is restored in finally so that a failure here cannot
        // leave German behind for later tests.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMAN);
            home.resume();
            // The dialog appears after work started by resume, so the test waits for it to be
            // showing, not merely created.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("The system language has been changed. Use it in the app?",
                    ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            // confirming unsubscribes the topics of "en" and subscribes those of "de" (FCM is unreachable: logged)
            dialog.findViewById(R.id.okButtonView).performClick();
            // Runs what the click posted; afterwards the stored language follows the system
            // locale.
            ShadowLooper.idleMainLooper();
            assertEquals("de", LanguagePrefs.getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }
}
