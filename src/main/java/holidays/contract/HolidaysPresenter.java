/*
 * The single entry point the day dialog calls to have its day shown.
 */
package holidays.contract;

/**
 * The day dialog's presenter.
 */
public interface HolidaysPresenter {
    void showDay();
}
