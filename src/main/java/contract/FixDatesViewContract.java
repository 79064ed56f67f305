/*
 * Besides the two list calls, the view takes an error as an int message, an empty state, and an
 * allLoaded flag that is set apart from any items.
 */
package contract;

import java.util.List;

import app.model.Event;

/**
 * The dividends tab's fragment: setItems replaces the list with a first page, appendItems adds
 * the next one.
 */
public interface FixDatesViewContract {
    void showError(int errorMessage);

    void showEmpty();

    void setAllLoaded(boolean allLoaded);

    void appendItems(List<Event> items);

    void setItems(List<Event> items);
}
