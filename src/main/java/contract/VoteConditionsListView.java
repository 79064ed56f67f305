package contract;

import java.util.ArrayList;

import app.model.Alert;

public interface VoteConditionsListView {
    void onConditionsError(int messageId);

    void onConditionsEmpty();

    void onConditionsLoaded(ArrayList<Alert> results);
}
