/*
 * Both calls take no arguments; results go back through VideoListUiView.
 */
package app.contract;

/**
 * The video analyses loader: fetches page 1 again, or the next page.
 */
public interface VideoListModel {
    void refresh();

    void loadMore();
}
