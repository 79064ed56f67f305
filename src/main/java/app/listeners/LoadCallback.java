package app.listeners;

import app.model.Item;

/**
 * Listener for a load: start and stop events, plus each finished item.
 */
public interface LoadCallback {
    void updateItemDecorations();

    void showContent();

    void onItemReady(Item item);
}
