/*
 * Holds a symbol's key, order and description, plus either a name or an id depending on which
 * constructor was used.
 */
package app.model;

public class SymbolInfo {
    private final int order;
    private final String key;
    private final String name;
    private final String description;
    private final int id;

    public SymbolInfo(String key, String name, int order, String description) {
        this.order = order;
        this.key = key;
        this.name = name;
        this.description = description;
        // This form takes no id and marks its absence with -1.
        this.id = -1;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getKey() {
        return key;
    }

    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    /**
     * This form takes an id and leaves name null.
     */
    public SymbolInfo(String key, int order, String description, int id) {
        this.order = order;
        this.key = key;
        this.name = null;
        this.description = description;
        this.id = id;
    }
}
