/*
 * Maps reminder-offset keys to localized labels for a notification choice list.
 */
package app.lists;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class NotifyOptions {
    /**
     * Each key is a minute count followed by "m". "0m" maps to the notify_dont text; every other
     * key passes its minute count as a String format argument, so "20m" yields notify_before
     * formatted with "20". Other offsets, such as "15m", return null.
     */
    public static LinkedHashMap<String, String> notifyOptions() {
        LinkedHashMap<String, String> tmp = new LinkedHashMap<>();
        tmp.put("0m", MainApp.appContext.getString(R.string.notify_dont));
        tmp.put("5m", MainApp.appContext.getString(R.string.notify_before, "5"));
        tmp.put("10m", MainApp.appContext.getString(R.string.notify_before, "10"));
        tmp.put("20m", MainApp.appContext.getString(R.string.notify_before, "20"));
        tmp.put("30m", MainApp.appContext.getString(R.string.notify_before, "30"));
        tmp.put("40m", MainApp.appContext.getString(R.string.notify_before, "40"));
        tmp.put("50m", MainApp.appContext.getString(R.string.notify_before, "50"));
        tmp.put("60m", MainApp.appContext.getString(R.string.notify_before, "60"));
        return tmp;
    }
}
