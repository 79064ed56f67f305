/*
 * Relays between the signals view and its interactor: refresh asks the component to load signals,
 * and each result callback (list, error, empty) is posted with runOnUi to the matching view
 * method. The list callback only hands data to the view and selects no tab.
 */
package signals;

import app.model.ChartSeries;

import contract.SignalsInteractor;
import contract.SignalsInteractorOutput;
import contract.SignalsPresenter;
import contract.SignalsView;

import presenter.BasePresenter;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SignalsRelayPresenter extends BasePresenter<SignalsView, Object, SignalsInteractor> implements SignalsPresenter, SignalsInteractorOutput {

    private void showErrorMessage(int error) {
        getView().showError(error);
    }

    /**
     * This starts no new load. It only switches the view to its empty state.
     */
    @Override
    public void showEmpty() {
        runOnUi(this::showEmptyState);
    }

    @Override
    public void refresh() {
        // Result returns asynchronously through the SignalsInteractorOutput methods below.
        getComponent().loadSignals();
    }

    @Override
    public void showError(int res) {
        runOnUi(() -> showErrorMessage(res));
    }

    private void showSignals(final LinkedHashMap<String, HashMap<String, ChartSeries>> charts) {
        getView().showSignals(charts);
    }

    private void showEmptyState() {
        getView().showEmpty();
    }

    @Override
    public void showSignalsList(LinkedHashMap<String, HashMap<String, ChartSeries>> charts) {
        // Posting to the UI thread lets the interactor call back from any thread before the view
        // is touched.
        runOnUi(() -> showSignals(charts));
    }

    @Override
    public void init() {

    }
}
