/*
 * Three outcomes of a conditions load: an error as an int message id, empty, or the Alert list.
 */
package contract;

import java.util.ArrayList;

import app.model.Alert;

public interface VoteConditionsCallback {
    void onConditionsError(int messageId);

    void onConditionsEmpty();

    void onConditionsLoaded(ArrayList<Alert> results);
}
