/*
 * An immutable value built from one push message. Every field is set once in the constructor and
 * afterwards only read through its getter. Nothing here parses or checks the values: date stays a
 * String in its stored format, and the strings are returned exactly as passed in, nulls included.
 * The type is the only field that is not a String and the only one with a fixed set of meanings.
 */
package model;

/**
 * One push message: the data keys of the payload (any may be null) and the type taken from its
 * topic (0 tech, 1 fund, 2 video, 3 calendar, 4 custom).
 */
public class NotificationData {
    private final String id;
    private final String clickAction;
    private final String message;
    private final String videoId;
    private final String timeframes;
    private final String title;
    private final String pair;
    private final String url;
    private final String date;
    /**
     * A plain int code; nothing in this class keeps it within 0 to 4.
     */
    private final int type;

    public NotificationData(String id, String clickAction, String message, String videoId, String timeframes,
                            String title, String pair, String url, String date, int type) {
        this.id = id;
        this.clickAction = clickAction;
        this.message = message;
        this.videoId = videoId;
        this.timeframes = timeframes;
        this.title = title;
        this.pair = pair;
        this.url = url;
        this.date = date;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getClickAction() {
        return clickAction;
    }

    public String getMessage() {
        return message;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTimeframes() {
        return timeframes;
    }

    public String getTitle() {
        return title;
    }

    public String getPair() {
        return pair;
    }

    public String getUrl() {
        return url;
    }

    /** The created_at value, "yyyy-MM-dd HH:mm:ss". */
    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }
}
