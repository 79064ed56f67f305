/*
 * Static helpers for an Android app. They convert dp to pixels and read the screen size, format
 * and shift dates with an English fallback, parse loosely typed decimals, and flatten HTML into
 * tag/text pairs. They also load flag and currency-pair icons by resource name, open links, and
 * wipe stored settings before relaunching at the login screen. Shared state is the lazily cached
 * display density and the view-id counter. Many helpers read MainApp.appContext, so it must be set
 * before they run. The cached setters use a view's tag to skip repeated work.
 */
package app.util;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.model.LabelText;
import app.model.LoginCredentials;
import app.model.PriceRange;
import app.core.LanguagePrefs;
import app.core.LayoutParamsFactory;
import app.wrap.StringConverters;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;
import com.google.android.material.textfield.TextInputEditText;

import login.LoginActivity;

import retrofit2.Response;
import retrofit2.Call;

import androidx.appcompat.content.res.AppCompatResources;

import resources.LocaleConstants;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import okio.Buffer;
import okio.BufferedSink;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

public class AppUtils {
    /**
     * Counter used by generateViewId below API 17; it starts at 1 and only moves through
     * compare-and-set, so concurrent callers each get a distinct id.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger(1);
    /**
     * -1 marks a density not read yet; getDensity fills it from the system display metrics on
     * first use and keeps it for the life of the process.
     */
    private static float density = -1f;
    private static float viewportScale = -1f;

    private static float getDensity() {
        if (density == -1f) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return density;
    }

    /**
     * The product is truncated, not rounded: at density 2.625, 10dp is 26.25 and gives 26 px. The
     * density comes from the system resources, not from an activity.
     */
    public static int dpToPx(float dp) {
        float density = getDensity();
        return (int) (dp * density);
    }

    /**
     * Resource id 0 means no drawable and yields null, which lets callers such as
     * setDrawableCached clear an image. Any other id is resolved against the application context.
     */
    public static Drawable loadDrawable(int resId) {
        return resId == 0 ? null : AppCompatResources.getDrawable(MainApp.appContext, resId);
    }

