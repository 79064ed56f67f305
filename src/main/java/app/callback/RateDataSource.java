package app.callback;

import java.util.Map;

import app.model.ChartNode;
import app.model.SymbolInfo;
import app.model.SymbolsResponse;

/**
 * Read-only rate data: arrays, a key and a nested map.
 */
public interface RateDataSource {
    SymbolInfo[] getLinks();
    ChartNode[] getTabs();
    String getAnalyticsName();
    Map<String, Map<String, String>> getTranslations();
    SymbolsResponse[] getSettingsGroups();
}
