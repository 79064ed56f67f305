/*
 * Holds one article's text fields, three arrays and a mutable int status. The eleven-argument
 * constructor fills every field except status, which stays 0. The one-argument constructor sets
 * only status and leaves all other fields null.
 */
package app.model;

public class Article {
    private final String id;
    private final String title;
    private final String url;
    private final String summary;
    private final String author;
    private final String date;
    /**
     * Arrays are stored as passed, so getTags returns the caller's own array and later changes to
     * it show here.
     */
    private final String[] tags;
    private final String[] images;
    private final String category;
    private final String[] links;
    private final String source;
    private int status;

    public Article(String id, String articleTitle, String articleUrl,
                   String articleSummary, String citation,
                   String articleDate, String[] tags, String[] images, String articleCategory,
                   String[] articleLinks, String articleSource) {
        this.id = id;
        this.title = articleTitle;
        this.url = articleUrl;
        this.summary = articleSummary;
        // The citation argument is stored as author.
        this.author = citation;
        this.date = articleDate;
        this.tags = tags;
        this.images = images;
        this.category = articleCategory;
        this.links = articleLinks;
        this.source = articleSource;

    }

    public int getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public String[] getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * With this constructor, every getter other than getStatus returns null.
     */
    public Article(int status) {
        this.id = null;
        this.title = null;
        this.url = null;
        this.summary = null;
        this.author = null;
        this.date = null;
        this.tags = null;
        this.images = null;
        this.category = null;
        this.links = null;
        this.source = null;
        this.status = status;
    }
}
