package app.listeners;

import app.model.Item;

/**
 * Listener for a load: start and stop events, plus each finished item.
 */
public interface LoadCallback {
    void onStart();

    void onStop();

    void onItemReady(Item item);
}
