/*
 * Neither call takes arguments or returns a value.
 */
package app.contract;

/**
 * What the video screen asks of its presenter: show the video (from the extras or the API), or
 * request it again.
 */
public interface VideoPresenter {
    void load();

    void openVideo();
}
