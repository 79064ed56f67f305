/*
 * Holds an id, a name and a description, each set once by the constructor without any check (a
 * null is kept as given) and only read back through the getters.
 */
package app.model;

/**
 * One MetaTrader server of the broker's list.
 */
public class NewsItem {
    private final String id;
    private final String name;
    private final String description;

    public NewsItem(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
