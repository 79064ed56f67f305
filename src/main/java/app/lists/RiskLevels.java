/*
 * Maps the String keys "1" to "3" to localized low, medium and high labels, in that order.
 */
package app.lists;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;

import java.util.LinkedHashMap;

public class RiskLevels {
    /**
     * Keys are Strings, so get(1) with an int returns null; callers must pass "1".
     */
    public static LinkedHashMap<String, String> riskLevels() {
        LinkedHashMap<String, String> levels = new LinkedHashMap<>();
        levels.put("1", MainApp.appContext.getString(R.string.low));
        levels.put("2", MainApp.appContext.getString(R.string.medium));
        levels.put("3", MainApp.appContext.getString(R.string.high));
        return levels;
    }
}
