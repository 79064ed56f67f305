/*
 * Servers come as a List of NewsItem; errors as an int string resource.
 */
package app.contract;

import app.model.NewsItem;

import java.util.List;

/**
 * The MetaTrader server list as its presenter drives it.
 */
public interface ServersView {
    void showError(int msgRes);

    void showEmpty();

    void showServers(List<NewsItem> list);
}
