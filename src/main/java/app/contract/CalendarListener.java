/*
 * Events arrive as Price rows in an ArrayList; errors as a string resource id.
 */
package app.contract;

import java.util.ArrayList;

import app.model.Price;

/**
 * Outcome of a calendar load: no events, the events, or an error message resource.
 */
public interface CalendarListener {
    void onNoEvents();

    void onEventsLoaded(ArrayList<Price> items);

    void onError(int msgId);
}
