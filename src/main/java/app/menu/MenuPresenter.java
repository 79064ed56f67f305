/*
 * Passes menu and submenu clicks on to the model, but only while a view is attached and a model is
 * set. Otherwise the click is dropped. onViewReady does nothing.
 */
package app.menu;

import app.menu.contract.MenuActions;
import app.menu.contract.MenuView;

import app.model.ChartNode;
import app.model.SymbolInfo;

import presenter.BasePresenter;

public class MenuPresenter extends BasePresenter<Object, MenuView, Object> implements MenuActions
{

	@Override
	public void onMenuItemClicked(final ChartNode chartNode)
	{
		if(isViewAttached() && getModel() != null) getModel().onMenuItemClicked(chartNode);
	}


	@Override
	public void onSubMenuItemClicked(SymbolInfo symbolInfo)
	{
		if(isViewAttached() && getModel() != null) getModel().onSubMenuItemClicked(symbolInfo);
	}


	@Override
	public void onViewReady() { }
}
