/*
 * Immutable event row for the day list; all values keep the text received. Some getters are second
 * names: getDateTime returns the same time as getTime, getCountry returns countryName, and
 * getTitle returns the event text.
 */
package app.model;

/**
 * One economic calendar event of the day list. time is "yyyy-MM-dd HH:mm:ss"; priority "1" to
 * "3".
 */
public class Price {
    private final String id;
    private final String time;
    private final String countryCode;
    private final String countryName;
    private final String event;
    private final String priority;
    private final String previous;
    private final String forecast;
    private final String actual;
    private final String lang;
    private final String createdAt;

    public Price(String id, String time, String countryCode, String countryName, String event, String priority,
                 String previous, String forecast, String actual, String lang, String createdAt) {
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
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getDateTime() {
        return time;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountry() {
        return countryName;
    }

    public String getTitle() {
        return event;
    }

    /**
     * Text such as "2", so compare it as a string or parse it before doing arithmetic.
     */
    public String getPriority() {
        return priority;
    }

    public String getPrevious() {
        return previous;
    }

    public String getForecast() {
        return forecast;
    }

    /**
     * Kept as received text, so a release that has not happened yet is whatever text the answer
     * carried for it.
     */
    public String getActual() {
        return actual;
    }
}
