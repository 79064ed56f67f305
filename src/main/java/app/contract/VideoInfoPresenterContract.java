/*
 * The loader passes the parsed ProfileResponse whole, or an error string resource id.
 */
package app.contract;

import app.model.ProfileResponse;

/**
 * What the video loader reports to the video screen's presenter.
 */
public interface VideoInfoPresenterContract {
    void onVideoResponse(ProfileResponse response);

    void showError(int errorResId);
}
