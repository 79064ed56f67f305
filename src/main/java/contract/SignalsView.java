/*
 * Mirrors SignalsInteractorOutput, with the same ordered chart map, an int error and an empty
 * state, but as calls on the view.
 */
package contract;

import app.model.ChartSeries;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The signals list screen as its presenter drives it.
 */
public interface SignalsView {
    void showSignals(LinkedHashMap<String, HashMap<String, ChartSeries>> charts);

    void showError(int error);

    void showEmpty();
}
