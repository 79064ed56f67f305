/*
 * A view contract that takes an error as an int id, an empty state, or the loaded Alert list.
 */
package contract;

import java.util.ArrayList;

import app.model.Alert;

public interface FavoritesListView {
    void showError(int messageId);

    void showEmpty();

    void showResults(ArrayList<Alert> results);
}
