/*
 * Sits between the list fragment and a model: user requests go to the model's refresh and
 * loadMore, and model results come back through setVideos, showError and showEmpty. Each result is
 * posted with runOnUi before it reaches the fragment.
 */
package app.analytics2;

import presenter.BasePresenter;

import app.model.Profile;

import app.contract.VideoListFragmentView;
import app.contract.VideoListModel;
import app.contract.VideoListUiPresenterApi;
import app.contract.VideoListUiView;

import java.util.ArrayList;

public class AnalVideoListUiPresenter extends BasePresenter<VideoListFragmentView, Object, VideoListModel> implements VideoListUiPresenterApi, VideoListUiView {

    @Override
    public void onDetach() {
        // nothing
    }

    @Override
    public void setVideos(ArrayList<Profile> items, boolean more, boolean empty) {
        // Argument order changes here, since updateList takes empty before more.
        runOnUi(() -> updateList(empty, more, items));
    }

    @Override
    public void loadNextPage() {
        getComponent().loadMore();
    }

    @Override
    public void refreshView() {
        getComponent().refresh();
    }

    @Override
    public void showError(int messageRes) {
        runOnUi(() -> showErrorRes(messageRes));
    }

    @Override
    public void showEmpty() {
        runOnUi(this::showEmptyState);
    }

    private void showEmptyState() {
        getView().showEmpty();
    }

    private void showErrorRes(int messageRes) {
        getView().showError(messageRes);
    }

    private void updateList(boolean empty, boolean more, ArrayList<Profile> items) {
        // empty is handed on as the loading flag before the items arrive; more true appends a
        // further page, otherwise the batch goes to replaceVideos.
        getView().setLoading(empty);
        if (more) {
            getView().appendVideos(items);
        } else {
            getView().replaceVideos(items);
        }
    }
}
