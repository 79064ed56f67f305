/*
 * A single-method contract for starting an asynchronous month load.
 */
package holidays.contract;

/**
 * Loads the holidays of one "yyyy-MM" month for the chosen countries.
 */
public interface HolidaysLoadable {
    void load(String month);
}
