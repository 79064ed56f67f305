/*
 * Each call is a one-way command with no return value; setFavorite takes the whole new state, not
 * a toggle.
 */
package analysis.info.contract;

/**
 * The analysis screen's host: favourite state and the full-screen image.
 */
public interface AnalysisInfoModel {
    void setFavorite(boolean isFavorite);

    void showImage(String imageUrl);
}
