/*
 * A single call that works on a FavoritesDbHelper store the caller hands in.
 */
package contract;

import app.util.FavoritesDbHelper;

public interface VoteConditionsLoader {
    void handleConditions(FavoritesDbHelper store);
}
