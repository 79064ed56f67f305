package app.callback;

/**
 * Reports a range as two ints, in min-then-max order.
 */
public interface RangeCallback {
    void onRangeChanged(int min, int max);
}
