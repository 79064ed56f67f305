/*
 * Three void commands with no arguments, driven by the fragment.
 */
package contract;

/**
 * The dividends tab's presenter as its fragment drives it.
 */
public interface FixDatesPresenterContract {
    void init();

    void refresh();

    void loadMore();
}
