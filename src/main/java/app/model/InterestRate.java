/*
 * Immutable date and rate pair. Both stay as the text received, so sorting or arithmetic needs
 * parsing elsewhere.
 */
package app.model;

/**
 * One entry of an interest rate's history. Plain fields, so Gson carries it between screens.
 */
public class InterestRate {
    private final String date;
    private final String rate;

    public InterestRate(String date, String rate) {
        this.date = date;
        this.rate = rate;
    }

    public String getDate() {
        return date;
    }

    public String getRate() {
        return rate;
    }
}
