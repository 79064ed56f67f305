/*
 * Two display outcomes: the loaded article, or an error given as a string resource id.
 */
package app.strategies.contract;

import app.model.Article;

/**
 * The strategy screen as its presenter sees it.
 */
public interface StrategiesInfoView {
    void showStrategiesInfo(Article info);

    void showError(int resId);
}
