package app.callback;

import java.util.ArrayList;

import app.model.Profile;

/**
 * Same shape as ItemListCallback, but it carries Profile lists.
 */
public interface FilterListCallback {
    void onProfilesLoaded(ArrayList<Profile> items);

    boolean hasProfiles();

    void onProfilesUpdated(ArrayList<Profile> items);

    void setLoading(boolean status);
}
