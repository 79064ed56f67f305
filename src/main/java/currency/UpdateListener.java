package currency;

/**
 * Told by the rate table adapter each time a new table has been applied.
 */
public interface UpdateListener {
    void hideTableProgress();
}
