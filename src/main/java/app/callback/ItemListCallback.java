package app.callback;

import java.util.ArrayList;

import app.model.Alert;

/**
 * Alert lists arrive whole through both onItemsLoaded and onItemsUpdated.
 */
public interface ItemListCallback {
    void loadFirst(ArrayList<Alert> items);

    boolean isEndReached();

    void loadMore(ArrayList<Alert> items);

    void setEndReached(boolean status);
}
