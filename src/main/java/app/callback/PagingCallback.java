package app.callback;

import java.util.ArrayList;

import app.model.Holiday;

/**
 * Page results carry page, position and key. Errors carry only position.
 */
public interface PagingCallback {
    void onPreviousMonthSelected(int position);
    void onDaySelected(int page, int position, int key, ArrayList<Holiday> events);
    void onNextMonthSelected(int position);
}
