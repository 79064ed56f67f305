/*
 * Supplies branding data through RateDataSource: link entries, navigation tabs, a localized
 * analytics name and grouped settings entries. Tabs and settings groups are built on first request
 * and cached in fields, while the links array is rebuilt on each call. String lookups go through
 * MainApp.appContext, so they need MainApp.onCreate to have run first.
 */
package com.wellelia.main;

import com.wellelia.roboforex.R;

import app.callback.RateDataSource;
import app.core.NavigationItems;
import app.core.NavItems;
import app.model.ChartNode;
import app.model.SymbolInfo;
import app.model.SymbolsResponse;

import java.util.Map;

public class BrandingConfig implements RateDataSource {
   /**
    * Both caches stay null until their getter first runs; after that the same array instance is
    * returned each time.
    */
   private SymbolsResponse[] settingsGroups = null;
   private ChartNode[] tabs = null;

   @Override
   public SymbolInfo[] getLinks() {
      return new SymbolInfo[]{
            new SymbolInfo(MainApp.appContext.getString(R.string.art_of_anal), "https://www.analytics.example", 1, null),
            new SymbolInfo(MainApp.appContext.getString(R.string.services), "https://www.analytics.example/#services", 1, null),
            new SymbolInfo("Example Studio", "https://studio.example/", 1, null)
      };
   }

   @Override
   public ChartNode[] getTabs() {
      if (tabs != null) return tabs;

      return tabs = NavigationItems.getNavigationItems();
   }

   @Override
   public String getAnalyticsName() {
      return MainApp.appContext.getString(R.string.analytics_from);
   }

   @Override
   public SymbolsResponse[] getSettingsGroups() {
      if (settingsGroups != null) return settingsGroups;

      final var regItem = new SymbolInfo("register_ch_web_link", "https://analytics.example", 1, "ic_nav_user");
      final var webGroup = new SymbolInfo[]{regItem};

      settingsGroups = new SymbolsResponse[]{
            new SymbolsResponse(R.string.web, webGroup),
            new SymbolsResponse(R.string.settings, NavItems.getNavItems())
      };
      return settingsGroups;
   }

   @Override
   public Map<String, Map<String, String>> getTranslations() {
      // Callers receive null here, not an empty map.
      return null;
   }
}
