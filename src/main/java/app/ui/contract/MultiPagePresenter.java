/*
 * Presenter contract that holds a selected index into an array of ChartNode items.
 */
package app.ui.contract;

import app.model.ChartNode;

public interface MultiPagePresenter {
    int getSelectedIndex();

    void setSelectedIndex(int index);

    ChartNode[] getItems();

    void bindItems();

    int getCurrentItemId();
}
