/*
 * Shows one Profile as the video, or an error string resource.
 */
package app.contract;

import app.model.Profile;

/**
 * The video screen, as its presenter drives it.
 */
public interface VideoInfoView {
    void showVideoInfo(Profile info);

    void showError(int errorResId);
}
