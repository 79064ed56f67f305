/*
 * The two result paths the interest presenter reports through: success with its item, or failure
 * as an id.
 */
package ui.interest;

import app.model.Item;

/**
 * Receives the interest item to show, or the string resource id of an error.
 */
public interface InterestInfoView {
    public abstract void showInfo(Item item);

    public abstract void showError(int error);
}
