/*
 * Immutable record of one release. All four values keep the text received, with no parsing or
 * formatting.
 */
package app.model;

/**
 * One past release of an economic event: its time and the actual, forecast and previous values.
 */
public class CalendarEvent {
    private final String timeValue;
    private final String actual;
    private final String forecast;
    private final String previous;

    public CalendarEvent(String timeValue, String actual, String forecast, String previous) {
        this.timeValue = timeValue;
        this.actual = actual;
        this.forecast = forecast;
        this.previous = previous;
    }

    /**
     * getDate and getValue both return timeValue. There is no separate value field; the release's
     * numbers live in actual, forecast and previous.
     */
    public String getDate() {
        return timeValue;
    }

    public String getValue() {
        return timeValue;
    }

    public String getActual() {
        return actual;
    }

    public String getForecast() {
        return forecast;
    }

    public String getPrevious() {
        return previous;
    }
}
