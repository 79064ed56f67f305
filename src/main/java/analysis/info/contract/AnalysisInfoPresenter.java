/*
 * Screen-facing actions: load content, request the analysis again, open an image URL and supply
 * the title text.
 */
package analysis.info.contract;

public interface AnalysisInfoPresenter {
    void load();

    void requestAnalysis();

    void showImage(String url);

    String getTitle();
}
