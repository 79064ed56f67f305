package app.core;

import app.util.AppUtils;
import app.util.PrefsHelper;

/**
 * The app's language code, kept in the preferences; the system language until one is stored.
 */
public class LanguagePrefs {

    public static String getLanguage() {
        return PrefsHelper.getString2("LANGUAGE", AppUtils.getLanguageCode());
    }

    public static void setLanguage(String language) {
        PrefsHelper.putString("LANGUAGE", language);
    }

    public static void refreshLanguage() {
        setLanguage(AppUtils.getLanguageCode());
    }
}
