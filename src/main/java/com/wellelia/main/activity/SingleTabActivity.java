/*
 * Shows one home tab on its own screen, chosen by the "tabIndex" extra. The tab fragment comes
 * from HomeRouterActivity.createTabFragment under the tag "SingleTabFragment" plus the index. The
 * title comes from the matching branding tab, and the toolbar menu shows only the actions that tab
 * supports. Menu actions look the fragment up again by the same tag, so fragmentTag must stay
 * consistent between adding and lookup.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.wellelia.roboforex.R;

import presenter.PresenterWindowFragment;

import ui.LocaleWatchActivity;

import app.util.PrefsHelper;
import app.util.AppUtils;

import app.model.ChartNode;

import signals.SignalsListFragment;

import app.ui.multipage.MultiPageScreenFragment;

import app.core.BrandingLoader;

public class SingleTabActivity extends LocaleWatchActivity {

   /**
    * Left at 0 when the extra is absent, so the screen then shows tab 0.
    */
   private int tabIndex;
   private MenuItem settingsMenuItem, updateMenuItem, changeViewMenuItem;

   private String fragmentTag(int index) {
      return "SingleTabFragment" + index;
   }

   private void readTabIndex() {
      Bundle args = getIntent().getExtras();

      if (args != null && args.containsKey("tabIndex")) {
         tabIndex = args.getInt("tabIndex");
      }
   }

   private String titleForTab(int tabIndex) {
      final var config = BrandingLoader.getBrandingConfig();
      final ChartNode[] tabs = config.getTabs();

      String title = null;
      // The first node whose id equals tabIndex wins and later matches are ignored; with no match,
      // appTitle is used. The comparison is against node ids, not array positions.
      for (ChartNode node : tabs) {
         if (title == null && node.getId() == tabIndex) {
            title = getString(node.getTitleRes());
         }
      }
      if (title == null) title = getString(R.string.appTitle);

      return title;
   }

   private void showTabFragment() {
      Fragment fragment = HomeRouterActivity.createTabFragment(this, fragmentTag(tabIndex), tabIndex);
      // The fragment is added only when it is not attached yet; if it is null, nothing is shown.
      if (fragment != null && !fragment.isAdded()) {
         getSupportFragmentManager()
               .beginTransaction()
               .add(R.id.contentView, fragment, fragmentTag(tabIndex))
               .commit();
      }

      // onVisible and onResumed are invoked directly right after the commit is queued, whether or
      // not the fragment was just added.
      if (fragment instanceof PresenterWindowFragment) {
         final PresenterWindowFragment pwf = (PresenterWindowFragment) fragment;
         pwf.onVisible();
         pwf.onResumed();
      }
   }

   private void setupToolbar() {
      Toolbar toolbar = findViewById(R.id.singleTabToolbar);
      setSupportActionBar(toolbar);

      if (getSupportActionBar() != null) {
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);
         // readTabIndex must run before this, or the title is looked up for tab 0.
         getSupportActionBar().setTitle(titleForTab(tabIndex));
      }
   }

   private void updateMenuVisibility(int tabIndex) {
      // -1 hides all three items. Otherwise each item is visible only for its listed tabs; for
      // example tab 4 shows update and change view but not settings, and tab 14 shows only update.
      if (tabIndex == -1) {
         if (settingsMenuItem != null) {
            settingsMenuItem.setVisible(false);
         }
         if (updateMenuItem != null) {
            updateMenuItem.setVisible(false);
         }
         if (changeViewMenuItem != null) {
            changeViewMenuItem.setVisible(false);
         }
      } else {
         if (settingsMenuItem != null) {
            settingsMenuItem.setVisible(AppUtils.arrayContains(tabIndex, new int[]{0, 1, 2, 3, 6, 8, 9, 10}));
         }
         if (updateMenuItem != null) {
            updateMenuItem.setVisible(AppUtils.arrayContains(tabIndex, new int[]{4, 14}));
         }
         if (changeViewMenuItem != null) {
            changeViewMenuItem.setVisible(AppUtils.arrayContains(tabIndex, new int[]{4}));
         }
      }
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setTheme(R.style.AppTheme);
      setContentView(R.layout.activity_single_tab);

      readTabIndex();
      setupToolbar();
      showTabFragment();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.menu_home_view, menu);

      settingsMenuItem = menu.findItem(R.id.menu_settings);
      updateMenuItem = menu.findItem(R.id.menu_update);
      changeViewMenuItem = menu.findItem(R.id.menu_change_view);
      if (changeViewMenuItem != null) {
         // The icon reflects the saved classic-view flag: classic shows ic_toolbar_change_view,
         // otherwise the list icon.
         final boolean classic = PrefsHelper.getBoolean("SIGNALS_CLASSIC_VIEW", false);
         changeViewMenuItem.setIcon(classic ?
               R.drawable.ic_toolbar_change_view
               : R.drawable.ic_toolbar_change_view_list
         );
      }

      // Menu items exist only from here on, so visibility can't be applied earlier in onCreate.
      updateMenuVisibility(tabIndex);

      return true;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Maps the tab to a settings target number for openSettings; for example tab 6 passes 5 and
      // tab 10 passes 8. Tabs with no case here, such as 4, open nothing from the settings item.
      switch (tabIndex) {
         case 0:
            if (item.getItemId() == R.id.menu_settings) {
               openSettings(1);
            }
            break;

         case 1:
            if (item.getItemId() == R.id.menu_settings) {
               openSettings(2);
            }
            break;

         case 2:
            if (item.getItemId() == R.id.menu_settings) {
               openSettings(3);
            }
            break;

         case 3:
            if (item.getItemId() == R.id.menu_settings) {
               openSettings(4);
            }
            break;

         case 6:
            if (item.getItemId() == R.id.menu_settings) {
               openSettings(5);
            }
            break;

         case 8:
            if (item.getItemId() == R.id.menu_settings) {
               openSettings(6);
            }
            break;

         case 9:
            if (item.getItemId() == R.id.menu_settings) {
               openSettings(7);
            }
            break;

         case 10:
            if (item.getItemId() == R.id.menu_settings) {
               openSettings(8);
            }
            break;

         default:
            break;
      }

      if (item.getItemId() == android.R.id.home) {
         // Handling falls through: home finishes, but the item still goes on to the checks below
         // and the superclass.
         finish();
      }

      if (item.getItemId() == R.id.menu_update) {
         // Both branches below call onDestroyHook on the tab fragment; other fragment types are
         // ignored.
         PresenterWindowFragment presenter =
               (PresenterWindowFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag(tabIndex));
         if (presenter instanceof SignalsListFragment) {
            if (presenter != null) {
               presenter.onDestroyHook();
            }
         }
         if (presenter instanceof MultiPageScreenFragment) {
            if (presenter != null) {
               presenter.onDestroyHook();
            }
         }

      }

      if (item.getItemId() == R.id.menu_change_view) {
         if (changeViewMenuItem != null) {
            // The change-view toggle applies only to a signals list fragment found under this
            // tab's tag.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag(tabIndex));
            if (fragment instanceof SignalsListFragment) {
               if (fragment != null && fragment.isVisible()) {
                  final boolean classic = PrefsHelper.getBoolean("SIGNALS_CLASSIC_VIEW",
                        false);
                  // The preference and icon change only when setClassicViewEnabled returns true,
                  // which keeps them in step with the fragment. The toggle also requires
                  // fragment.isVisible().
                  if (((SignalsListFragment) fragment).setClassicViewEnabled(!classic)) {
                     changeViewMenuItem.setIcon(!classic ?
                           R.drawable.ic_toolbar_change_view
                           : R.drawable.ic_toolbar_change_view_list
                     );
                     PrefsHelper.putBoolean("SIGNALS_CLASSIC_VIEW", !classic);
                  }

               }
            }
         }
      }

      // Every path, including handled ones, returns the superclass result.
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onResume() {
      super.onResume();
   }
}
