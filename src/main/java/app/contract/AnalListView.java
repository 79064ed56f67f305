/*
 * List display: empty state, an error by resource id, a loading-more indicator, and Alert items
 * appended or replacing the list.
 */
package app.contract;

import java.util.ArrayList;

import app.model.Alert;

public interface AnalListView {
    void showEmptyState();

    void showError(int msgId);

    void setLoadingMore(boolean loadingMore);

    void appendItems(ArrayList<Alert> items);

    void replaceItems(ArrayList<Alert> items);
}
