/*
 * The same two click callbacks as MenuActions, without the ready signal.
 */
package app.menu.contract;

import app.model.ChartNode;
import app.model.SymbolInfo;

public interface MenuView {
    void onMenuItemClicked(ChartNode chartNode);

    void onSubMenuItemClicked(SymbolInfo symbolInfo);
}
