package app.listeners;

import java.util.ArrayList;

import app.model.Item;

/**
 * Listener for progress updates, a batch of results, and completion.
 */
public interface DataCallback {
    void onProgress(int progress);

    void onResults(ArrayList<Item> results);

    void onComplete();
}
