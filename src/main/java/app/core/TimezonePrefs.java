/*
 * Keeps the offset as text under the TIMEZONE key. The first read seeds it with the system offset,
 * and later reads return whatever is stored. refreshTimezone overwrites the stored value with the
 * current system offset.
 */
package app.core;

import app.util.AppUtils;
import app.util.PrefsHelper;

/**
 * The app's time zone offset in minutes, as text, kept in the preferences: the system offset of the first start
 * until the user or a confirmed system change replaces it.
 */
public class TimezonePrefs {

    public static String getTimezone() {
        if (PrefsHelper.getString("TIMEZONE", null) == null)
            refreshTimezone();
        return PrefsHelper.getString("TIMEZONE", null);
    }

    public static int getTimezoneInt() {
        // Throws NumberFormatException when the stored text is not a whole number of minutes.
        return Integer.parseInt(getTimezone());
    }

    public static void refreshTimezone() {
        PrefsHelper.putString("TIMEZONE", AppUtils.getTimeZoneOffsetMinutes());
    }
}
