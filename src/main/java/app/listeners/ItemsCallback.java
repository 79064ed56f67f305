package app.listeners;

import java.util.ArrayList;

import app.model.Item;

/**
 * One outcome per interest rate load: empty, an error string resource, or the rows.
 */
public interface ItemsCallback {
    void onEmpty();

    void onError(int msg);

    void onItemsLoaded(ArrayList<Item> items);
}
