/*
 * Callback reporting a changed calendar filter or a selected index.
 */
package app.settings.listeners;

import app.model.CalendarInfo;

public interface FilterListener {
    void onFilterChanged(CalendarInfo filter);

    void onIndexSelected(int index);
}
