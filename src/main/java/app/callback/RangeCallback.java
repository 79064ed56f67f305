package app.callback;

/**
 * A month (1 to 11, December as 0) and a year picked in the month and year dialog.
 */
public interface RangeCallback {
    void onSelected(int month, int year);
}
