/*
 * A single callback with no arguments; it carries no detail of what changed.
 */
package contract;

/**
 * Told by BriveViaAdapter after each applied list update.
 */
public interface ListUpdateListener {
    void onListChanged();
}
