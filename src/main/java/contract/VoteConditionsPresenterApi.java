/*
 * Two void presenter commands, start and refresh, with no arguments.
 */
package contract;

public interface VoteConditionsPresenterApi {
    void start();

    void refresh();
}
