/*
 * Makes at most one presenter callback per handleConditions call, synchronously on the caller's
 * thread, and none for a null store. getValue() is the presenter that wire assigned.
 */
package app.screens;

import com.wellelia.roboforex.R;

import presenter.ValueHolder;

import app.model.Alert;
import app.util.FavoritesDbHelper;

import java.util.ArrayList;

import contract.VoteConditionsCallback;
import contract.VoteConditionsLoader;

/**
 * <p>
 * Reads the favourites from the store and reports them to the presenter.
 */

public class FavoritesLoader extends ValueHolder<VoteConditionsCallback> implements VoteConditionsLoader {

    @Override
    public void handleConditions(FavoritesDbHelper store) {

        // A null store is ignored, so the view keeps whatever state it last showed.
        if (store == null)
            return;

        // The read runs on the calling thread, so the caller waits for as long as it takes.
        ArrayList<Alert> results = store.getAllFavorites();

        // A null list and an empty list are reported differently: null shows an error message,
        // empty shows the empty state.
        if (results == null) {
            // unknown state
            getValue().onConditionsError(R.string.vote_condition_unknown);
        } else if (results.size() == 0) {
            // no favorites
            getValue().onConditionsEmpty();
        } else {
            getValue().onConditionsLoaded(results);
        }
    }
}
