/*
 * Everything comes from two parallel arrays: OFFSETS holds signed minutes from UTC and NAMES holds
 * the label at the same index. Adding or removing a zone therefore means editing both in step.
 * getZoneIds formats the offsets afresh on each call, format turns an index into the stored text,
 * and getZoneIndex maps stored text back to an index by linear search.
 */
package app.lists;

import java.util.Locale;

/**
 * Fixed table of UTC offsets. Ids ("GMT+03:00"), names (places that use the offset) and values
 * (the offset in minutes as text, as TimezonePrefs stores it) share one index.
 */
public class TimezoneFormatter {
    /**
     * Sorted ascending from -720 to 840 with 38 entries; NAMES must have the same count.
     */
    private static final int[] OFFSETS = {
            -720, -660, -600, -570, -540, -480, -420, -360, -300, -240, -210, -180, -120, -60,
            0, 60, 120, 180, 210, 240, 270, 300, 330, 345, 360, 390, 420, 480, 525, 540, 570,
            600, 630, 660, 720, 765, 780, 840};

    private static final String[] NAMES = {
            "Baker Island", "American Samoa", "Hawaii", "Marquesas Islands", "Alaska",
            "Pacific Time (US, Canada)", "Mountain Time (US, Canada)", "Central Time (US, Canada), Mexico City",
            "Eastern Time (US, Canada), Bogota, Lima", "Atlantic Time, Caracas, Santiago", "Newfoundland",
            "Buenos Aires, Sao Paulo", "South Georgia", "Azores, Cape Verde",
            "London, Lisbon, Reykjavik", "Berlin, Paris, Rome, Warsaw", "Athens, Kyiv, Cairo, Johannesburg",
            "Moscow, Istanbul, Riyadh, Nairobi", "Tehran", "Dubai, Baku, Samara", "Kabul",
            "Tashkent, Karachi, Yekaterinburg", "India, Sri Lanka", "Nepal", "Almaty, Dhaka, Omsk",
            "Yangon, Cocos Islands", "Bangkok, Jakarta, Hanoi, Novosibirsk", "Beijing, Singapore, Perth, Hong Kong",
            "Eucla", "Tokyo, Seoul, Yakutsk", "Adelaide, Darwin", "Sydney, Melbourne, Vladivostok",
            "Lord Howe Island", "Magadan, Solomon Islands", "Auckland, Fiji, Kamchatka", "Chatham Islands",
            "Tonga, Samoa", "Kiribati (Line Islands)"};

    public static String[] getZoneIds() {
        String[] ids = new String[OFFSETS.length];
        for (int i = 0; i < OFFSETS.length; i++) {
            // The sign comes from the signed offset and the magnitude is split into hours and
            // minutes. For example, -570 gives 570 = 9 h 30 min, which becomes "GMT-09:30", and
            // 345 becomes "GMT+05:45".
            int minutes = Math.abs(OFFSETS[i]);
            ids[i] = String.format(Locale.US, "GMT%s%02d:%02d", OFFSETS[i] < 0 ? "-" : "+", minutes / 60, minutes % 60);
        }
        return ids;
    }

    public static String[] getZoneNames() {
        // Returns a copy, so callers cannot change the shared table.
        return NAMES.clone();
    }

    // The offset in minutes as text, e.g. "330" for GMT+05:30.
    public static String format(int index) {
        // Throws ArrayIndexOutOfBoundsException for an index outside 0 to 37.
        return String.valueOf(OFFSETS[index]);
    }

    // -1 when the value is not an offset of the table.
    public static int getZoneIndex(String value) {
        for (int i = 0; i < OFFSETS.length; i++) {
            // Compares text, so "330" matches but "+330" or " 330" do not. A null value matches
            // nothing and gives -1.
            if (String.valueOf(OFFSETS[i]).equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
