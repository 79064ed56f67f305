package app.callback;

/**
 * A date filter's changes: the interval, the start date and the end date.
 */
public interface ValueCallback {
    void onIntervalChanged(int interval);
    void onDateFromChanged(String dateFrom);
    void onDateToChanged(String dateTo);
}
