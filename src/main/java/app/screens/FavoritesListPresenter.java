/*
 * Presents the favourites tab. start builds the store from the attached view's activity, and
 * refresh hands that store to the component, which wire sets to a FavoritesLoader. That loader
 * answers through one of the three onConditions callbacks before handleConditions returns, so the
 * view is updated on the thread that called refresh, before refresh itself returns. Nothing here
 * moves work to another thread.
 */
package app.screens;

import presenter.BasePresenter;

import app.model.Alert;
import app.util.FavoritesDbHelper;

import java.util.ArrayList;

import contract.FavoritesListView;
import contract.VoteConditionsCallback;
import contract.VoteConditionsPresenterApi;
import contract.VoteConditionsLoader;

/**
 * <p>
 * Find favorites and get them displayed back in the VIEW
 */

public class FavoritesListPresenter extends BasePresenter<FavoritesListView, Object, VoteConditionsLoader>
        implements VoteConditionsPresenterApi, VoteConditionsCallback {

    /**
     * Stays null until start() runs while a view is attached.
     */
    private FavoritesDbHelper store;

    /**
     * Creating the store needs the activity, so it is skipped when no view is attached.
     */
    @Override
    public void start() {
        // if the view is attached, create the favourites store
        if (isViewAttached())
            store = new FavoritesDbHelper(getActivity());
    }

    @Override
    public void refresh() {
        // Does nothing until start() has created the store, so refresh requests sent before start
        // are dropped.
        if (isViewAttached() && store != null) {

            // update the view with the stored favourites
            getComponent().handleConditions(store);
        }
    }

    /**
     * Each callback checks attachment, because results can arrive after the view is detached.
     */
    @Override
    public void onConditionsError(int messageId) {

        if (isViewAttached()) {
            // messageId is a string resource id. FavoritesLoader sends its unknown-state string
            // when the store returns null.
            getView().showError(messageId);
        }
    }

    @Override
    public void onConditionsEmpty() {

        if (isViewAttached()) {
            getView().showEmpty();
        }
    }

    @Override
    public void onConditionsLoaded(ArrayList<Alert> results) {
        if (isViewAttached()) {

            // Passes on the same list object the store returned.
            getView().showResults(results);
        }
    }
}
