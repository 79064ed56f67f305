/*
 * Immutable article row holding an id, an HTML title, a creation time and a timeframe array.
 */
package app.model;

/**
 * One strategy article of a list page.
 */
public class Lesson {
    private final String id;
    private final String title;
    private final String img;
    private final String status;
    private final String createdAt;
    private final String[] timeframes;

    public Lesson(String id, String title, String img, String status, String createdAt, String[] timeframes) {
        this.id = id;
        this.title = title;
        this.img = img;
        this.status = status;
        this.createdAt = createdAt;
        this.timeframes = timeframes;
    }

    public String getId() {
        return id;
    }

    // HTML
    public String getTitle() {
        return title;
    }

    // null when the JSON has no timeframe array
    public String[] getTimeframes() {
        // Returns the stored array itself, so changes the caller makes to it show in this object
        // too.
        return timeframes;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
