/*
 * Holds process-wide change counters for keys 0 to 14, each paired with the last count a reader
 * consumed. Writers bump one key or all of them, and consumeChange returns true once after any
 * number of bumps, then false until the next bump. Both arrays start at -1, so a key reports no
 * change until it is first incremented. Any other key throws ArrayIndexOutOfBoundsException.
 */
package app.core;

public class ChangeTracker {

    private final int size = 15;
    private final int[] lastSeen = new int[size];
    private final int[] counts = new int[size];

    private static ChangeTracker instance;

    private ChangeTracker() {
        for (int i = 0; i < size; i++) {
            lastSeen[i] = -1;
            counts[i] = -1;
        }
    }

    public static ChangeTracker getInstance() {
        if (instance == null) {
            instance = new ChangeTracker();
        }
        return instance;
    }

    public void incrementAll() {
        for (int i = 0; i < size; i++) {
            counts[i]++;
        }
    }

    public void increment(int key) {
        counts[key]++;
    }

    // Returns true once per change and remembers it as seen
    public boolean consumeChange(int key) {
        boolean changed = false;
        // For example, counts[14] at 2 with lastSeen[14] at -1 returns true and sets lastSeen to
        // 2; a second call with no increment in between returns false.
        if (counts[key] > lastSeen[key]) {
            lastSeen[key] = counts[key];
            changed = true;
        }
        return changed;
    }
}
