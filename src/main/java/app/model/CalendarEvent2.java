/*
 * Holds one link's fixed fields plus a mutable number, which stays 0 until setNumber assigns the
 * row's place.
 */
package app.model;

/**
 * A video course link: title (HTML), the video's url and the player that shows it. number is the
 * row's place in the list.
 */
public class CalendarEvent2 {
    private final String id;
    private final String title;
    private final String url;
    private final String player;
    private int number;

    public CalendarEvent2(String id, String title, String url, String player) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.player = player;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns player, not a text description.
     */
    public String getDescription() {
        return player;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
