/*
 * Holds the bottom navigation entries and the selected position, and pushes the entries to the
 * attached MultiPageView. selectedIndex starts at 0, and setSelectedIndex accepts any int.
 * getCurrentItemId needs the index to lie within items, or the array access throws. bindItems does
 * nothing while no view is attached.
 */
package app.ui.multipage;

import app.model.ChartNode;
import app.ui.contract.MultiPagePresenter;
import app.ui.contract.MultiPageView;
import presenter.BasePresenter;

public class BottomNavigationPresenter extends BasePresenter<MultiPageView, Object, Object> implements MultiPagePresenter {

    private int selectedIndex = 0;
    private final ChartNode[] items;

    public BottomNavigationPresenter(ChartNode[] items) {
        this.items = items;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }
    @Override
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }
    @Override
    public ChartNode[] getItems() {
        return items;
    }
    @Override
    public void bindItems() {
        if (!isViewAttached()) {
            return;
        }
        getView().setItems(items);
    }
    @Override
    public int getCurrentItemId() {
        return items[selectedIndex].getId();
    }
}
