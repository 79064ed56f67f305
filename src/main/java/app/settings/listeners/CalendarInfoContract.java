/*
 * Declares the two loading commands that an event screen sends to its presenter.
 */
package app.settings.listeners;

/**
 * The event screen's presenter: load shows the held event or fetches it, fetchCalendarInfo always
 * fetches.
 */
public interface CalendarInfoContract {
    void load();

    void fetchCalendarInfo();
}
