package app.callback;

import java.util.Map;

import app.model.ChartNode;
import app.model.SymbolInfo;
import app.model.SymbolsResponse;

/**
 * The brand's configuration that BrandingConfig supplies: links, tabs, analytics name,
 * translations and settings groups.
 */
public interface RateDataSource {
    SymbolInfo[] getLinks();
    ChartNode[] getTabs();
    String getAnalyticsName();
    Map<String, Map<String, String>> getTranslations();
    SymbolsResponse[] getSettingsGroups();
}
