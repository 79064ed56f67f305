package app.listeners;

import java.util.ArrayList;

import app.model.Item;

/**
 * The interest rate list screen as its presenter drives it: an error message, the rows, or empty.
 */
public interface DataCallback {
    void showError(int msg);

    void showItems(ArrayList<Item> items);

    void showEmpty();
}
