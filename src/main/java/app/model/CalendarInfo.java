/*
 * Built either with the full twelve-value constructor or with only a status. The full constructor
 * leaves status at 0, so a fully built event reads as neither loaded nor error until setStatus
 * changes it. The status-only form leaves every field null. events is filled separately in both
 * cases.
 */
package app.model;

import java.util.ArrayList;

/**
 * Detail of an economic calendar event. status 1 is a loaded event, 2 an error. events is the
 * history of its releases, null when the answer has none.
 */
public class CalendarInfo {
    private String id;
    private String time;
    private String countryCode;
    private String countryName;
    private String event;
    private String priority;
    private String previous;
    private String forecast;
    private String actual;
    private String lang;
    private String eventDescription;
    private String createdAt;
    private int status;

    /**
     * Public and assigned after construction; no constructor sets it, so it is null until someone
     * does.
     */
    public ArrayList<CalendarEvent> events;

    public CalendarInfo(String id, String time, String countryCode, String countryName, String event,
                        String priority, String previous, String forecast, String actual, String lang,
                        String eventDescription, String createdAt) {
        this.id = id;
        this.time = time;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.event = event;
        this.priority = priority;
        this.previous = previous;
        this.forecast = forecast;
        this.actual = actual;
        this.lang = lang;
        this.eventDescription = eventDescription;
        this.createdAt = createdAt;
    }

    /**
     * Every other field, including events, stays null, so only getStatus is meaningful on such an
     * object.
     */
    public CalendarInfo(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    // "yyyy-MM-dd HH:mm:ss"
    public String getTime() {
        return time;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    // HTML
    public String getEvent() {
        return event;
    }

    // "1" to "3"
    public String getPriority() {
        return priority;
    }

    public String getPrevious() {
        return previous;
    }

    public String getForecast() {
        return forecast;
    }

    public String getActual() {
        return actual;
    }

    // HTML
    public String getEventDescription() {
        return eventDescription;
    }
}
