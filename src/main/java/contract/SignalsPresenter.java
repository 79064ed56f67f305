/*
 * Two void commands with no arguments, issued by the screen.
 */
package contract;

/**
 * What the signals list screen asks of its presenter.
 */
public interface SignalsPresenter {
    void refresh();

    void init();
}
