/*
 * A play tap passes the whole Profile; onListUpdated takes no arguments.
 */
package app.contract;

import app.model.Profile;

/**
 * What the video analyses adapter reports to its list screen.
 */
public interface VideoListener {
    void onPlayClicked(Profile video);

    void onListUpdated();
}
