/*
 * Reads the two request credentials from string resources through MainApp.appContext. Each call
 * looks the resource up again, so appContext must be non-null whenever either method runs.
 */
package app.core;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;

/**
 * The two API credentials every request sends first, as settings values in the resources.
 */
public class PreferenceDefaults {

    public static String getTrackingKey() {
        return MainApp.appContext.getString(R.string.api_tracking_key);
    }

    public static String getDisabledValue() {
        return MainApp.appContext.getString(R.string.api_disabled_value);
    }
}
