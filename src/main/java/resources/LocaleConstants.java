/*
 * Right-to-left codes, with Hebrew listed under both "he" and the older "iw" that Java's Locale
 * has reported.
 */
package resources;

/**
 * Language codes written right to left; layouts swap their side margins for these.
 */
public class LocaleConstants {
    public static final String[] RTL_LANGUAGES = {"ar", "fa", "he", "iw", "ur"};
}
