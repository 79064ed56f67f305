/*
 * Holds a symbol, a name and a Float price, which may be null, all fixed at construction, plus a
 * note that can be set later.
 */
package app.model;

public class Quote {
    private final String symbol;
    private final String name;
    private final Float price;
    private String note;

    public Quote(Float price, String symbol, String name) {
        this.price = price;
        this.symbol = symbol;
        this.name = name;
    }

    /**
     * The copy gets the same price, symbol and name but not the note, which starts null.
     */
    public Quote copy() {
        return new Quote(getPrice(), getSymbol(), getName());
    }

    public String getNote() {
        return note;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getName() {
        return name;
    }

    public Float getPrice() {
        return price;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
