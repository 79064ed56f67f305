/*
 * Sits between the fragment, the loader and an image listener. load reuses an Article received
 * earlier, or otherwise asks the loader for the strategy set by setStrategyId. Loader callbacks
 * store the result and hand rendering to runOnUi, so the view is touched only there.
 */
package app.strategies;

import com.wellelia.roboforex.R;

import presenter.BasePresenter;

import app.model.Article;

import app.strategies.contract.StrategiesInfoCallbacks;
import app.strategies.contract.StrategiesInfoComponent;
import app.strategies.contract.StrategiesInfoPresenterApi;
import app.strategies.contract.ImageViewListener;
import app.strategies.contract.StrategiesInfoView;

public class StrategiesInfoPresenter extends BasePresenter<StrategiesInfoView, ImageViewListener, StrategiesInfoComponent> implements StrategiesInfoPresenterApi, StrategiesInfoCallbacks {

    private String strategyId;
    private Article info;

    public StrategiesInfoPresenter() {
    }

    @Override
    public void load() {
        // A stored article is shown again without a new request.
        if (info != null) {
            showInfo(info);
        } else {
            openStrategy();
        }
    }

    @Override
    public void showImage(String url) {
        getModel().showImage(url);
    }

    @Override
    public void openStrategy() {
        // Uses the id given to setStrategyId; if it was never called, null is passed on.
        getComponent().loadStrategy(strategyId);
    }

    @Override
    public void showError(int resId) {
        runOnUi(() -> renderError(resId));
    }

    public void setStrategyId(String strategyId) {
        this.strategyId = strategyId;
    }

    private void renderError(int resId) {
        getView().showError(resId);
    }

    @Override
    public void showInfo(Article info) {
        // Stored before rendering so that a later load() can reuse it.
        this.info = info;
        runOnUi(() -> renderInfo(info));
    }

    private void renderInfo(Article info) {
        // A non-zero status shows the generic error instead of the content.
        if (info.getStatus() != 0) {
            getView().showError(R.string.vote_condition_unknown);
            return;
        }
        getView().showStrategiesInfo(this.info);
    }
}
