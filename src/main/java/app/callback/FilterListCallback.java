/*
 * Contract for a paged Profile list: a first page, further pages, and an end-of-list flag that
 * callers both read and set.
 */
package app.callback;

import java.util.ArrayList;

import app.model.Profile;

public interface FilterListCallback {
    void loadFirst(ArrayList<Profile> items);

    boolean isEndReached();

    void loadMore(ArrayList<Profile> items);

    void setEndReached(boolean status);
}
