/*
 * showSignalsList takes a LinkedHashMap from an outer String key to a map of ChartSeries, so the
 * groups keep the order in which they were put in; errors arrive as an int.
 */
package contract;

import app.model.ChartSeries;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Results of a signals load: showEmpty() is the empty answer, showError takes a string resource id.
 */
public interface SignalsInteractorOutput {
    void showEmpty();

    void showSignalsList(LinkedHashMap<String, HashMap<String, ChartSeries>> charts);

    void showError(int res);
}
