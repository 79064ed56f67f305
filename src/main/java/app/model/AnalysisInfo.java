/*
 * Holds one analysis, filled either completely through the 24-argument constructor or with only a
 * status through the one-argument form. In the second case every String field is null and only
 * getStatus is meaningful. The main and alt groups (recommendation, entry, take profit, stop loss,
 * key levels and reversal points) mirror each other field for field. Several getters are second
 * names for one field: getContent returns text, getName the pair, getEntryPoint inPoints,
 * getPivotPoint revPoints and getDate createdAt, with matching alt versions.
 */
package app.model;

/**
 * One analysis with its two scenario tables. status 0 is a loaded analysis, 1 an error.
 */
public class AnalysisInfo {
    private String id;
    private String title;
    private String text;
    private String pair;
    private String typeIndex;
    private String type;
    private String directionIndex;
    private String recommendation;
    private String inPoints;
    private String takeProfit;
    private String stopLoss;
    private String keyLevels;
    private String revPoints;
    private String altRecommendation;
    private String altInPoints;
    private String altTakeProfit;
    private String altStopLoss;
    private String altKeyLevels;
    private String altRevPoints;
    private String lang;
    private String createdAt;
    private int status;
    private String img;
    private String shortText;

    /**
     * Arguments go straight into the fields in declaration order. All but status are Strings, so
     * two swapped arguments compile without complaint and only show up as wrong values on screen.
     */
    public AnalysisInfo(String id, String title, String text, String pair, String typeIndex, String type, String directionIndex, String recommendation, String inPoints, String takeProfit, String stopLoss, String keyLevels, String revPoints, String altRecommendation, String altInPoints, String altTakeProfit, String altStopLoss, String altKeyLevels, String altRevPoints, String lang, String createdAt, int status, String img, String shortText) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.pair = pair;
        this.typeIndex = typeIndex;
        this.type = type;
        this.directionIndex = directionIndex;
        this.recommendation = recommendation;
        this.inPoints = inPoints;
        this.takeProfit = takeProfit;
        this.stopLoss = stopLoss;
        this.keyLevels = keyLevels;
        this.revPoints = revPoints;
        this.altRecommendation = altRecommendation;
        this.altInPoints = altInPoints;
        this.altTakeProfit = altTakeProfit;
        this.altStopLoss = altStopLoss;
        this.altKeyLevels = altKeyLevels;
        this.altRevPoints = altRevPoints;
        this.lang = lang;
        this.createdAt = createdAt;
        this.status = status;
        this.img = img;
        this.shortText = shortText;
    }

    /**
     * Only status is set, so every getter except getStatus returns null.
     */
    public AnalysisInfo(int status) {
        this.status = status;
    }

    public String getItemId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getContent() {
        return text;
    }

    public String getPair() {
        return pair;
    }

    public String getName() {
        return pair;
    }

    public String getTypeIndex() {
        return typeIndex;
    }

    public String getType() {
        return type;
    }

    /**
     * Kept as the text received; nothing here parses it into a number.
     */
    public String getDirectionIndex() {
        return directionIndex;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public String getInPoints() {
        return inPoints;
    }

    public String getEntryPoint() {
        return inPoints;
    }

    public String getTakeProfit() {
        return takeProfit;
    }

    public String getStopLoss() {
        return stopLoss;
    }

    public String getKeyLevels() {
        return keyLevels;
    }

    public String getRevPoints() {
        return revPoints;
    }

    public String getPivotPoint() {
        return revPoints;
    }

    public String getAltRecommendation() {
        return altRecommendation;
    }

    public String getAltInPoints() {
        return altInPoints;
    }

    public String getAltEntryPoint() {
        return altInPoints;
    }

    public String getAltTakeProfit() {
        return altTakeProfit;
    }

    public String getAltStopLoss() {
        return altStopLoss;
    }

    public String getAltKeyLevels() {
        return altKeyLevels;
    }

    public String getAltRevPoints() {
        return altRevPoints;
    }

    public String getAltPivotPoint() {
        return altRevPoints;
    }

    public String getLang() {
        return lang;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    /**
     * Returns createdAt unchanged; no date formatting happens here.
     */
    public String getDate() {
        return createdAt;
    }

    public int getStatus() {
        return status;
    }
}
