/*
 * Callbacks for a click on a chart node, a click on a symbol, and the view becoming ready.
 */
package app.menu.contract;

import app.model.ChartNode;
import app.model.SymbolInfo;

public interface MenuActions {
    void onMenuItemClicked(ChartNode chartNode);

    void onSubMenuItemClicked(SymbolInfo symbolInfo);

    void onViewReady();
}
