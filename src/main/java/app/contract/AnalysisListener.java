/*
 * Taps pass only the analysis id string; the other two calls take no arguments.
 */
package app.contract;

/**
 * What the analyses adapter reports to its list screen.
 */
public interface AnalysisListener {
    void onItemClicked(String id);

    void clearItemDecorations();

    void attachScrollIfIdle();
}
