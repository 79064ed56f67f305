package app.util;

import app.callback.RefreshCallback;

/**
 * Calls target.refreshIfEmpty only while both flags are set. setHidden blocks it again, but loaded
 * never goes back to false once set.
 */
public class ConditionalTrigger {
    private boolean visible = false;
    private boolean loaded = false;

    private final RefreshCallback target;

    public ConditionalTrigger(RefreshCallback target) {
        this.target = target;
    }

    // Refreshes the target only once it is both loaded and visible
    public void runIfReady() {
        if (target == null || !loaded || !visible)
            return;

        target.refreshIfEmpty();
    }

    public ConditionalTrigger setLoaded() {
        this.loaded = true;
        return this;
    }

    public ConditionalTrigger setVisible() {
        this.visible = true;
        return this;
    }

    public ConditionalTrigger setHidden() {
        this.visible = false;
        return this;
    }
}
