/*
 * Immutable list row that is either a dividend (type 1) or a date header (type 0). The header
 * constructor sets every field except date to null, so a header answers only getType and getDate.
 * All other values keep the text received.
 */
package app.model;

/**
 * A dividend payment, or a date header row (type 0) that carries only its date. date is the
 * formatted "d MMMM yyyy" text the list groups by; rawDate the "yyyy-MM-dd" of the answer.
 */
public class Event {
    private final String id;
    private final String company;
    private final String symbol;
    private final String rawDate;
    private final String date;
    private final String price;
    private final String payout;
    private final String payoutCurrency;
    private final String modifyTime;
    /**
     * Final and set by each constructor, so a row can never later turn into a header or back.
     */
    private final int type;

    public Event(String id, String company, String symbol, String rawDate, String date, String price,
                 String payout, String payoutCurrency, String modifyTime) {
        this.id = id;
        this.company = company;
        this.symbol = symbol;
        // rawDate and date are separate arguments; nothing here checks that they describe the same
        // day.
        this.rawDate = rawDate;
        this.date = date;
        this.price = price;
        this.payout = payout;
        this.payoutCurrency = payoutCurrency;
        this.modifyTime = modifyTime;
        this.type = 1;
    }

    // A header row showing the formatted date.
    public Event(String date) {
        this.id = null;
        this.company = null;
        this.symbol = null;
        this.rawDate = null;
        this.date = date;
        this.price = null;
        this.payout = null;
        this.payoutCurrency = null;
        this.modifyTime = null;
        this.type = 0;
    }

    // 0 header, 1 dividend row.
    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }

    public String getRawDate() {
        return rawDate;
    }

    // The company name (HTML).
    public String getTitle() {
        return company;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getPrice() {
        return price;
    }

    public String getPayout() {
        return payout;
    }

    public String getCurrency() {
        return payoutCurrency;
    }

    /**
     * Returns id, the payment's identity.
     */
    public String getKey() {
        return id;
    }
}
