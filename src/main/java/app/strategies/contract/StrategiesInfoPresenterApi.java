/*
 * View-to-presenter commands for one strategy. All return void, so results come back through
 * callbacks.
 */
package app.strategies.contract;

/**
 * What the strategy screen asks of its presenter: load (cached first), openStrategy (always
 * requests) and showImage (opens the image at that URL).
 */
public interface StrategiesInfoPresenterApi {
    void load();

    void openStrategy();

    void showImage(String url);
}
