package app.callback;

/**
 * Reports a range as two ints, in min-then-max order.
 */
public interface RangeCallback {
    void onSelected(int min, int max);
}
