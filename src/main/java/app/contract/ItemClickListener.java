/*
 * Taps deliver the whole Price row; the other two methods take no arguments.
 */
package app.contract;

import app.model.Price;

/**
 * CalendarAdapter's host: a tapped row, a changed row count and every applied update.
 */
public interface ItemClickListener {
    void onItemClick(Price price);

    void addItemDecoration();

    void showContent();
}
