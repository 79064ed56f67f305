/*
 * Interactor results: an error string resource, an empty result, or alerts with flags for a later
 * page and an empty response.
 */
package app.contract;

import java.util.ArrayList;

import app.model.Alert;

public interface AnalListInteractorOutput {
    void onError(int errorMessageResId);

    void onEmpty();

    void onDataLoaded(ArrayList<Alert> data, boolean loadedMore, boolean emptyResponse);
}
