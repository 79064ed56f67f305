/*
 * Carries ten indicator codes, identity strings and a favourite flag, all set once by the
 * constructor; there are no setters. Several getters return fields whose names differ from the
 * getter: getPrice returns group, getKey groupName, getDirection date, getTime dateTz and getTitle
 * pair_. Callers must use these getter names to reach those fields.
 */
package app.model;

/**
 * One pair's technical signal in one timeframe. The indicator ints are trend codes: 0 none, 1-3
 * down, 4-6 up, 7 sideways. Plain fields, so Gson carries it into the signal screen.
 */
public class ChartSeries {
    /**
     * Each of the ten indicator fields holds one trend code, and the getters return it unchanged.
     * For example, a ma10 of 5 lies in 4-6, an up code, and a ma10 of 0 means no signal.
     */
    private int ma10;
    private int ma20;
    private int ma50;
    private int ma100;
    private int macd;
    private int bbands;
    private int ichimoku;
    private int stochastic;
    private int williams;
    private int zigzag;
    /** Key of the row in the answer's "items" object. */
    private String group;
    /** Symbol, e.g. "EURUSD". */
    private String pair;
    /** Display name, e.g. "EUR/USD". */
    private String pair_;
    /** Timeframe name, e.g. "M15". */
    private String groupName;
    /**
     * The time without the timezone shift; dateTz holds the shifted form of the same moment.
     */
    private String date;
    /** date shifted by the timezone setting, "yyyy-MM-dd HH:mm:ss". */
    private String dateTz;
    private String recommendationText;
    private boolean isFavorite;

    /**
     * Takes eighteen arguments: ten ints, then seven Strings, then the flag. The seven String
     * positions are easy to swap without the compiler noticing.
     */
    public ChartSeries(int ma10, int ma20, int ma50, int ma100, int macd, int bbands, int ichimoku, int stochastic,
                       int williams, int zigzag, String group, String pair, String pair_, String groupName,
                       String date, String dateTz, String recommendationText, boolean isFavorite) {
        this.ma10 = ma10;
        this.ma20 = ma20;
        this.ma50 = ma50;
        this.ma100 = ma100;
        this.macd = macd;
        this.bbands = bbands;
        this.ichimoku = ichimoku;
        this.stochastic = stochastic;
        this.williams = williams;
        this.zigzag = zigzag;
        this.group = group;
        this.pair = pair;
        this.pair_ = pair_;
        this.groupName = groupName;
        this.date = date;
        this.dateTz = dateTz;
        this.recommendationText = recommendationText;
        this.isFavorite = isFavorite;
    }

    public int getMa10Signal() {
        return ma10;
    }

    public int getMa20Signal() {
        return ma20;
    }

    public int getMa50Signal() {
        return ma50;
    }

    public int getMa100Signal() {
        return ma100;
    }

    public int getMacdSignal() {
        return macd;
    }

    public int getBbanSignal() {
        return bbands;
    }

    public int getIchiSignal() {
        return ichimoku;
    }

    public int getStocSignal() {
        return stochastic;
    }

    public int getWillSignal() {
        return williams;
    }

    public int getZigzSignal() {
        return zigzag;
    }

    public String getPrice() {
        return group;
    }

    public String getSymbol() {
        return pair;
    }

    public String getTitle() {
        return pair_;
    }

    public String getKey() {
        return groupName;
    }

    public String getDirection() {
        return date;
    }

    public String getTime() {
        return dateTz;
    }

    public String getRecommendation() {
        return recommendationText;
    }

    /**
     * Returns isFavorite; the getter uses the other spelling.
     */
    public boolean isFavourite() {
        return isFavorite;
    }
}
