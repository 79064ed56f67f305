/*
 * Callback for a selected list position, an applied calendar filter, or a dismissal request.
 */
package app.settings.listeners;

import app.model.CalendarInfo;

public interface ListActionListener {
    void onPositionSelected(final int position);

    void onFilterApplied(CalendarInfo filter);

    void onDismissRequested();
}
