/*
 * A mutable option entry with public fields. selected, page and pageSize default to false, 0 and
 * 0, so the two-argument constructor leaves subtitle null and pageSize 0.
 */
package app.model;

public class Option {
    public String title;
    public String subtitle;
    public boolean selected = false;
    public int page = 0;
    public int pageSize = 0;

    public Option() {

    }

    public Option(String title, String subtitle, int page, int pageSize) {
        this.title = title;
        this.subtitle = subtitle;
        this.page = page;
        this.pageSize = pageSize;
    }

    public Option(String title, int page) {
        this.title = title;
        this.page = page;
    }
}
