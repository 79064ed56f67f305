package app.core;

import app.util.AppUtils;
import app.util.PrefsHelper;

/**
 * The app's time zone offset in minutes, as text, kept in the preferences; the system offset until
 * one is stored.
 */
public class TimezonePrefs {

    public static String getTimezone() {
        return PrefsHelper.getString2("TIMEZONE", AppUtils.getTimeZoneOffsetHours());
    }

    public static int getTimezoneInt() {
        return Integer.parseInt(getTimezone());
    }

    public static void refreshTimezone() {
        PrefsHelper.putString("TIMEZONE", AppUtils.getTimeZoneOffsetHours());
    }
}
