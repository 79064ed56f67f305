/*
 * Videos are Profile objects; append adds to the list, replace swaps the whole list, and
 * setLoading toggles the loading indicator.
 */
package app.contract;

import java.util.ArrayList;

import app.model.Profile;

/**
 * The video analyses list screen, as its presenter drives it.
 */
public interface VideoListFragmentView {
    void showEmpty();

    void showError(int messageRes);

    void setLoading(boolean loading);

    void appendVideos(ArrayList<Profile> videos);

    void replaceVideos(ArrayList<Profile> videos);
}
