package app.model;

/**
 * code is boxed, but the constructor and setter take ints, so getCode never unboxes null. All
 * fields can be changed after construction.
 */
public class StatusInfo {
    private Integer code;
    private String name;
    private String description;


    public StatusInfo(int code, String name, String description) {
        this.code = code;
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // The date-range screens name the three fields interval, dateFrom and dateTo.
    public int getInterval() {
        return getCode();
    }

    public void setInterval(int interval) {
        setCode(interval);
    }

    public String getDateFrom() {
        return getName();
    }

    public void setDateFrom(String dateFrom) {
        setName(dateFrom);
    }

    public String getDateTo() {
        return getDescription();
    }

    public void setDateTo(String dateTo) {
        setDescription(dateTo);
    }
}
