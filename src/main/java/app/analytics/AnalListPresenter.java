/*
 * Connects the list view to the interactor: refresh and loadMore are passed down, and interactor
 * callbacks are moved onto the UI thread before they reach the view. A loaded page first sets the
 * view's end-of-list flag from emptyResponse, then either appends or replaces items depending on
 * whether it came from loadMore.
 */
package app.analytics;

import presenter.BasePresenter;

import java.util.ArrayList;

import app.model.Alert;

import app.contract.AnalListInteractor;
import app.contract.AnalListInteractorOutput;
import app.contract.AnalListPresenterInput;
import app.contract.AnalListView;

public class AnalListPresenter extends BasePresenter<AnalListView, Object, AnalListInteractor> implements AnalListPresenterInput, AnalListInteractorOutput {

    @Override
    public void refresh() {
        getComponent().refresh();
    }

    @Override
    public void onError(int errorMessageResId) {
        // The interactor calls back on its own executor, so every view call goes through runOnUi.
        runOnUi(() -> showErrorMessage(errorMessageResId));
    }

    @Override
    public void onEmpty() {
        runOnUi(this::showEmptyState);
    }

    @Override
    public void onDataLoaded(ArrayList<Alert> data, boolean loadedMore, boolean emptyResponse) {
        runOnUi(() -> showItems(emptyResponse, loadedMore, data));
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void loadMore() {
        getComponent().loadMore();
    }

    private void showEmptyState() {
        getView().showEmptyState();
    }

    private void showErrorMessage(int errorMessageResId) {
        getView().showError(errorMessageResId);
    }

    private void showItems(boolean emptyResponse, boolean loadMore, ArrayList<Alert> data) {
        // The flag is set before the items are added, so the end state is known when the list
        // updates.
        getView().setLoadingMore(emptyResponse);

        if (loadMore) {
            getView().appendItems(data);
        } else {
            getView().replaceItems(data);
        }
    }
}
