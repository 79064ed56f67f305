package cylatec.contract;

import app.model.CalendarEvent2;

/**
 * What the courses adapter reports to its list screen.
 */
public interface VideoCourseListener {
    void openCourse(CalendarEvent2 event);

    void updateItemDecoration();
}
