package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in API server (see StandInServer): base of the endpoint handlers (one per area
 * of the app) with helpers over the data files.
 */
public abstract class Handler {

    public abstract void serve(Request request) throws Exception;

    private static final Pattern RELATIVE = Pattern.compile("today([+-]\\d+)?(.*)");

    /**
     * The records of a data file (a JSON array of objects). String values "today", "today-3",
     * "today+2 14:30:00" become dates counted from the day the server reads them (yyyy-MM-dd plus
     * the rest), so the data set stays current.
     */
    @SuppressWarnings("unchecked")
    protected static List<Map<String, Object>> records(String file) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object o : (List<Object>) Json.parse(StandInServer.readData(file))) {
            list.add((Map<String, Object>) resolve(o));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static Object resolve(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) m.put(e.getKey(), resolve(e.getValue()));
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<Object>) o) l.add(resolve(x));
            return l;
        }
        if (o instanceof String) {
            Matcher m = RELATIVE.matcher((String) o);
            if (m.matches()) {
                Calendar c = Calendar.getInstance();
                if (m.group(1) != null) c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + m.group(2);
            }
        }
        return o;
    }

    /** Text of a record field ("" when absent). */
    protected static String str(Map<String, Object> record, String field) {
        Object v = record.get(field);
        return v == null ? "" : v.toString();
    }

    /** The records whose field equals the value, all of them when the value is "". */
    protected static List<Map<String, Object>> where(List<Map<String, Object>> list, String field, String value) {
        if (value.isEmpty()) return list;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list) if (str(r, field).equalsIgnoreCase(value)) out.add(r);
        return out;
    }

    /** The records in the language asked, or in English when the data has none in it. */
    protected static List<Map<String, Object>> inLanguage(List<Map<String, Object>> list, String lang) {
        List<Map<String, Object>> out = where(list, "lang", lang);
        return out.isEmpty() ? where(list, "lang", "en") : out;
    }

    /**
     * The records whose date field (a "yyyy-MM-dd[ HH:mm:ss]" text) lies in [from, to]; an empty
     * bound is open. Texts of this form compare in date order.
     */
    protected static List<Map<String, Object>> between(List<Map<String, Object>> list, String field, String from, String to) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list) {
            String d = str(r, field);
            if (!from.isEmpty() && d.compareTo(from) < 0) continue;
            if (!to.isEmpty() && d.compareTo(to.length() == 10 ? to + " 23:59:59" : to) > 0) continue;
            out.add(r);
        }
        return out;
    }

    /** Page n (1-based) of size per; empty past the end. */
    protected static <T> List<T> page(List<T> list, int n, int per) {
        int from = Math.max(0, (n - 1) * per);
        if (per <= 0 || from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + per)));
    }

    /** Number of pages of size per. */
    protected static int pageCount(int size, int per) {
        return per <= 0 ? 0 : (size + per - 1) / per;
    }

    /** Only the fields named in the CSV (all when it is ""). */
    protected static Map<String, Object> fields(Map<String, Object> record, String csv) {
        if (csv.trim().isEmpty()) return record;
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : csv.split(",")) {
            f = f.trim();
            if (record.containsKey(f)) out.put(f, record.get(f));
        }
        return out;
    }

    /** An object keyed by the field's value, as the list answers whose "items" is an object. */
    protected static Map<String, Object> keyed(List<Map<String, Object>> list, String keyField, String csv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map<String, Object> r : list) out.put(str(r, keyField), fields(r, csv));
        return out;
    }

    /** A "yyyy-MM-dd HH:mm:ss" text moved by the given minutes (unchanged when it isn't one). */
    protected static String shift(String dateTime, int minutes) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setLenient(false);
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(dateTime));
            c.add(Calendar.MINUTE, minutes);
            return f.format(c.getTime());
        } catch (java.text.ParseException e) {
            return dateTime;
        }
    }

    /** A copy of the record with its field moved by the given minutes. */
    protected static Map<String, Object> shifted(Map<String, Object> record, String field, int minutes) {
        Map<String, Object> copy = new LinkedHashMap<>(record);
        if (copy.containsKey(field)) copy.put(field, shift(str(copy, field), minutes));
        return copy;
    }

    /** Sorted copy by the text of a field, descending when desc. */
    protected static List<Map<String, Object>> sorted(List<Map<String, Object>> list, String field, boolean desc) {
        List<Map<String, Object>> out = new ArrayList<>(list);
        out.sort((a, b) -> desc ? str(b, field).compareTo(str(a, field)) : str(a, field).compareTo(str(b, field)));
        return out;
    }

    /** The records one of whose CSV values (of the request) equals the field; all when the CSV is "". */
    protected static List<Map<String, Object>> anyOf(List<Map<String, Object>> list, String field, String csv) {
        if (csv.trim().isEmpty()) return list;
        List<String> wanted = new ArrayList<>();
        for (String v : csv.split(",")) wanted.add(v.trim().toLowerCase(Locale.US));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list) if (wanted.contains(str(r, field).toLowerCase(Locale.US))) out.add(r);
        return out;
    }

    /** Whether the record's pair_ contains one of the comma-listed pairs ("/" and case ignored;
     *  the app's metal keys "gold" and "silver" stand for XAU and XAG). */
    protected static boolean pairLike(Map<String, Object> record, String csv) {
        String pair = str(record, "pair_").replace("/", "").toUpperCase(Locale.ROOT);
        for (String p : csv.split(",", -1)) if (pair.contains(p.replace("/", "").trim().toUpperCase(Locale.ROOT)
                .replace("GOLD", "XAU").replace("SILVER", "XAG"))) return true;
        return false;
    }

    /** The records whose field contains the text (case ignored); all when the text is "". */
    protected static List<Map<String, Object>> containing(List<Map<String, Object>> list, String field, String text) {
        if (text.isEmpty()) return list;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : list)
            if (str(r, field).toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) out.add(r);
        return out;
    }

    protected static Map<String, Object> object(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k + 1 < keyValues.length; k += 2) m.put((String) keyValues[k], keyValues[k + 1]);
        return m;
    }
}
