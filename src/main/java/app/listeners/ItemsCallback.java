package app.listeners;

import java.util.ArrayList;

import app.model.Item;

/**
 * Listener for clearing, selecting by codeItem, and receiving a loaded list.
 */
public interface ItemsCallback {
    void onClear();

    void onSelect(int codeItem);

    void onItemsLoaded(ArrayList<Item> items);
}
