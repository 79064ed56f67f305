/*
 * View side of the multi-page contract; it receives the whole ChartNode array at once.
 */
package app.ui.contract;

import app.model.ChartNode;

public interface MultiPageView {
    void setItems(ChartNode[] items);
}
