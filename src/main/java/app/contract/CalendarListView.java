/*
 * Display calls for one day's events, with Price as the row type and errors given as string
 * resource ids.
 */
package app.contract;

import java.util.ArrayList;

import app.model.Price;

/**
 * The calendar tab's fragment as its presenter drives it. showDate takes a yyyy-MM-dd day.
 */
public interface CalendarListView {
    void showError(int msgId);

    void showItems(ArrayList<Price> items);

    void showEmptyState();

    void showDate(String date);

    void showProgress();
}
