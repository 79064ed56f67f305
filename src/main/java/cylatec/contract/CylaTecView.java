package cylatec.contract;

import java.util.ArrayList;

import app.model.CalendarEvent2;

/**
 * The courses screen: empty state, error message, or the list.
 */
public interface CylaTecView {
    void showEmpty();

    void showErrorText(int text);

    void showCourses(ArrayList<CalendarEvent2> items);
}
