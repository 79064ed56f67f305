package app.callback;

import java.util.ArrayList;

import app.model.Alert;

/**
 * A paged Alert list: the first page, each further page, and whether the last one has come.
 */
public interface ItemListCallback {
    void loadFirst(ArrayList<Alert> items);

    boolean isEndReached();

    void loadMore(ArrayList<Alert> items);

    void setEndReached(boolean status);
}
