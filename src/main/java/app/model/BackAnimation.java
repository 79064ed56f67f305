/*
 * Immutable pair of animation resource ids, set once in the constructor and read back unchanged.
 */
package app.model;

/**
 * Enter and exit animation resources used when going back.
 */
public class BackAnimation {
    private final int enter;
    private final int exit;

    public BackAnimation(int enter, int exit) {
        this.enter = enter;
        this.exit = exit;
    }

    public int getEnter() {
        return enter;
    }

    public int getExit() {
        return exit;
    }
}
