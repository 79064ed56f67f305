/*
 * Commands from the holidays fragment to its presenter, all acting on one shown month.
 */
package holidays.contract;

/**
 * The holidays tab's presenter as its fragment drives it: the shown month, paging and reloads.
 */
public interface HolidaysMonthContract {
    void showMonth();

    void reload();

    void onPreviousMonth();

    void onNextMonth();
}
