/*
 * Connects ServersView and ServersInteractor: reload() asks the interactor to load servers, and
 * the interactor answers through the ServersInteractorOutput callbacks. Each callback hands its
 * view update to runOnUi instead of calling the view directly, and start() does nothing, so data
 * arrives only after reload().
 */
package app.servers;

import presenter.BasePresenter;

import app.contract.ServersInteractor;
import app.contract.ServersInteractorOutput;
import app.contract.ServersPresenter;
import app.contract.ServersView;
import app.model.NewsItem;

import java.util.List;

public class ServerSelectionPresenter extends BasePresenter<ServersView, Object, ServersInteractor> implements ServersPresenter, ServersInteractorOutput {


    private void showErrorMessage(int msgRes) {
        getView().showError(msgRes);
    }

    private void showServers(List<NewsItem> servers) {
        getView().showServers(servers);
    }

    private void showEmptyState() {
        getView().showEmpty();
    }

    @Override
    public void start() {
    }

    @Override
    public void onServersEmpty() {
        runOnUi(this::showEmptyState);
    }

    @Override
    public void reload() {
        getComponent().loadServers();
    }

    @Override
    public void onServersError(int msg) {
        // msg is a string resource id, passed on to showError, which sets it as the error title.
        runOnUi(() -> showErrorMessage(msg));
    }


    @Override
    public void onServersLoaded(List<NewsItem> servers) {
        runOnUi(() -> showServers(servers));
    }




}
