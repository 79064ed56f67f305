/*
 * Receives one analysis result: the loaded info, or an error string resource id.
 */
package analysis.info.contract;

import app.model.AnalysisInfo;

public interface AnalysisInfoCallback {
    void showInfo(AnalysisInfo info);

    void onError(int messageResId);
}
