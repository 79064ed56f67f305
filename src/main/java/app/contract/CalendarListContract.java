/*
 * The day arrives as a string, not a date object, and the call returns nothing.
 */
package app.contract;

/**
 * Loads the events of one yyyy-MM-dd day; the outcome goes to the held CalendarListener.
 */
public interface CalendarListContract {
    void loadCalendar(String selectedDate);
}
