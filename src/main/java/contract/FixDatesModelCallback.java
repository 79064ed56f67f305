/*
 * One of three callbacks ends a load; only onItems carries data, and it passes two flags, concat
 * and allLoaded, along with the events.
 */
package contract;

import java.util.ArrayList;

import app.model.Event;

/**
 * Outcome of a dividend page load.
 */
public interface FixDatesModelCallback {
    void onError(int errorMessage);

    void onEmpty();

    void onItems(ArrayList<Event> items, boolean concat, boolean allLoaded);
}
