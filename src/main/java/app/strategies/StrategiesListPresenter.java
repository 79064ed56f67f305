/*
 * Passes view commands straight to the component that wire set, with no attachment check. Loader
 * results arrive on the loader's background executor before they are handed on.
 */
package app.strategies;

import java.util.ArrayList;

import app.model.Lesson;

import app.strategies.contract.StrategiesListLoadable;
import app.strategies.contract.StrategiesListOutput;
import app.strategies.contract.StrategiesListPresenterApi;
import app.strategies.contract.StrategiesListView;

import presenter.BasePresenter;

/**
 * Forwards list commands to the loader and moves every result onto the UI thread before touching
 * the view.
 */
public class StrategiesListPresenter extends BasePresenter<StrategiesListView, Object, StrategiesListLoadable>
        implements StrategiesListPresenterApi, StrategiesListOutput {

    @Override
    public void refresh() {
        getComponent().refresh();
    }

    @Override
    public void loadMore() {
        getComponent().loadMore();
    }

    @Override
    public void onError(int message) {
        // getView() is read inside the lambda, so it returns the view that is current when the
        // task runs, not when the result arrived.
        runOnUi(() -> getView().showError(message));
    }

    @Override
    public void onEmpty() {
        runOnUi(() -> getView().showEmpty());
    }

    @Override
    public void onLessons(ArrayList<Lesson> lessons, boolean more, boolean allLoaded) {
        runOnUi(() -> getView().showLessons(lessons, more, allLoaded));
    }
}
