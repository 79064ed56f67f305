/*
 * Row model for a list that mixes analyses with date headers. Every field is fixed after
 * construction. The header constructor reuses the full one with nulls and then switches itemType
 * to 0, so a header returns its date and null from every other String getter.
 */
package app.model;

/**
 * One analysis in a list, or a date header row (item type 0) that carries only its date.
 * colorCode is the direction index: "0" down, "1" no change, "2" up.
 */
public class Alert {
    private final String id;
    private final String title;
    private final String text;
    private final String pair;
    private final String typeIndex;
    private final String type;
    private final String colorCode;
    private final String createdAt;
    private final String date;
    private final String time;
    private final String img;
    private final String shortText;
    /**
     * Not final because the header constructor changes it after delegating to the full
     * constructor, which always sets 1.
     */
    private int itemType;

    public Alert(String id, String title, String text, String pair, String typeIndex, String type,
                 String colorCode, String createdAt, String date, String time, String img, String shortText) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.pair = pair;
        this.typeIndex = typeIndex;
        this.type = type;
        this.colorCode = colorCode;
        this.createdAt = createdAt;
        this.date = date;
        this.time = time;
        this.img = img;
        this.shortText = shortText;
        this.itemType = 1;
    }

    // A header row showing the formatted date.
    public Alert(String date) {
        // Delegating first keeps all field assignments in one place. The type is lowered only
        // afterwards, because the full constructor would otherwise reset it to 1.
        this(null, null, null, null, null, null, null, null, date, null, null, null);
        this.itemType = 0;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getPair() {
        return pair;
    }

    public String getTypeIndex() {
        return typeIndex;
    }

    // The type label shown in the row.
    public String getType() {
        return type;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    // Formatted "d MMMM yyyy"; rows are grouped under it.
    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    // 0 header, 1 analysis row.
    public int getItemType() {
        return itemType;
    }
}
