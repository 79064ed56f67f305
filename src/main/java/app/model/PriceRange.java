/*
 * Holds a min and a max fixed at construction, stored as given without reordering them.
 */
package app.model;

public class PriceRange {
    private final Integer min;
    private final Integer max;

    public PriceRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

}
