/*
 * Gives static access to the app's default shared preferences, looked up through
 * MainApp.appContext and cached after first use. Callers read single values or lists stored as one
 * delimited string. Writes go through editors that either apply asynchronously or, where asked,
 * commit synchronously. initDefaults seeds each listed key that is not yet stored, so later runs
 * keep user choices. saveDateRange stores ranges built by DateRangeHelper without their time
 * parts, and DateRangeHelper appends the times again when it reads them back.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.wellelia.main.MainApp;

import app.model.StatusInfo;

public class PrefsHelper {
    /**
     * Holds the cached preferences, filled lazily by getPrefs; it is volatile so that a value
     * written by one thread is seen by other threads.
     */
    private static volatile SharedPreferences instance;

    private static SharedPreferences getPrefs() {
        if (instance == null)
            instance = PreferenceManager.getDefaultSharedPreferences(MainApp.appContext);

        return instance;
    }

    /**
     * Picks the initial signals pair by the app's language code: USDRUB for Russian and EURUSD for
     * every other language.
     */
    public static String getDefaultPair() {
        return AppUtils.getLanguageCode().equals("ru")
                ? "USDRUB"
                : "EURUSD";
    }

    public static int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    /**
     * splitString is a regular expression and is passed both to Pattern and to String.split. An
     * absent or empty value gives an empty array, and a value with no match comes back as one
     * trimmed element. Otherwise each piece is trimmed, so "a , b" split on "," gives "a" and "b".
     * String.split drops trailing empty pieces, so "a,b," gives two elements.
     */
    public static String[] getSplitStrings(String key, String splitString) {
        String source = getPrefs().getString(key, "");

        if (source == null || source.length() == 0)
            return new String[]{};

        if (!java.util.regex.Pattern.compile(splitString).matcher(source).find())
            return new String[]{source.trim()};

        String[] result = source.split(splitString);

        if (result == null || result.length <= 0)
            return result;

        for (int i = 0; i < result.length; i++)
            result[i] = result[i].trim();

        return result;
    }

    /**
     * Unlike getSplitStrings, this method does not trim the pieces, so "a, b" gives "a" and " b".
     * A blank or absent value gives an empty array, and a value without a comma comes back whole
     * as one element.
     */
    public static String[] getCommaStrings(String key) {
        String source = getPrefs().getString(key, "");

        if (source == null || source.trim().equals(""))
            return new String[]{};

        return !source.contains(",")
                ? new String[]{source}
                : source.split(",");
    }

    /**
     * Uses commit, so the clear is written before the method returns, and the result reports
     * whether it succeeded.
     */
    @SuppressLint("ApplySharedPref")
    public static boolean clearAll() {
        return getPrefs().edit().clear().commit();
    }

    /**
     * All defaults go into one editor that is applied once at the end. Each helper checks the
     * stored preferences, not the pending editor, so only keys missing from storage are written
     * and values already saved are kept.
     */
    public static void initDefaults() {
        SharedPreferences.Editor editor = getPrefs().edit();

        putBooleanIfAbsent(editor, "XAMARIN_IMPORT", true);
        putBooleanIfAbsent(editor, "FIRST_LAUNCH_CONDITION", true);

        putStringIfAbsent(editor, "ALL_ANAL_ORDER", "created_at");
        putStringIfAbsent(editor, "ALL_ANAL_PAIR_LIKE", "");
        putIntIfAbsent(editor, "ALL_ANAL_DATE_INTERVAL", 0);
        putStringIfAbsent(editor, "ALL_ANAL_DATE_FROM", "--");
        putStringIfAbsent(editor, "ALL_ANAL_DATE_TO", "--");

        putStringIfAbsent(editor, "TECH_ANAL_ORDER", "created_at");
        putStringIfAbsent(editor, "TECH_ANAL_PAIR_LIKE", "");
        putIntIfAbsent(editor, "TECH_ANAL_DATE_INTERVAL", 0);
        putStringIfAbsent(editor, "TECH_ANAL_DATE_FROM", "--");
        putStringIfAbsent(editor, "TECH_ANAL_DATE_TO", "--");

        putStringIfAbsent(editor, "FUND_ANAL_ORDER", "created_at");
        putStringIfAbsent(editor, "FUND_ANAL_PAIR_LIKE", "");
        putIntIfAbsent(editor, "FUND_ANAL_DATE_INTERVAL", 0);
        putStringIfAbsent(editor, "FUND_ANAL_DATE_FROM", "--");
        putStringIfAbsent(editor, "FUND_ANAL_DATE_TO", "--");

        putStringIfAbsent(editor, "VIDEO_ANAL_PAIR_LIKE", "");
        putIntIfAbsent(editor, "VIDEO_ANAL_DATE_INTERVAL", 0);
        putStringIfAbsent(editor, "VIDEO_ANAL_DATE_FROM", "--");
        putStringIfAbsent(editor, "VIDEO_ANAL_DATE_TO", "--");

        putStringIfAbsent(editor, "SIGNALS_FILTER", "all");
        putStringIfAbsent(editor, "SIGNALS_BOPTIONS", "0");
        putStringIfAbsent(editor, "SIGNALS_TIMEFRAME", "m1");

        putStringIfAbsent(editor, "CALENDAR_PRIORITY", "1,2,3");
        putStringIfAbsent(editor, "CALENDAR_COUNTRIES", "");
        putStringIfAbsent(editor, "HOLIDAYS_COUNTRIES", "");
        putStringIfAbsent(editor, "CONVERTER_CURRENCIES", "");

        putIntIfAbsent(editor, "DIVIDENDS_DATE_INTERVAL", 0);
        putStringIfAbsent(editor, "DIVIDENDS_DATE_FROM", "--");
        putStringIfAbsent(editor, "DIVIDENDS_DATE_TO", "--");

        putStringIfAbsent(editor, "FIRST_CONVERTER_CURRENCY", "EUR");
        putStringIfAbsent(editor, "SECOND_CONVERTER_CURRENCY", "USD");
        putStringIfAbsent(editor, "TABLE_CONVERTER_CURRENCY", "USD");

        putBooleanIfAbsent(editor, "TECH_NOTIFICATIONS", false);
        putBooleanIfAbsent(editor, "FUND_NOTIFICATIONS", false);
        putBooleanIfAbsent(editor, "VIDEO_NOTIFICATIONS", false);
        putBooleanIfAbsent(editor, "EVENT_NOTIFICATIONS", false);
        putStringIfAbsent(editor, "CALENDAR_NOTIFICATIONS_INTERVAL", "0m");
        putBooleanIfAbsent(editor, "SOUND_NOTIFICATIONS", false);
        putBooleanIfAbsent(editor, "SIGNALS_CLASSIC_VIEW", false);
        putBooleanIfAbsent(editor, "NIGHT_MODE", false);
        putIntIfAbsent(editor, "ARTICLES_FONT_SIZE", 14);
        putStringIfAbsent(editor, "METATRADER_SERVER", "");
        putStringIfAbsent(editor, "SIGNALS_PICKER_PAIR", getDefaultPair());

        editor.apply();
    }

    /**
     * Changes the given range object: the time suffixes that DateRangeHelper appends are stripped
     * from its own fields before storing, so the caller's object holds bare dates afterwards. A
     * null range writes nothing.
     */
    public static void saveDateRange(StatusInfo dateRange,
                                     String dateIntervalKey, String dateFromKey, String dateToKey) {
        if (dateRange == null)
            return;

        dateRange.setDateFrom(dateRange.getDateFrom().replace(" 00:00:00", ""));
        dateRange.setDateTo(dateRange.getDateTo().replace(" 23:59:59", ""));

        SharedPreferences.Editor editor = getPrefs().edit();

        editor.putInt(dateIntervalKey, dateRange.getInterval());
        editor.putString(dateFromKey, dateRange.getDateFrom());
        editor.putString(dateToKey, dateRange.getDateTo());

        editor.apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();

        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();

        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Passing commit as true writes synchronously on the calling thread; false queues the write
     * with apply and returns at once.
     */
    public static void putBooleanCommit(String key, boolean value, boolean commit) {
        SharedPreferences.Editor editor = getPrefs().edit();

        editor.putBoolean(key, value);

        if (commit)
            editor.commit();
        else editor.apply();
    }

    public static void putBoolean(String key, boolean value) {
        putBooleanCommit(key, value, false);
    }

    /**
     * Copies only Boolean, String, Integer and Float values; keys with any other type or with a
     * null value are skipped. A null or empty bundle writes nothing.
     */
    public static void saveBundleCommit(Bundle bundle, boolean commit) {
        if (bundle == null || bundle.size() == 0)
            return;

        SharedPreferences.Editor editor = getPrefs().edit();

        for (String key : bundle.keySet()) {
            if (bundle.get(key) instanceof Boolean)
                editor.putBoolean(key, bundle.getBoolean(key));

            else if (bundle.get(key) instanceof String)
                editor.putString(key, bundle.getString(key));

            else if (bundle.get(key) instanceof Integer)
                editor.putInt(key, bundle.getInt(key));

            else if (bundle.get(key) instanceof Float)
                editor.putFloat(key, bundle.getFloat(key));
        }

        if (commit)
            editor.commit();
        else editor.apply();
    }

    public static void saveBundle(Bundle bundle) {
        saveBundleCommit(bundle, false);
    }

    /**
     * Stores both converter currencies in one editor, so they are applied together.
     */
    public static void saveConverterCurrencies(String firstCurrency, String secondCurrency) {
        SharedPreferences.Editor editor = getPrefs().edit();

        editor.putString("FIRST_CONVERTER_CURRENCY", firstCurrency);
        editor.putString("SECOND_CONVERTER_CURRENCY", secondCurrency);
        editor.apply();
    }

    /**
     * Joins the array with commas into one string, the form that getCommaStrings and
     * getSplitStrings read back. An empty array stores an empty string, and a null key or array
     * writes nothing.
     */
    public static void putStringArray(String key, String[] array) {
        if (key == null || array == null)
            return;

        String value;

        if (array.length == 0) {
            value = "";
        } else if (array.length == 1) {
            value = array[0];
        } else {
            StringBuilder builder = new StringBuilder();

            for (String item : array) {
                if (builder.length() != 0)
                    builder.append(",");

                builder.append(item);
            }

            value = builder.toString();
        }

        SharedPreferences.Editor editor = getPrefs().edit();

        editor.putString(key, value);
        editor.apply();
    }

    private static void putBooleanIfAbsent(SharedPreferences.Editor editor, String key, boolean defaultValue) {
        if (!getPrefs().contains(key))
            editor.putBoolean(key, defaultValue);
    }

    private static void putStringIfAbsent(SharedPreferences.Editor editor, String key, String defaultValue) {
        if (!getPrefs().contains(key))
            editor.putString(key, defaultValue);
    }

    private static void putIntIfAbsent(SharedPreferences.Editor editor, String key, int defaultValue) {
        if (!getPrefs().contains(key))
            editor.putInt(key, defaultValue);
    }
}
