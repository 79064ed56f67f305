/*
 * In setVideos, more is true for a loadMore result and empty is true when that page had no items.
 */
package app.contract;

import java.util.ArrayList;

import app.model.Profile;

/**
 * What the video analyses loader reports to its presenter.
 */
public interface VideoListUiView {
    void setVideos(ArrayList<Profile> items, boolean more, boolean empty);

    void showError(int messageRes);

    void showEmpty();
}
