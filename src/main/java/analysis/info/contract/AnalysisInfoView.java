/*
 * Display side: render an analysis, show an error by string resource id, or open a link given as a
 * string.
 */
package analysis.info.contract;

import app.model.AnalysisInfo;

public interface AnalysisInfoView {
    void showAnalysis(AnalysisInfo a);

    void showErrorMessage(int errorMessageId);

    void openLink(String server);
}
