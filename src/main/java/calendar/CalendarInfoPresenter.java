/*
 * Sits between the view and the remote source. fetchCalendarInfo asks the component for data with
 * the stored language, and the source's results and error codes are forwarded to the view on the
 * UI thread. The last successful result is cached, so a later load() shows it again without a new
 * request; only a load with nothing cached shows loading and fetches.
 */
package calendar;

import presenter.BasePresenter;

import app.model.CalendarInfo;

import app.settings.listeners.CalendarInfoContract;
import app.settings.listeners.FilterListener;
import app.settings.listeners.ListActionListener;
import app.settings.listeners.ValueListener;

public class CalendarInfoPresenter extends BasePresenter<ListActionListener, Object, ValueListener> implements CalendarInfoContract, FilterListener{
	private CalendarInfo calendarInfo;
	/**
	 * Remains null until setLanguage is called, and is passed through unchanged to the request.
	 */
	private String language;

	private void showErrorMessage(final int messageResourceId){
		getView().onPositionSelected(messageResourceId);
	}

	private void showCalendarInfo(CalendarInfo calendarInfo){
		getView().onFilterApplied(calendarInfo);
	}

	private void showCachedInfo(){
		getView().onFilterApplied(calendarInfo);
	}

	@Override
	public void onFilterChanged(final CalendarInfo info){
		// Cached before posting, so a later load() reuses it instead of fetching again.
		calendarInfo = info;
		runOnUi(() -> showCalendarInfo(info));
	}

	@Override
	public void load(){
		if(calendarInfo == null){
			getView().onDismissRequested();
			fetchCalendarInfo();
		}else{
			runOnUi(this::showCachedInfo);
		}
	}

	@Override
	public void fetchCalendarInfo(){
		getComponent().onValueSelected(language);
	}

	@Override
	public void onIndexSelected(final int messageResourceId){
		runOnUi(() -> showErrorMessage(messageResourceId));
	}

	public void setLanguage(String language){
		this.language = language;
	}
}
