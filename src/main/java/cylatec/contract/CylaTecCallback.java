package cylatec.contract;

import java.util.ArrayList;

import app.model.CalendarEvent2;

/**
 * What the courses loader reports: an error message, no courses, or the courses.
 */
public interface CylaTecCallback {
    void onErrorMessage(int id);

    void onEmpty();

    void onCoursesLoaded(ArrayList<CalendarEvent2> events);
}
