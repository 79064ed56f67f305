/*
 * Connects the analysis view, model and loader, and keeps the last loaded AnalysisInfo in memory.
 * load serves that cached copy first, then a copy from the favourites store, and only then asks
 * the loader for a network request. Loader callbacks may arrive off the UI thread, so showInfo and
 * onError pass their view updates through runOnUi. toggleFavorite flips the item's saved state in
 * the store and reports the new state to the model.
 */
package analysis.info;

import com.wellelia.roboforex.R;

import presenter.BasePresenter;

import analysis.info.contract.AnalysisInfoCallback;
import analysis.info.contract.AnalysisInfoLoader;
import analysis.info.contract.AnalysisInfoModel;
import analysis.info.contract.AnalysisInfoPresenter;
import analysis.info.contract.AnalysisInfoView;

import app.model.AnalysisInfo;
import app.util.AppUtils;
import app.util.FavoritesDbHelper;

/**
 * Keeps the last loaded info in memory. setAnalysisId and setStore must be called before load or
 * toggleFavorite.
 */
public class VoteConditionPresenter extends BasePresenter<AnalysisInfoView, AnalysisInfoModel, AnalysisInfoLoader>
        implements AnalysisInfoPresenter, AnalysisInfoCallback {

    /**
     * This stays null until showInfo runs or load reads a favourite. getTitle and toggleFavorite
     * depend on it.
     */
    private AnalysisInfo analInfo;
    private String analysisId;
    private FavoritesDbHelper store;

    private void showError(int messageResId) {
        getView().showErrorMessage(messageResId);
    }

    /**
     * This runs on the UI thread. showInfo assigned analInfo from info just before, so both refer
     * to the same object here.
     */
    private void onInfoLoaded(AnalysisInfo info) {
        if (info.getStatus() != 0) {
            getView().showErrorMessage(R.string.vote_condition_unknown);
            return;
        }
        getView().showAnalysis(analInfo);
    }

    @Override
    public String getTitle() {
        // analInfo must already be loaded, otherwise getName is called on null.
        return AppUtils.stripNonLetters(analInfo.getName());
    }

    /**
     * Вызывается, когда данные голосования по условию были загружены
     */
    @Override
    public void showInfo(AnalysisInfo info) {
        // The field is stored before posting, so getTitle and toggleFavorite see the new data even
        // before the view redraws.
        analInfo = info;
        runOnUi(() -> onInfoLoaded(info));
    }

    @Override
    public void load() {
        // A repeated load redraws from memory without a network call.
        if (analInfo != null) {
            showInfo(analInfo);
            return;
        }

        if (store.isFavorite(analysisId)) {
            // The assignment inside the call also caches the stored copy, so the next load returns
            // at the first check.
            showInfo(analInfo = store.getFavorite(analysisId));
            return;
        }

        requestAnalysis();
    }

    @Override
    public void showImage(String url) {
        getModel().showImage(url);
    }

    /**
     * Запрашивает данные по условию
     */
    @Override
    public void requestAnalysis() {
        // The result comes back asynchronously through showInfo or onError.
        getComponent().loadCondition(analysisId);
    }

    @Override
    public void onError(int messageResId) {
        runOnUi(() -> showError(messageResId));
    }

    public void toggleFavorite() {
        // With nothing loaded yet, a toggle does nothing.
        if (analInfo != null) {
            // For example, if the id is already stored, it is removed and the model is set to
            // false. Otherwise the whole loaded object is saved and the model is set to true.
            if (store.isFavorite(analysisId)) {
                store.removeFavorite(analysisId);
                getModel().setFavorite(false);
            } else {
                store.addFavorite(analInfo);
                getModel().setFavorite(true);
            }
        }
    }

    public void setAnalysisId(String analysisId) {
        this.analysisId = analysisId;
    }

    public void setStore(FavoritesDbHelper store) {
        this.store = store;
    }
}
