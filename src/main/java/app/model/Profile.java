/*
 * Holds one analysis record in eleven final fields that only the constructors set, with no
 * setters. The one-argument constructor passes every field except id as null to the full
 * constructor, so on such a profile every getter except getId returns null.
 */
package app.model;

import java.util.HashMap;

/**
 * A video analysis. videoId is the YouTube id; timeFrames maps a second of the video (as text) to
 * the title of that part.
 */
public class Profile {
    private final String id;
    private final String title;
    private final String videoId;
    private final String dateTo;
    private final String dateFrom;
    private final String pairs;
    private final String thumbUrl;
    private final String imgUrl;
    private final String lang;
    private final String createdAt;
    /**
     * The constructor stores the caller's map and both getters return that same object. A change
     * made through either one, or by the constructor's caller, changes what this profile returns.
     */
    private final HashMap<String, String> timeFrames;

    public Profile(String id, String title, String videoId, String dateTo, String dateFrom, String pairs,
                   String thumbUrl, String imgUrl, String lang, String createdAt, HashMap<String, String> timeFrames) {
        this.id = id;
        this.title = title;
        this.videoId = videoId;
        this.dateTo = dateTo;
        this.dateFrom = dateFrom;
        this.pairs = pairs;
        this.thumbUrl = thumbUrl;
        this.imgUrl = imgUrl;
        this.lang = lang;
        this.createdAt = createdAt;
        this.timeFrames = timeFrames;
    }

    public Profile(String id) {
        this(id, null, null, null, null, null, null, null, null, null, null);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getDateTo() {
        return dateTo;
    }

    /**
     * Second name for dateTo. In the same way, getStartDate returns dateFrom.
     */
    public String getEndDate() {
        return dateTo;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getStartDate() {
        return dateFrom;
    }

    public String getPairs() {
        return pairs;
    }

    /**
     * Returns pairs, the same value as getPairs.
     */
    public String getDescription() {
        return pairs;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLang() {
        return lang;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public HashMap<String, String> getTimeFrames() {
        return timeFrames;
    }

    /**
     * Returns the same map object as getTimeFrames, not a copy.
     */
    public HashMap<String, String> getTimeline() {
        return timeFrames;
    }
}
