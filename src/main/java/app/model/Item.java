/*
 * Summary of one bank's current rate. The public rates list is filled by no constructor, so it is
 * null until assigned. The other fields never change after construction.
 */
package app.model;

import java.util.ArrayList;

/**
 * Key interest rate of one central bank. rates holds its history (date, rate), newest first once
 * sorted.
 */
public class Item {
    private final String id;
    private final String countryCode;
    private final String bank;
    private final String rate;
    private final String modificationDate;

    public ArrayList<InterestRate> rates;

    public Item(String id, String countryCode, String bank, String rate, String modificationDate) {
        this.id = id;
        this.countryCode = countryCode;
        this.bank = bank;
        this.rate = rate;
        this.modificationDate = modificationDate;
    }

    public String getId() {
        return id;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getBank() {
        return bank;
    }

    /**
     * Returns the same bank name as getBank. Likewise, getDate returns the same modificationDate
     * as getModificationDate.
     */
    public String getTitle() {
        return bank;
    }

    public String getRate() {
        return rate;
    }

    // "yyyy-MM-dd"
    public String getModificationDate() {
        return modificationDate;
    }

    public String getDate() {
        return modificationDate;
    }

    // Identity of the row in list diffs.
    public String getDetails() {
        return id;
    }
}
