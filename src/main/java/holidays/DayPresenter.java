/*
 * Keeps one day's number, weekday name and holiday list, and hands them to the view in `showDay`
 * when a view is attached. `setDate` and `setHolidays` fill the fields, so they must run before
 * `showDay` for it to show anything but defaults.
 */
package holidays;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

import app.model.Holiday;
import holidays.contract.HolidaysPresenter;
import holidays.contract.HolidaysView;
import presenter.BasePresenter;

public class DayPresenter extends BasePresenter<HolidaysView, Object, Object> implements HolidaysPresenter {

    private int day;
    private String weekday;
    private ArrayList<Holiday> holidays;

    @Override
    public void showDay(){
        if(isViewAttached()){
            getView().showHoliday(day, weekday, holidays);
        }
    }

    public void setDate(int day, int month, int year){
        this.day = day;

        // The current time of day stays in the copy, and `month` is zero-based as `Calendar.MONTH`
        // expects.
        Calendar rightNow = (Calendar) Calendar.getInstance().clone();
        rightNow.set(Calendar.DAY_OF_MONTH, day);
        rightNow.set(Calendar.MONTH, month);
        rightNow.set(Calendar.YEAR, year);

        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] weekdays = dfs.getWeekdays();
        // `getWeekdays()` is indexed by `DAY_OF_WEEK`, which runs from 1 for Sunday to 7. It gives
        // names in the default locale.
        weekday = weekdays[rightNow.get(Calendar.DAY_OF_WEEK)];
    }

    public void setHolidays(ArrayList<Holiday> holidays){
        this.holidays = holidays;
    }
}
