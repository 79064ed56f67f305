/*
 * Immutable record of one exchange holiday. day is stored as given rather than computed from date
 * here, so the two only agree when the caller passes matching values.
 */
package app.model;

/**
 * A market holiday of one country's exchange. day is the day of month of date ("yyyy-MM-dd").
 */
public class Holiday {
    private final int day;
    private final String date;
    private final String countryCode;
    private final String countryName;
    private final String currency;
    private final String exchangeName;
    private final String holiday;
    private final String lang;

    public Holiday(int day, String date, String countryCode, String countryName, String currency,
                   String exchangeName, String holiday, String lang) {
        this.day = day;
        this.date = date;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.currency = currency;
        this.exchangeName = exchangeName;
        this.holiday = holiday;
        this.lang = lang;
    }

    public int getDay() {
        return day;
    }

    public String getDate() {
        return date;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    // The holiday's name.
    public String getTitle() {
        // getTitle and getName both return holiday. In the same way, getFlagCode returns the same
        // countryCode as getCountryCode.
        return holiday;
    }

    public String getName() {
        return holiday;
    }

    public String getFlagCode() {
        return countryCode;
    }
}
