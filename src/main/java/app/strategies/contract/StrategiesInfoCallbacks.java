/*
 * Receives the result of StrategiesInfoComponent.loadStrategy, one method for each kind of result.
 */
package app.strategies.contract;

import app.model.Article;

/**
 * What the strategy loader reports: the article, or a string resource id of the error.
 */
public interface StrategiesInfoCallbacks {
    void showInfo(Article info);

    void showError(int resId);
}
