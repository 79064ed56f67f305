package app.model;

/**
 * interval is boxed, but the constructor and setter take ints, so getInterval never unboxes null. All
 * fields can be changed after construction.
 */
public class StatusInfo {
    private Integer interval;
    private String dateFrom;
    private String dateTo;


    public StatusInfo(int interval, String dateFrom, String dateTo) {
        this.interval = interval;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public int getInterval() {
        return interval;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }
}
