/*
 * Keeps the language code under the LANGUAGE preference key and fills it from
 * AppUtils.getLanguageCode when a read finds nothing stored.
 */
package app.core;

import app.util.AppUtils;
import app.util.PrefsHelper;

/**
 * The app's language code, kept in the preferences: the system language of the first start until the user or a
 * confirmed system change replaces it (LocaleWatchActivity compares the system language with it).
 */
public class LanguagePrefs {

    public static String getLanguage() {
        // Only null counts as unset; after refreshing, the stored value is read back rather than
        // taken from the refresh.
        if (PrefsHelper.getString("LANGUAGE", null) == null)
            refreshLanguage();
        return PrefsHelper.getString("LANGUAGE", null);
    }

    public static void setLanguage(String language) {
        PrefsHelper.putString("LANGUAGE", language);
    }

    public static void refreshLanguage() {
        setLanguage(AppUtils.getLanguageCode());
    }
}
