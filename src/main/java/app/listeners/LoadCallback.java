package app.listeners;

import app.model.Item;

/**
 * InterestAdapter's host: a changed row count, every applied update, and a tapped row.
 */
public interface LoadCallback {
    void updateItemDecorations();

    void showContent();

    void onItemClick(Item item);
}
