/*
 * Connects the interest list component and its view: refresh asks the component to load the
 * interest list. The three result callbacks are posted through runOnUi and forwarded to the view
 * as showItems, showEmpty or showError. onViewReady does nothing, so a load starts only when
 * refresh is called.
 */
package app.interest;

import androidx.annotation.StringRes;

import presenter.BasePresenter;

import app.listeners.DataCallback;
import app.listeners.ItemsCallback;
import listeners.ListLoader;
import app.listeners.SimpleCallback;

import app.model.Item;

import java.util.ArrayList;

public class InterestListMainPresenter extends BasePresenter<DataCallback, Object, ListLoader> implements SimpleCallback, ItemsCallback {
    private void showInterests(ArrayList<Item> incomingItems) {
        getView().showItems(incomingItems);
    }

    private void showError(@StringRes int msg) {
        getView().showError(msg);
    }

    private void showEmpty() {
        getView().showEmpty();
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void refresh() {
        getComponent().loadInterestList();
    }

    @Override
    public void onItemsLoaded(ArrayList<Item> items) {
        runOnUi(() -> showInterests(items));
    }

    @Override
    public void onEmpty() {
        runOnUi(this::showEmpty);
    }

    @Override
    public void onError(@StringRes int msg) {
        runOnUi(() -> showError(msg));
    }
}
