/*
 * Relays requests from the list view to the model, and results from the model back to the view.
 * Model callbacks arrive off the main thread, so each one is wrapped in runOnUi before it touches
 * the view. deliverDates sets the all-loaded flag before adding items, using appendItems for
 * loadMore results and setItems for refreshes.
 */
package app.brivevia;

import app.model.Event;

import contract.FixDatesModelCallback;
import contract.FixDatesModelContract;
import contract.FixDatesPresenterContract;
import contract.FixDatesViewContract;

import presenter.BasePresenter;

import java.util.ArrayList;

public class BriveViaListPresenter extends BasePresenter<FixDatesViewContract, Object, FixDatesModelContract>
        implements FixDatesPresenterContract, FixDatesModelCallback {


    public BriveViaListPresenter() {
    }


    private void showError(int errorMessage) {
        getView().showError(errorMessage);
    }


    private void showEmpty() {
        getView().showEmpty();
    }


    private void deliverDates(boolean allLoaded, boolean concat, ArrayList<Event> items) {
        getView().setAllLoaded(allLoaded);
        if (concat) {
            getView().appendItems(items);
        } else {
            getView().setItems(items);
        }
    }


    @Override
    public void init() {

    }


    @Override
    public void refresh() {
        // getComponent() is the model; its refresh also invalidates answers that are still in
        // flight.
        getComponent().refresh();
    }


    @Override
    public void loadMore() {
        getComponent().loadMore();
    }


    @Override
    public void onError(int errorMessage) {
        runOnUi(() -> showError(errorMessage));
    }


    @Override
    public void onEmpty() {
        runOnUi(this::showEmpty);
    }


    @Override
    public void onItems(ArrayList<Event> items, boolean concat, boolean allLoaded) {
        runOnUi(() -> deliverDates(allLoaded, concat, items));
    }

}