    /**
     * Only on API 21 and 22 is the context rewrapped, with a fresh empty Configuration; on every
     * other level the same context object comes back.
     */
    public static Context withConfiguration(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Configuration config = new Configuration();
            return context.createConfigurationContext(config);
        } else {
            return context;
        }
    }

    /**
     * The field's input type is compared by exact value. If it is 524432 it becomes 524417 and the
     * icon is tinted with the authorize-text color. Any other value, including one neither branch
     * sets, becomes 524432 with the nav-icon tint. Nothing happens if either view is null.
     */
    public static void togglePasswordVisibility(ImageView imageView, TextInputEditText editText, Context context) {
        if (imageView != null && editText != null) {
            boolean isPassword = editText.getInputType() == 524432;
            if (isPassword) {
                editText.setInputType(524417);
                imageView.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorAuthorizeTextText), PorterDuff.Mode.SRC_ATOP));
                // The typeface is reset only on this branch; the other branch keeps whatever
                // typeface the field already has.
                editText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            } else {
                editText.setInputType(524432);
                imageView.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorNavIcon), PorterDuff.Mode.SRC_ATOP));
            }
            // After the input type changes, the cursor is placed after the last character so
            // typing continues at the end.
            editText.setSelection(editText.length());
        }
    }

    /**
     * Returns the default locale unless its language is "ar", in which case English is used. Every
     * date helper here goes through this, so Arabic-locale users see English month names.
     */
    public static Locale getSafeLocale() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage().equals("ar") ? Locale.ENGLISH : locale;
    }

    /**
     * Java reports Indonesian under the legacy code "in", which is mapped to "id". Any exception
     * falls back to "en".
     */
    public static String getLanguageCode() {
        String code;
        try {
            code = Locale.getDefault().getLanguage();
            if (code.equals("in")) {
                code = "id";
            }
        } catch (Exception e) {
            code = "en";
        }
        return code;
    }

    /**
     * monthIndex is a 0-based Calendar month, so 0 gives January. "LLLL" is the standalone full
     * month name, and longForm only capitalizes its first letter.
     */
    public static String getMonthName(int monthIndex, boolean longForm) {
        Locale locale = getSafeLocale();
        DateFormat sdf = new SimpleDateFormat("LLLL", locale);
        GregorianCalendar calendar = new GregorianCalendar();
        // Day 1 is set before the month so the date cannot roll over. On the 31st, setting month 1
        // without this would land in March instead of February.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, monthIndex);
        String month = sdf.format(calendar.getTime());
        return longForm ? capitalize(month) : month;
    }

    /**
     * Removes every run of non-letter characters, judged by Unicode letter class: "a1-b c" gives
     * "abc". Null stays null and empty is returned as is.
     */
    public static String stripNonLetters(String input) {
        if (input == null) {
            return null;
        }
        if (input.length() == 0) {
            return input;
        }
        return input.replaceAll("\\P{L}+", "");
    }

    // Screen size in dp, shorter side first.
    public static PriceRange getScreenSize() {
        // Both sides are truncated to whole dp. For example, 1080 x 2340 px at density 2.75 gives
        // 392.7 and 850.9, returned as 392 and 850.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float heightDP = metrics.heightPixels / metrics.density;
        float widthDP = metrics.widthPixels / metrics.density;
        return widthDP > heightDP ? new PriceRange((int) heightDP, (int) widthDP) : new PriceRange((int) widthDP, (int) heightDP);
    }

    /**
     * Half the gap between the long and short sides: with 392 and 850 this is (850 - 392) / 2 =
     * 229.
     */
    public static int getScreenOffset() {
        PriceRange screenSize = getScreenSize();
        return (screenSize.getMax() - screenSize.getMin()) / 2;
    }

    /**
     * Width in the current orientation, truncated; unlike getScreenSize, the sides are not sorted.
     */
    public static int getScreenWidthDp() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    /**
     * Returns the default zone's UTC offset in minutes, as text. In daylight time the saving is
     * added: a raw 3600000 ms plus 3600000 ms is 2 hours times 60, giving "120.0". Otherwise the
     * raw offset is divided by 60000: 19800000 ms gives "330.0". Any exception gives "0".
     */
    public static String getTimeZoneOffsetMinutes() {
        String offset;
        try {
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                offset = String.valueOf((float) (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 3600000.0F * 60.0F);
            } else {
                offset = String.valueOf(TimeZone.getDefault().getRawOffset() / 60000.0F);
            }
            // The float text of a whole number ends in ".0"; removing it gives "120" or "-180".
            if (offset.contains(".0")) {
                offset = offset.replace(".0", "");
            }
        } catch (Exception e) {
            offset = "0";
        }
        return offset;
    }

    /**
     * Blank or whitespace-only input returns an empty list; a null argument throws at trim.
     * Otherwise the child nodes of the converter's result are walked in document order.
     */
    public static List<LabelText> parseHtml(String html) {
        ArrayList<LabelText> elements = new ArrayList<>();
        if (html.trim().equals("")) {
            return elements;
        }
        collectHtmlParts(elements, StringConverters.fromString(html).childNodes());
        return elements;
    }

    // Collects leaf nodes as tag/text pairs; nodes whose markup holds none of the listed tags are taken whole.
    private static void collectHtmlParts(List<LabelText> elements, List<Node> nodes) {
        if (nodes == null || nodes.size() == 0) {
            return;
        }
        // In a leaf element, br adds an empty text, img adds its src attribute, head is dropped,
        // and any other tag adds its own text. A non-element leaf, such as a text node, adds its
        // parent's name and the parent's full text. Whitespace-only leaves are skipped.
        for (Node node : nodes) {
            if (node.childNodes().size() == 0) {
                if (!node.outerHtml().trim().equals("")) {
                    if (node instanceof Element) {
                        Element element = (Element) node;
                        String tagName = element.tagName();
                        switch (tagName) {
                            case "br":
                                elements.add(new LabelText(tagName, ""));
                                break;
                            case "img":
                                elements.add(new LabelText(tagName, node.attr("src")));
                                break;
                            case "head":
                                break;
                            default:
                                elements.add(new LabelText(tagName, element.text()));
                                break;
                        }
                    } else {
                        String tagName = node.parent().nodeName();
                        elements.add(new LabelText(tagName, ((Element) node.parent()).text()));
                    }
                }
            } else if (!containsAny(node.outerHtml(), new String[]{"<li", "<img", "<br", "<html", "<body", "<head"})) {
                if (node instanceof Element) {
                    Element element = (Element) node;
                    String tagName = element.tagName();
                    elements.add(new LabelText(tagName, element.text()));
                }
            } else {
                collectHtmlParts(elements, node.childNodes());
            }
        }
    }

    /**
     * Scans the whole array and reports whether value occurs; a null or empty array gives false.
     */
    public static boolean arrayContains(int value, int[] array) {
        if (array != null && array.length != 0) {
            boolean found = false;
            for (int element : array) {
                if (value == element) {
                    found = true;
                }
            }
            return found;
        } else {
            return false;
        }
    }

    /**
     * Same test as arrayContains with the arguments swapped; it returns at the first match, and a
     * null array gives false.
     */
    public static boolean intArrayContains(int[] array, int value) {
        if (array == null) {
            return false;
        } else {
            for (int element : array) {
                if (element == value) {
                    return true;
                }
            }
            return false;
        }
    }

    public static void logDebug(String message) {
    }

    public static void logInfo(String message) {
    }

    /**
     * Plain substring test, true if any token occurs anywhere in text. Every token is checked, an
     * empty token array gives false, and a null text or token throws.
     */
    public static boolean containsAny(String text, String[] tokens) {
        boolean found = false;
        for (String token : tokens) {
            if (text.contains(token)) {
                found = true;
            }
        }
        return found;
    }

    /**
     * Parsing through Android's Html decodes entities and drops tags, so "<b>a&amp;b</b>" becomes
     * "a&b".
     */
    public static String htmlToText(String htmlText) {
        return fromHtml(htmlText).toString();
    }

    /**
     * Uppercases the first character with the default locale and leaves the rest: "abc" gives
     * "Abc". Null or empty input throws inside the try and comes back unchanged.
     */
    public static String capitalize(String input) {
        try {
            input = input.substring(0, 1).toUpperCase() + input.substring(1);
        } catch (Exception ignored) {
        }
        return input;
    }

    /**
     * Plain text of the same converter result that parseHtml walks.
     */
    public static String extractText(String htmlText) {
        return StringConverters.fromString(htmlText).text();
    }

    /**
     * The only failure treated as absence is NameNotFoundException; any other exception
     * propagates.
     */
    public static boolean isPackageInstalled(String packageName) {
        try {
            PackageManager pm = MainApp.appContext.getPackageManager();
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The host is matched as a substring of the parsed host, while options is matched against the
     * whole URL text. A malformed URL prints its stack trace and gives false.
     */
    public static boolean urlContains(String url, String host, String options) {
        if (url == null || host == null || options == null) {
            return false;
        }
        try {
            URL parsedUrl = new URL(url);
            String urlHost = parsedUrl.getHost();
            return urlHost.contains(host) && url.contains(options);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String formatDate(String fromFormat, String toFormat, String dateString) {
        Locale locale = getSafeLocale();
        return formatDateWithLocale(fromFormat, toFormat, dateString, locale);
    }

    /**
     * Parses with the first pattern and formats with the second, both in the given locale. On a
     * ParseException in a non-English locale it retries once in English, and the recursion stops
     * there because an English failure returns "". Only ParseException is caught, so an invalid
     * pattern throws from a SimpleDateFormat constructor.
     */
    public static String formatDateWithLocale(String from_format, String to_format, String date, Locale locale) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(from_format, locale);
        SimpleDateFormat dateFormat2 = new SimpleDateFormat(to_format, locale);
        String output;
        try {
            Date newDate = dateFormat.parse(date);
            output = dateFormat2.format(newDate);
        } catch (ParseException e) {
            LogUtil.logException(e);
            if (!locale.getLanguage().equals("en")) {
                logInfo("inject english locale for dateFormat");
                output = formatDateWithLocale(from_format, to_format, date, Locale.ENGLISH);
            } else {
                logInfo("ParseException - dateFormat");
                output = "";
            }
        }
        return output;
    }

    /**
     * Null, "" and the literal text "null" all become ""; anything else, including whitespace, is
     * returned unchanged.
     */
    public static String sanitizeString(String value) {
        return value != null && !value.equals("") && !value.equals("null") ? value : "";
    }

    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY matches the one-argument call used below API 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(html);
    }

    // Before API 17 ids are handed out from a local counter in the same range as View.generateViewId().
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int result;
            int newResult;
            // Reads the counter, computes the next value and wraps to 1 once it would pass
            // 16777215. It retries if another thread changed the counter in between, and returns
            // the value from before the step, so the first id is 1.
            do {
                result = idGenerator.get();
                newResult = result + 1;
                if (newResult > 16777215) {
                    newResult = 1;
                }
            } while (!idGenerator.compareAndSet(result, newResult));
            return result;
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Version code of the app's own package, or -1 if the package manager cannot find it.
     */
    public static int getVersionCode() {
        try {
            PackageInfo packageInfo = MainApp.appContext.getPackageManager().getPackageInfo(MainApp.appContext.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Version name of the app's own package, or "unknown" if it cannot be found.
     */
    public static String getVersionName() {
        try {
            PackageInfo packageInfo = MainApp.appContext.getPackageManager().getPackageInfo(MainApp.appContext.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    /**
     * A valid ISO 4217 code such as "USD" resolves to its display name in the default locale. An
     * unknown code throws IllegalArgumentException, which is caught and leaves "". Below API 19
     * the result is always "".
     */
    public static String getCurrencyName(String curr) {
        String title = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                String currency_code = Currency.getInstance(curr).getCurrencyCode();
                if (currency_code != null) {
                    Currency currency = Currency.getInstance(currency_code);
                    if (currency != null) {
                        title = currency.getDisplayName();
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return title;
    }

    /**
     * Epoch milliseconds as day.month.year, rendered in the default time zone and the locale from
     * getSafeLocale.
     */
    public static String formatDateDefault(long time) {
        return formatTimestamp(time, "dd.MM.yyyy");
    }

    /**
     * Any failure, such as an invalid pattern, gives "unknown" instead of throwing.
     */
    public static String formatTimestamp(long timestamp, String format) {
        String dateString;
        try {
            Date date = new Date(timestamp);
            SimpleDateFormat sdf = new SimpleDateFormat(format, getSafeLocale());
            dateString = sdf.format(date);
        } catch (Exception e) {
            dateString = "unknown";
        }
        return dateString;
    }

    /**
     * Reformats the date to the "d" pattern and parses the number, giving the day of the month. If
     * the date parses in neither locale, formatDate returns "", parseInt throws, and the catch
     * returns -1. A null argument also gives -1.
     */
    public static int parseDayNumber(String date, String format) {
        if (date != null && format != null) {
            try {
                return Integer.parseInt(formatDate(format, "d", date));
            } catch (Exception e) {
                LogUtil.logException(e);
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * The view's tag remembers the last resource id so the drawable is not reloaded. The tag must
     * hold an Integer or nothing, or the cast throws ClassCastException, and
     * setBackgroundColorCached uses the same tag.
     */
    public static void setDrawableCached(ImageView imageView, int resId) {
        if (imageView.getTag() == null || (Integer) imageView.getTag() != resId) {
            imageView.setImageDrawable(AppUtils.loadDrawable(resId));
            imageView.setTag(resId);
        }
    }

    /**
     * Opening calls toggleSoftInput, which toggles the keyboard rather than only showing it.
     * Closing casts the context to Activity, so a non-Activity context throws there. Focus is
     * cleared only when a focused view exists and the keyboard is hidden.
     */
    public static void toggleKeyboard(boolean open, boolean clearFocus, Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (open) {
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } else {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                if (clearFocus) {
                    view.clearFocus();
                }
            }
        }
    }

    /**
     * SRC_ATOP paints the color only over the image's non-transparent pixels, keeping its shape.
     */
    public static void tintImage(ImageView imageView, int color) {
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        imageView.setColorFilter(filter);
    }

    /**
     * Null or empty input gives 0. A leading comma or dot gets a "0" prefix. Commas become dots,
     * and every character except digits and dots is removed, so "-5" parses as 5.
     */
    public static float parseDecimal(CharSequence input) {
        if (input == null || input.length() == 0) {
            return 0.0F;
        }
        char firstChar = input.charAt(0);
        if (firstChar == ',' || firstChar == '.') {
            input = "0" + input;
        }
        String clean = input.toString().trim().replace(",", ".").replaceAll("[^\\d.]", "");
        // Example: "1,234.5" becomes "1.234.5", which splits into 1, 234 and 5 and is rebuilt as
        // "1.2345". Input with no digits, such as "abc", ends as "" and gives 0.
        String[] parts = clean.split("\\.");
        if (parts.length > 1) {
            // Only the first separator is kept as the decimal point.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < parts.length; i++) {
                sb.append(parts[i]);
                if (i == 0) {
                    sb.append(".");
                }
            }
            clean = sb.toString();
        }
        if (clean.equals("")) {
            return 0.0F;
        }
        try {
            return Float.parseFloat(clean);
        } catch (NumberFormatException e) {
            return 0.0F;
        }
    }

    // Joins at most ten values, keeping only the keys in the filter when it is not empty.
    public static String joinWithLimit(String[] filtered, LinkedHashMap<String, String> items) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (Map.Entry<String, String> entry : items.entrySet()) {
            // Filter entries are compared with the map's keys, but the values are what get joined.
            // With twelve matching entries, the tenth value is followed directly by "..." and the
            // last two are skipped.
            if ((filtered.length != 0 && !Arrays.asList(filtered).contains(entry.getKey())) || count >= 10) {
                continue;
            }
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(entry.getValue());
            if (count == 9) {
                sb.append("...");
            }
            count++;
        }
        return sb.toString();
    }

    /**
     * Works like joinWithLimit, except the filter is compared with each item itself and the items
     * are joined.
     */
    public static String joinLimitedArray(String[] filtered, String[] items) {
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (String item : items) {
            if ((filtered.length != 0 && !Arrays.asList(filtered).contains(item)) || count >= 10) {
                continue;
            }
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(item);
            if (count == 9) {
                sb.append("...");
            }
            count++;
        }
        return sb.toString();
    }

    /**
     * The filter array has one slot per credential, and slots that are not remembered stay null.
     * The map is keyed by username and holds what getPassword returns, so the joined text is the
     * getPassword values of remembered users, at most ten. A repeated username keeps its first
     * position but its last value. A null list gives "".
     */
    public static String joinSelectedNames(ArrayList<LoginCredentials> credentials) {
        if (credentials != null) {
            String[] checked = new String[credentials.size()];
            LinkedHashMap<String, String> names = new LinkedHashMap<>();
            for (int i = 0; i < credentials.size(); i++) {
                if (credentials.get(i).isRemembered()) {
                    checked[i] = credentials.get(i).getUsername();
                }
                names.put(credentials.get(i).getUsername(), credentials.get(i).getPassword());
            }
            return joinWithLimit(checked, names);
        } else {
            return joinWithLimit(new String[0], new LinkedHashMap<>());
        }
    }

    /**
     * Loads the full-size flag, not the small "sm_" variant.
     */
    public static void loadFlag(String key, ImageView target) {
        loadFlagIcon(key, target, false);
    }

    /**
     * Every line goes through logDebug. The request body is written into an okio Buffer so it can
     * be read back as UTF-8, and any failure doing so is ignored. The time is the raw response's
     * receive time minus its send time.
     */
    public static void logHttpSuccess(Call<String> request, Response<String> response) {
        logDebug("## ##############################################");
        logDebug("## [SUCCESS URL]: " + request.request().url());
        logDebug("## [METHOD]: " + request.request().method());
        logDebug("## [CODE]: " + response.code());
        try {
            if (request.request().body() != null) {
                BufferedSink sink = new Buffer();
                request.request().body().writeTo(sink);
                logDebug("## [POST PARAMS]: " + sink.buffer().readUtf8());
            }
        } catch (Exception ignored) {
        }
        logDebug("## [TIME]: " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + " ms");
        logDebug("## ##############################################");
    }

    public static void logHttpFailure(Call<String> request, Throwable error) {
        logDebug("## ##############################################");
        // Any error other than a socket timeout is labelled as a missing connection.
        if (error instanceof SocketTimeoutException) {
            logDebug("## [TIMEOUT URL]: " + request.request().url());
        } else {
            logDebug("## [NO INTERNET URL]: " + request.request().url());
        }
        logDebug("## ##############################################");
    }

    /**
     * "#" is removed and the name lowercased, so "#EUR" looks up drawable "pair_eur".
     * getIdentifier returns 0 for a missing name, which shows the ic_nosignal background with no
     * image. A found icon clears that background. Null arguments do nothing.
     */
    public static void loadPairIcon(String pairCurrency, ImageView view) {
        if (view != null && pairCurrency != null) {
            String currency = pairCurrency;
            if (pairCurrency.contains("#")) {
                currency = pairCurrency.replace("#", "");
            }
            currency = currency.toLowerCase();
            Resources resources = MainApp.appContext.getResources();
            int currencyResId = resources.getIdentifier("pair_" + currency, "drawable", MainApp.appContext.getPackageName());
            if (currencyResId != 0) {
                view.setBackgroundResource(0);
                view.setImageDrawable(resources.getDrawable(currencyResId));
            } else {
                view.setBackgroundResource(R.drawable.ic_nosignal);
                view.setImageDrawable(null);
            }
        }
    }

    public static void loadFlagIcon(String currencyCode, ImageView view, boolean small) {
        if (view != null && currencyCode != null) {
            String currency = currencyCode.toLowerCase();
            Resources resources = MainApp.appContext.getResources();
            // With small set, "USD" looks up "sm_flag_usd"; otherwise it looks up "flag_usd". A
            // missing name falls back to the ic_flag_unknown background.
            int currencyResId = resources.getIdentifier((small ? "sm_" : "") + "flag_" + currency, "drawable", MainApp.appContext.getPackageName());
            if (currencyResId != 0) {
                view.setBackgroundResource(0);
                view.setImageDrawable(resources.getDrawable(currencyResId));
            } else {
                view.setBackgroundResource(R.drawable.ic_flag_unknown);
                view.setImageDrawable(null);
            }
        }
    }

    // A pair like "EUR/USD" shows two icons; their side margins swap for the languages in LocaleConstants.
    public static void loadFlagOrPair(String tradingPair, String quickPair, ImageView icon1, ImageView icon2) {
        if (tradingPair.contains("/")) {
            // Layout params are rebuilt only when icon2's visibility actually changes, so repeated
            // calls of the same kind keep the current layout. Each icon is 25dp square, and the
            // 10dp margin goes to opposite side slots, swapped when the language contains one of
            // the listed codes.
            if (icon2.getVisibility() == View.GONE) {
                icon2.setVisibility(View.VISIBLE);
                int margin = dpToPx(10.0F);
                boolean isSpecial = containsAny(LanguagePrefs.getLanguage(), LocaleConstants.RTL_LANGUAGES);
                icon1.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithGravity(
                        dpToPx(25.0F),
                        dpToPx(25.0F),
                        Gravity.CENTER,
                        isSpecial ? margin : 0,
                        0,
                        isSpecial ? 0 : margin,
                        0
                ));
                icon2.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithGravity(
                        dpToPx(25.0F),
                        dpToPx(25.0F),
                        Gravity.CENTER,
                        isSpecial ? 0 : margin,
                        0,
                        isSpecial ? margin : 0,
                        0
                ));
            }
            String[] pair = tradingPair.replace("#", "").split("/");
            // "#EUR/USD" splits into "EUR" and "USD" and loads both. A half that is not exactly
            // three letters leaves both icons as they were.
            if (pair.length == 2 && pair[0].length() == 3 && pair[1].length() == 3) {
                AppUtils.loadPairIcon(pair[0], icon1);
                AppUtils.loadPairIcon(pair[1], icon2);
            }
        } else {
            // A single symbol hides the second icon, widens the first to 32dp with no margins, and
            // loads quickPair rather than tradingPair. A null tradingPair throws at the first
            // check.
            if (icon2.getVisibility() == View.VISIBLE) {
                icon2.setVisibility(View.GONE);
                icon1.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithGravity(
                        dpToPx(32.0F),
                        dpToPx(32.0F),
                        Gravity.CENTER,
                        0,
                        0,
                        0,
                        0
                ));
            }
            AppUtils.loadPairIcon(quickPair, icon1);
        }
    }

    public static String addMinutes(String from_format, String date, int minutes) {
        String result = "";
        Locale locale = getSafeLocale();
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat(from_format, locale);
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.setTime(inputFormat.parse(date));
            // The result uses the input pattern; "HH:mm", "10:50" and
            // 15 give "11:05". Any failure gives "".
            calendar.add(Calendar.MINUTE, minutes);
            SimpleDateFormat outputFormat = new SimpleDateFormat(from_format, locale);
            result = outputFormat.format(calendar.getTime());
        } catch (Exception ignored) {
        }
        return result;
    }

    public static boolean isNetworkAvailable() {
        // The network must be both available and connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) MainApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null connectivity manager or no active network gives false.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public static void setBackgroundColorCached(View view, int color) {
        // Shares the view-tag cache with setDrawableCached, so one view should not use both.
        if (view.getTag() == null || (Integer) view.getTag() != color) {
            view.setBackgroundColor(color);
            view.setTag(color);
        }
    }

    public static void openUrl(Context context, String url) {
        logDebug("== ==============================================");
        // If the package check passes, the link opens in a Custom Tab; otherwise it goes through
        // an ACTION_VIEW intent. A failure on either path is only logged, and a failed Custom Tab
        // does not fall back to the intent.
        if (isPackageInstalled("com.android.chrome")) {
            logDebug("== [ACTION]: CustomTab");
            try {
                CustomTabColorSchemeParams.Builder customTabsBuilder = new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(ContextCompat.getColor(context, R.color.colorInAppChromeToolbar))
                        .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorInAppChromeSecondaryToolbar));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The window is null for a non-Activity context, so the tab then keeps its own
                    // navigation bar colors; only non-zero window colors are copied.
                    Window window = context instanceof Activity ? ((Activity) context).getWindow() : null;
                    if (window != null && window.getNavigationBarColor() != 0 && window.getNavigationBarColor() != 0) {
                        customTabsBuilder.setNavigationBarColor(window.getNavigationBarColor());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && window != null && window.getNavigationBarDividerColor() != 0) {
                        customTabsBuilder.setNavigationBarDividerColor(window.getNavigationBarDividerColor());
                    }
                }
                CustomTabsIntent.Builder customTabLauncher = new CustomTabsIntent.Builder()
                        .setShareState(CustomTabsIntent.SHARE_STATE_ON)
                        .setDefaultColorSchemeParams(customTabsBuilder.build())
                        .setShowTitle(true)
                        .setUrlBarHidingEnabled(true)
                        .setColorScheme(CustomTabsIntent.COLOR_SCHEME_LIGHT)
                        .setExitAnimations(context, 0, 0)
                        .setStartAnimations(context, 0, 0);
                customTabLauncher.build().launchUrl(context, Uri.parse(url));
                logDebug("== [SUCCESS URL]: " + url);
            } catch (Exception e) {
                logDebug("== [ERROR]");
                LogUtil.logException(e);
            }
        } else {
            logDebug("== [ACTION]: Native Browser");
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
                logDebug("== [SUCCESS URL]: " + url);
            } catch (Exception e) {
                logDebug("== [ERROR]");
                LogUtil.logException(e);
            }
        }
        logDebug("== ==============================================");
    }

    public static String convertAmount(CharSequence senderValue, float senderUnit, float rateUnit) {
        // The value is divided by senderUnit, multiplied by rateUnit and formatted to two decimals
        // in the default locale. A result that rounds to zero gives "". The comma becomes a dot,
        // ".00" is removed, and one trailing zero is trimmed: 12.5 gives "12.5", 3 gives "3", and
        // 0.001 gives "".
        float result = parseDecimal(senderValue) / senderUnit * rateUnit;
        String resultLabel = String.format(Locale.getDefault(), "%.2f", result);
        if (resultLabel.equals("0.00") || resultLabel.equals("0,00")) {
            resultLabel = "";
        }
        resultLabel = resultLabel.replace(",", ".").replace(".00", "");
        if (resultLabel.length() > 1 && resultLabel.contains(".") && resultLabel.endsWith("0")) {
            resultLabel = resultLabel.substring(0, resultLabel.length() - 1);
        }
        return resultLabel;
    }


    private static Thread newThread(String name, Runnable runnable) {
        return new Thread(runnable, name);
    }

    public static ExecutorService newNamedExecutor(String tag) {
        // Each executor runs tasks on one thread, and every thread it creates is named with the
        // tag.
        return Executors.newSingleThreadExecutor(runnable -> newThread(tag, runnable));
    }

    /**
     * PrefsHelper.clearAll() runs on the IO scheduler. Whatever it emits is delivered on the main
     * thread to restartApp, so a successful clear always ends the process. Errors are only logged.
     */
    public static void subscribeEmit(Context context, CompositeDisposable bag) {
        // The subscription goes into the bag, so disposing the bag before the clear finishes stops
        // the restart.
        bag.add(Observable.create(AppUtils::emitSettings)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(error -> AppUtils.restartApp(context, error), LogUtil::logException));
    }

    private static void emitSettings(ObservableEmitter<Boolean> emitter) {
        // Emits once and never completes; an exception from clearAll reaches the error handler
        // through Observable.create.
        emitter.onNext(PrefsHelper.clearAll());
    }

    private static void restartApp(Context context, Object error) {
        // Login starts in a new, cleared task. An activity context is finished with no transition,
        // and the process then exits with status 0 after the launch has been requested.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
            ((Activity) context).finish();
        }
        Runtime.getRuntime().exit(0);
    }

    public static String formatMinutes(int minutes) {
        // Hours are not wrapped: 135 gives "02:15" and 1500 gives "25:00".
        int hours = minutes / 60;
        minutes -= hours * 60;
        return String.format("%s:%s", twoDigits(hours), twoDigits(minutes));
    }

    private static String twoDigits(int number) {
        // Pads values below 10 with one leading zero: 7 gives "07".
        return number >= 10 ? Integer.toString(number) : String.format("0%s", number);
    }

    // Share of value in value + total, in percent.
    public static int percentOf(int value, int total) {
        // Value 25 with total 75 gives 25 / (100 / 100) = 25, and value 1 with total 2 gives 1 /
        // 0.03 = 33.3, rounded to 33. A zero value returns 0 before any division.
        return value == 0 ? 0 : (int) Math.round(value / ((total + (double) value) / 100.0));
    }

    public static int toUnsigned16(int value) {
        // Keeps the low 16 bits: -1 gives 65535 and 70000 gives 70000 - 65536 = 4464.
        return value & 0xffff;
    }
}
