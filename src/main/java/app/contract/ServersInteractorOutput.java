/*
 * Servers arrive as a List of NewsItem, the same type MetaTraderServersAdapter displays.
 */
package app.contract;

import app.model.NewsItem;

import java.util.List;

/**
 * One outcome per server load: empty, the servers, or an error string resource.
 */
public interface ServersInteractorOutput {
    void onServersEmpty();

    void onServersLoaded(List<NewsItem> servers);

    void onServersError(int msg);
}
