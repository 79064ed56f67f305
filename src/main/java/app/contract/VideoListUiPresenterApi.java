/*
 * Argument-free calls for detaching, paging on, and refreshing the list.
 */
package app.contract;

/**
 * What the video analyses list screen asks of its presenter.
 */
public interface VideoListUiPresenterApi {
    void onDetach();

    void loadNextPage();

    void refreshView();
}
