/*
 * Maps numeric notification types to Firebase Cloud Messaging topic names, Android notification
 * channel ids and localized texts, and subscribes or unsubscribes the device for those topics.
 * Type 0 is tech, 1 fund, 2 video, 3 calendar and 4 custom events. An unknown type lands in each
 * switch's default branch, which is the custom topic for topic names but tech for titles and
 * channel suffixes. The bulk methods read the per-type switches and the calendar interval from
 * PrefsHelper, take the language from LanguagePrefs or an argument, and all of them end in
 * changeSubscription. Results arrive asynchronously and are only logged.
 */
package app.util;

import app.core.LanguagePrefs;

import com.google.android.gms.tasks.Task;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationTopics
{
    private static void changeSubscription(int notificationType, String suffix, String lang, boolean subscribe)
    {
        // A topic name is "release-", a type part, an optional suffix plus a dash, then the
        // language. Type 0 with no suffix and "en" gives "release-tech-en"; type 3 with suffix S
        // gives "release-calendar-S-en".
        String topicName = "release-";
        switch (notificationType) {
            case 0:// TECH: release-tech-en
                topicName += "tech-";
                break;
            case 1: // FUND: release-fund-en
                topicName += "fund-";
                break;
            case 2: // VIDEO: release-video-en
                topicName += "video-";
                break;
            case 3: // CALENDAR: release-calendar-en
                topicName += "calendar-";
                break;
            default: // OTHER: custom topic
                // Type 4 and any unknown type share this custom prefix, which differs from the
                // "custom" string that getTopicSuffix returns for channel ids.
                topicName += "roboforex-custom-";
                break;
        }
        if (suffix != null) {
            topicName += suffix + "-";
        }
        topicName += lang;
        // Copied into an effectively final local so the lambdas below can capture it.
        final String topic = topicName;

        AppUtils.logDebug("=== [START] " + ((subscribe?"subscribe":"unsubscribe")) + " to topic: " + topicName);

        if (subscribe) {
            // The call returns at once and the listeners run later, so the debug line above is
            // logged before any outcome is known.
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(result -> onSubscribeSuccess(topic, result))
                    .addOnFailureListener(exception -> onSubscribeFailure(topic, exception));
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(result -> onUnsubscribeSuccess(topic, result))
                    .addOnFailureListener(exception -> onUnsubscribeFailure(topic, exception));
        }
    }

    public static String getChannelId(int notificationType) {
        // A channel id is the app package name, a dot and the type suffix, such as
        // "<package>.calendar" for type 3; an unknown type gets the tech suffix.
        return MainApp.appContext.getPackageName() + "." + getTopicSuffix(notificationType);
    }

    public static String getCountText(int notificationType, int count) {
        // Types 0 to 2 share the analytics count text, while 3, 4 and any other value use the
        // events text; count is passed as the format argument.
        switch (notificationType) {
            case 0: // TECH: release-tech-en
            case 1: // FUND: release-fund-en
            case 2: // VIDEO: release-video-en
                return MainApp.appContext.getString(R.string.new_analytics_count, count);
            case 3: // CALENDAR: release-calendar-en
            case 4: // OTHER: custom topic
            default:
                return MainApp.appContext.getString(R.string.new_events_count, count);
        }
    }

    public static String getTopicTitle(int notificationType) {
        // Type 0 has no case of its own and is served by the default, as is any unknown type.
        return switch (notificationType) {
            case 1 -> // FUND: release-fund-en
                    MainApp.appContext.getString(R.string.fund_analysis);
            case 2 -> // VIDEO: release-video-en
                    MainApp.appContext.getString(R.string.video_analytics);
            case 3 -> // CALENDAR: release-calendar-en
                    MainApp.appContext.getString(R.string.calendar);
            case 4 -> // OTHER: custom topic
                    MainApp.appContext.getString(R.string.additional_events);
            default -> // TECH: release-tech-en
                    MainApp.appContext.getString(R.string.tech_analysis);
        };
    }

    public static String getSummaryText(int notificationType) {
        switch (notificationType) {
            case 0: // TECH: release-tech-en
            case 1: // FUND: release-fund-en
            case 2: // VIDEO: release-video-en
                return MainApp.appContext.getString(R.string.new_analytics_1);
            case 3: // CALENDAR: release-calendar-en
            case 4: // OTHER: custom topic
            default:
                return MainApp.appContext.getString(R.string.new_events);
        }
    }

    public static void forceUnsubscribeAll() {
        AppUtils.logDebug("=== [INITIALIZATION OF FORCE UNSUBSCRIBE] ===");

        // Types 0, 1, 2 and 4 are unsubscribed without checking their switches, always in the
        // current language.
        unsubscribeDefault(0);
        unsubscribeDefault(1);
        unsubscribeDefault(2);
        unsubscribeDefault(4);

        // "0m" means calendar notifications are off, so no calendar topic is touched then. Because
        // the calendar topic name contains the interval, this must run while the stored interval
        // still matches the subscribed topic; once the preference changes, the old topic name is
        // no longer built.
        String currentInterval = PrefsHelper.getString("CALENDAR_NOTIFICATIONS_INTERVAL", "0m");
        if (!currentInterval.equals("0m")) {
            unsubscribeWithSuffix(3, currentInterval);
        }
    }

    public static void subscribeAll() {
        String lang = LanguagePrefs.getLanguage();
        subscribeEnabled(lang);
    }

    public static void subscribeEnabled(String lang) {
        AppUtils.logDebug("=== [INITIALIZING SUBSCRIPTIONS] ===");
        // Only types whose preference switch is on are subscribed, each in the given language, and
        // every switch defaults to off.
        if(PrefsHelper.getBoolean("TECH_NOTIFICATIONS", false)) {
            subscribeTopic(0, null, lang);
        }
        if(PrefsHelper.getBoolean("FUND_NOTIFICATIONS", false)) {
            subscribeTopic(1, null, lang);
        }
        if(PrefsHelper.getBoolean("VIDEO_NOTIFICATIONS", false)) {
            subscribeTopic(2, null, lang);
        }
        if(PrefsHelper.getBoolean("EVENT_NOTIFICATIONS", false)) {
            subscribeTopic(4, null, lang);
        }

        String currentInterval = PrefsHelper.getString("CALENDAR_NOTIFICATIONS_INTERVAL", "0m");
        if (!currentInterval.equals("0m")) {
            subscribeTopic(3, currentInterval, lang);
        }
    }

    /**
     * Mirrors subscribeEnabled, so calling it with the old language before subscribeEnabled with
     * the new one moves the enabled topics to that language.
     */
    public static void unsubscribeEnabled(String lang) {
        AppUtils.logDebug("=== [INITIALIZATION OF UNSUBSCRIBE] ===");
        if(PrefsHelper.getBoolean("TECH_NOTIFICATIONS", false)) {
            unsubscribeTopic(0, null, lang);
        }
        if(PrefsHelper.getBoolean("FUND_NOTIFICATIONS", false)) {
            unsubscribeTopic(1, null, lang);
        }
        if(PrefsHelper.getBoolean("VIDEO_NOTIFICATIONS", false)) {
            unsubscribeTopic(2, null, lang);
        }
        if(PrefsHelper.getBoolean("EVENT_NOTIFICATIONS", false)) {
            unsubscribeTopic(4, null, lang);
        }

        String currentInterval = PrefsHelper.getString("CALENDAR_NOTIFICATIONS_INTERVAL", "0m");
        if (!currentInterval.equals("0m")) {
            unsubscribeTopic(3, currentInterval, lang);
        }
    }

    /**
     * These callbacks only write debug logs; no state is kept.
     */
    private static void onSubscribeSuccess(String topicName, Task<Void> result) {
        AppUtils.logDebug("=== [SUCCESS] subscribe to topic: " + topicName);
    }

    private static void onSubscribeFailure(String topicName, Exception exception) {
        AppUtils.logDebug("=== [FAIL] subscribe to topic: " + topicName);
    }

    private static void onUnsubscribeSuccess(String topicName, Task<Void> result) {
        AppUtils.logDebug("=== [SUCCESS] unsubscribe to topic: " + topicName);
    }

    private static void onUnsubscribeFailure(String topicName, Exception exception) {
        AppUtils.logDebug("=== [FAIL] unsubscribe to topic: " + topicName);
    }

    /**
     * subscribe, subscribeWithSuffix and unsubscribeWithSuffix take the language from
     * LanguagePrefs, while the Topic variants use the language passed in.
     */
    public static void subscribe(int notificationType) {
        subscribeWithSuffix(notificationType, null);
    }

    public static void subscribeWithSuffix(int notificationType, String suffix) {
        String lang = LanguagePrefs.getLanguage();
        changeSubscription(notificationType, suffix, lang, true);
    }

    public static void subscribeTopic(int notificationType, String suffix, String lang) {
        changeSubscription(notificationType, suffix, lang, true);
    }

    public static void unsubscribeDefault(int notificationType) {
        unsubscribeWithSuffix(notificationType, null);
    }

    public static void unsubscribeWithSuffix(int notificationType, String suffix) {
        String lang = LanguagePrefs.getLanguage();
        changeSubscription(notificationType, suffix, lang, false);
    }

    public static void unsubscribeTopic(int notificationType, String suffix, String lang) {
        changeSubscription(notificationType, suffix, lang, false);
    }

    /**
     * This suffix is used for channel IDs. For type 4 it is "custom", not the "roboforex-custom-"
     * part used in topic names.
     */
    public static String getTopicSuffix(int notificationType) {
        return switch (notificationType) {
            case 1 -> // FUND: release-fund-en
                    "fund";
            case 2 -> // VIDEO: release-video-en
                    "video";
            case 3 -> // CALENDAR: release-calendar-en
                    "calendar";
            case 4 -> // OTHER: custom topic
                    "custom";
            default -> // TECH: release-tech-en
                    "tech";
        };
    }
}
