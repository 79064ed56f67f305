package app.contract;

import java.util.ArrayList;

import app.model.Price;

/**
 * Outcome of a calendar load. onDaySelected carries the error message resource.
 */
public interface CalendarListener {
    void onNoEvents();

    void onEventsLoaded(ArrayList<Price> items);

    void onDaySelected(int msgId);
}
