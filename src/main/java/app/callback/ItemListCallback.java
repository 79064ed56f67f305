package app.callback;

import java.util.ArrayList;

import app.model.Alert;

/**
 * Alert lists arrive whole through both onItemsLoaded and onItemsUpdated.
 */
public interface ItemListCallback {
    void onItemsLoaded(ArrayList<Alert> items);

    boolean hasItems();

    void onItemsUpdated(ArrayList<Alert> items);

    void setLoading(boolean status);
}
