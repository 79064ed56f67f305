/*
 * Maps lowercase timeframe keys to upper-case literal labels, ordered from "m1" to "d1", with no
 * context required.
 */
package app.lists;

import java.util.LinkedHashMap;

public class TimeframeNames {

    public static LinkedHashMap<String, String> timeframeNames() {

        LinkedHashMap<String, String> names = new LinkedHashMap<>();

        names.put("m1", "M1");
        names.put("m5", "M5");
        names.put("m15", "M15");
        names.put("m30", "M30");
        names.put("h1", "H1");
        names.put("h4", "H4");
        names.put("d1", "D1");

        return names;

    }
}
