/*
 * Single operation: start loading the analysis identified by the given id string.
 */
package analysis.info.contract;

public interface AnalysisInfoLoader {
    void loadCondition(String id);
}
