/*
 * Maps a role name to a group index, ignoring case: "all" is 0, "g1" to "g3" are 1 to 3, and any
 * other value also gives 0.
 */
package app.core;

public class TabGroupParser {
    public static int parseGroupIndex(String group) {
        switch (group.toLowerCase()) {
            case "all":
                return 0;
            case "g1":
                return 1;
            case "g2":
                return 2;
            case "g3":
                return 3;
            default:
                return 0;
        }
    }
}
