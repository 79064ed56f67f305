/*
 * Callback for a click on a list item, identified by its id string.
 */
package contract;

public interface AnalysisClickListener {
    void onItemClicked(String id);
}
