/*
 * Connects the market list view to its loader: refresh() calls the component's load(). Each result
 * callback from the loader is passed through runOnUi before the matching show method is called on
 * the view.
 */
package app.market;

import app.model.MarketShare;

import java.util.ArrayList;

import app.contract.MarketListLoadable;
import app.contract.MarketListPresenterContract;
import app.contract.MarketListResultView;
import app.contract.MarketListView;

import presenter.BasePresenter;

public class MarketListPresenter extends BasePresenter<MarketListView, Object, MarketListLoadable>
        implements MarketListPresenterContract, MarketListResultView {


    private void reportError(int error) {
        getView().showError(error);
    }

    private void reportMarkets(ArrayList<MarketShare> markets) {
        getView().showMarkets(markets);
    }

    private void reportEmpty() {
        getView().showEmpty();
    }

    @Override
    public void refresh() {
        getComponent().load();
    }

    /**
     * Loader callbacks arrive on the loader's own executor, so each one is posted to the UI thread
     * before it touches the view.
     */
    @Override
    public void onError(int error) {
        runOnUi(() -> reportError(error));
    }

    @Override
    public void onMarkets(ArrayList<MarketShare> markets) {
        runOnUi(() -> reportMarkets(markets));
    }

    @Override
    public void onEmpty() {
        runOnUi(this::reportEmpty);
    }

    @Override
    public void onViewReady() {
    }
}
