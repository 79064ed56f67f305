package contract;

import app.util.FavoritesDbHelper;

public interface VoteConditionsView {
    void handleConditions(FavoritesDbHelper stateCondition);
}
