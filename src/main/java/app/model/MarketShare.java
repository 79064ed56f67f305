/*
 * Holds a named market share with a percent computed once in the constructor and its complement to
 * 100.
 */
package app.model;

import app.util.AppUtils;

public class MarketShare {
    private final String name;
    private final Integer count;
    private final Integer total;
    private final Integer percent;
    private final Integer remaining;

    public MarketShare(String name, int points, int balance) {
        this.name = name;
        this.count = balance;
        this.total = points;
        this.percent = AppUtils.percentOf(balance, points);
        // The complement comes from the stored percent: a percent of 40 leaves 60. count and total
        // are kept but have no getters.
        this.remaining = 100 - percent;
    }

    public int getPercent() {
        return percent;
    }

    public String getName() {
        return name;
    }

    public int getRemaining() {
        return remaining;
    }

}
