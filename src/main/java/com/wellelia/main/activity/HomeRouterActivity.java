/*
 * Routes the home screen between tab fragments. The bottom bar reports a slot through onSelected,
 * the slot is mapped to a tab id from the branding config, and createTabFragment either finds that
 * tab's fragment by its tag or builds one through newTabFragment and wire. showFragment never
 * removes what it has added; it only hides and shows, so each tab keeps its state while the
 * activity lives. tabIndex is the shared state that the toolbar items, the settings target and the
 * update action read, and onSelected sets it before any of them is refreshed.
 */
package com.wellelia.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellelia.main.code.views.CHBottomNavigationView;
import com.wellelia.roboforex.R;

import app.analytics.AnalListFragment;
import app.analytics.AnalListLoader;
import app.analytics.AnalListPresenter;
import app.analytics2.AnalVideoListFragment;
import app.analytics2.AnalVideoListLoader;
import app.analytics2.AnalVideoListUiPresenter;
import app.brivevia.BriveViaListFragment;
import app.brivevia.BriveViaListModel;
import app.brivevia.BriveViaListPresenter;
import app.calendar.CalendarDatePresenter;
import app.calendar.CalendarListFragment;
import app.calendar.CalendarListPresenter;
import app.interest.InterestListFragment;
import app.interest.InterestListMainPresenter;
import app.interest.InterestListLoader;
import app.screens.FavoritesListFragment;
import app.screens.FavoritesListPresenter;
import app.screens.FavoritesLoader;
import app.strategies.StrategiesListFragment;
import app.strategies.StrategiesListLoader;
import app.strategies.StrategiesListPresenter;
import converter.ConverterFragment;
import converter.ConverterPresenter;
import converter.CurrencyListLoader;
import cylatec.CylaTecFetcher;
import cylatec.CylaTecListFragment;
import cylatec.CylaTecPresenter;
import holidays.HolidaysListFragment;
import holidays.HolidaysLoader;
import holidays.HolidaysMonthPresenter;
import presenter.BasePresenter;
import presenter.ValueHolder;
import app.callback.IndexCallback;
import app.core.BrandingLoader;
import app.core.LocalizedStrings;
import app.core.NavItems;
import app.menu.MenuFragment;
import app.menu.MenuPresenter;
import app.menu.contract.MenuView;
import app.model.ChartGroup;
import app.model.ChartNode;
import app.model.SymbolInfo;
import app.ui.multipage.BottomNavigationPresenter;
import app.ui.multipage.MultiPageScreenFragment;
import app.util.AppUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import presenter.PresenterWindowFragment;
import signals.SignalsListFragment;
import signals.SignalsListLoader;
import signals.SignalsRelayPresenter;
import app.market.MarketListFragment;
import app.market.MarketListLoader;
import app.market.MarketListPresenter;
import ui.LocaleWatchActivity;

/**
 * Home screen: the first three tabs of the branding config in the bottom bar, plus "More"
 * (MenuFragment), whose rows open the other tabs in SingleTabActivity, the settings and About.
 */
public class HomeRouterActivity extends LocaleWatchActivity implements IndexCallback, MenuView {

   /**
    * Bar id of the More slot. newTabFragment maps it, and -1 as well, to the menu fragment.
    */
   private static final int MORE_ID = 999;
   /**
    * Differs from the HomeTabFragment tags, so the menu is never taken for a tab.
    */
   private static final String MENU_TAG = "HomeMenuFragment";

   /**
    * Tab ids that have settings, and the SettingsActivity target of each.
    */
   private static final int[] SETTINGS_TABS = {0, 1, 2, 3, 6, 8, 9, 10};
   /**
    * Matched to SETTINGS_TABS by position, so both arrays must keep the same length and order. Tab
    * 6 sits at index 4 of SETTINGS_TABS, so its target is 5.
    */
   private static final int[] SETTINGS_TARGETS = {1, 2, 3, 4, 5, 6, 7, 8};

   /**
    * Id of the tab shown; -1 while "More" is shown.
    */
   private int tabIndex = 0;
   /**
    * Null until the first showFragment, which then has nothing to hide.
    */
   private String currentTag;
   /**
    * Null until onCreateOptionsMenu runs. updateMenuVisibility checks only settingsMenuItem and
    * relies on all three being set together.
    */
   private MenuItem settingsMenuItem, updateMenuItem, changeViewMenuItem;

   /**
    * Tab 11 gives HomeTabFragment11. The same tag is used to add the fragment and to find it
    * again.
    */
   private static String tabTag(int tabId) {
      return "HomeTabFragment" + tabId;
   }

   /**
    * The fragment registered under the tag, else a new one for the tab id wired with its presenter
    * and loader, or null for an id without a fragment.
    */
   public static Fragment createTabFragment(FragmentActivity activity, String tag, int tabId) {
      // After recreation, the fragment manager may already hold a restored fragment under this
      // tag; reusing it keeps one fragment per tab.
      Fragment existing = activity.getSupportFragmentManager().findFragmentByTag(tag);
      return existing != null ? existing : newTabFragment(activity, tabId, null);
   }

   /**
    * The same lookup for a page inside a multi-page screen. children are passed to newTabFragment,
    * where only id 14 reads them.
    */
   public static Fragment getSubPageFragment(FragmentActivity activity, String tag, int id, ChartGroup parent, ChartNode[] children) {
      Fragment existing = activity.getSupportFragmentManager().findFragmentByTag(tag);
      return existing != null ? existing : newTabFragment(activity, id, children);
   }

   private static Fragment newTabFragment(FragmentActivity activity, int id, ChartNode[] children) {
      switch (id) {
         case 0:
         case 1:
         case 2: {
            AnalListFragment fragment = new AnalListFragment();
            fragment.setSelectedId(id);
            AnalListLoader loader = new AnalListLoader();
            // Ids 0 to 2 share one fragment and one loader class: 1 asks for technical, 2 for
            // fundamental and 0 for the empty type.
            loader.setType(id == 1 ? "technical" : id == 2 ? "fundamental" : "");
            return wire(fragment, new AnalListPresenter(), loader);
         }
         case 3:
            return wire(new AnalVideoListFragment(), new AnalVideoListUiPresenter(), new AnalVideoListLoader());
         case 4:
            return wire(new SignalsListFragment(), new SignalsRelayPresenter(), new SignalsListLoader());
         case 5:
            return wire(new MarketListFragment(), new MarketListPresenter(), new MarketListLoader());
         case 6:
            // The loader slot takes CalendarListPresenter here, so that class must extend
            // ValueHolder for the call to type-check.
            return wire(new CalendarListFragment(), new CalendarDatePresenter(), new CalendarListPresenter());
         case 7:
            return wire(new InterestListFragment(), new InterestListMainPresenter(), new InterestListLoader());
         case 8:
            return wire(new HolidaysListFragment(), new HolidaysMonthPresenter(), new HolidaysLoader());
         case 9:
            return wire(new ConverterFragment(), new ConverterPresenter(), new CurrencyListLoader());
         case 10:
            return wire(new BriveViaListFragment(), new BriveViaListPresenter(), new BriveViaListModel());
         case 11:
            return wire(new StrategiesListFragment(), new StrategiesListPresenter(), new StrategiesListLoader());
         case 12:
            return wire(new CylaTecListFragment(), new CylaTecPresenter(), new CylaTecFetcher());
         case 13:
            return wire(new FavoritesListFragment(), new FavoritesListPresenter(), new FavoritesLoader());
         case 14:
            // Id 14 has no loader. Its presenter is built from children, which is null when the
            // call comes through createTabFragment.
            return wire(new MultiPageScreenFragment(), new BottomNavigationPresenter(children), null);
         case MORE_ID:
         case -1: {
            // When the activity implements MenuView it becomes the presenter's model; otherwise
            // the menu presenter gets no model.
            MenuPresenter presenter = new MenuPresenter();
            if (activity instanceof MenuView)
               presenter.setModel((MenuView) activity);
            return wire(new MenuFragment(), presenter, null);
         }
         default:
            // For null, showFragment only hides the previous fragment and adds nothing, though
            // currentTag still moves to the new tag.
            return null;
      }
   }

   /**
    * Wiring: presenter.setView(fragment); presenter.setComponent(loader); loader.setValue(presenter);
    * fragment.setPresenter(presenter).
    */
   @SuppressWarnings({"unchecked", "rawtypes"})
   private static Fragment wire(PresenterWindowFragment fragment, BasePresenter presenter, ValueHolder loader) {
      // The link runs both ways: the presenter reaches the loader as its component, and the loader
      // reports back through its value. Without a loader the component stays unset.
      presenter.setView(fragment);
      if (loader != null) {
         presenter.setComponent(loader);
         loader.setValue(presenter);
      }
      fragment.setPresenter(presenter);
      return fragment;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_home_router);

      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      setCheckOnResume(true);

      CHBottomNavigationView bottomBar = findViewById(R.id.bottomNavigationView);
      // Bar taps come back to this activity through IndexCallback.
      bottomBar.setActions(this);

      // A tab id from a notification: a bottom tab is selected, any other opens on top of tab 0.
      int requested = getIntent().getIntExtra("tabIndex", 0);
      ChartNode[] tabs = BrandingLoader.getBrandingConfig().getTabs();
      int position = -1;
      // Only the three bar slots are searched. With tabs 0, 3 and 11 in front, requested 11 gives
      // position 2 and 7 gives -1.
      for (int i = 0; i < 3 && i < tabs.length; i++) {
         if (tabs[i].getId() == requested)
            position = i;
      }
      // A restored instance selects its saved slot instead of the intent's tab.
      if (savedInstanceState != null)
         bottomBar.setSelected(savedInstanceState.getInt("selectedTab", 0));
      else
         bottomBar.setSelected(position == -1 ? 0 : position);

      // Skipped on recreation, so the single-tab screen does not open again. If tab 0 is not in
      // the bar, an intent without the extra also opens it.
      if (savedInstanceState == null && position == -1)
         startActivity(new Intent(this, SingleTabActivity.class).putExtra("tabIndex", requested));
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      CHBottomNavigationView bottomBar = findViewById(R.id.bottomNavigationView);
      outState.putInt("selectedTab", bottomBar.getSelected());
   }

   @Override
   public void onSelected(int id) {
      Fragment fragment;
      String tag;
      // tabIndex -1 matches no id in SETTINGS_TABS, in the update list or for change view, so
      // updateMenuVisibility hides all three items while More is shown.
      if (id == MORE_ID) {
         tabIndex = -1;
         tag = MENU_TAG;
         fragment = createTabFragment(this, tag, MORE_ID);
         setTitle(getString(R.string.more));
      } else {
         // id is the bar slot, not the tab id. The node in that slot supplies the tab id used for
         // the tag, the fragment and the menu.
         ChartNode node = BrandingLoader.getBrandingConfig().getTabs()[id];
         tabIndex = node.getId();
         tag = tabTag(tabIndex);
         fragment = createTabFragment(this, tag, tabIndex);
         setTitle(getString(node.getTitleRes()));
      }
      showFragment(tag, fragment);
      updateMenuVisibility();
   }

   @Override
   public void onReselected(int id) {
      // Passes the repeated tap to the fragment shown now. StrategiesListFragment then scrolls to
      // the top, or refreshes when it is already there.
      Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
      if (fragment instanceof PresenterWindowFragment)
         ((PresenterWindowFragment) fragment).onPauseHook();
   }

   /**
    * Hides the fragment shown so far and shows the given one, adding it on first use.
    */
   private void showFragment(String tag, Fragment fragment) {
      FragmentManager fm = getSupportFragmentManager();
      // currentTag still names the old tab here; it changes only after the commit.
      Fragment previous = currentTag == null ? null : fm.findFragmentByTag(currentTag);
      FragmentTransaction transaction = fm.beginTransaction();
      // Showing the same fragment again skips the hide, so it is not hidden and shown in one
      // transaction.
      if (previous != null && previous != fragment) {
         transaction.hide(previous);
         if (previous instanceof PresenterWindowFragment)
            ((PresenterWindowFragment) previous).onInvisible();
      }
      if (fragment != null) {
         // Added under its tag on first use so later lookups find it; after that it is only shown.
         if (!fragment.isAdded())
            transaction.add(R.id.contentView, fragment, tag);
         else
            transaction.show(fragment);
      }
      // commit only schedules the transaction, so onVisible and onResumed below can run before the
      // fragment is added or shown.
      transaction.commit();
      currentTag = tag;

      if (fragment instanceof PresenterWindowFragment) {
         ((PresenterWindowFragment) fragment).onVisible();
         ((PresenterWindowFragment) fragment).onResumed();
      }
   }

   @Override
   public void onMenuItemClicked(ChartNode chartNode) {
      // Every menu row opens SingleTabActivity with the node's tab id, under the same tabIndex
      // extra that onCreate reads.
      startActivity(new Intent(this, SingleTabActivity.class).putExtra("tabIndex", chartNode.getId()));
   }

   @Override
   public void onSubMenuItemClicked(SymbolInfo symbolInfo) {
      // getOrder selects the action and getName holds its argument: a URI for 0, a URL for 1, a
      // store developer id for 3, and a key that resolves to a URL for 5.
      switch (symbolInfo.getOrder()) {
         case 0:
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(symbolInfo.getName())));
            break;
         case 1:
            AppUtils.openUrl(this, symbolInfo.getName());
            break;
         case NavItems.TYPE_SETTINGS:
            openSettings(0);
            break;
         case 3:
            // The store app URI is tried first. When no activity handles it, the web page with the
            // same id opens instead.
            try {
               startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=" + symbolInfo.getName())));
            } catch (ActivityNotFoundException e) {
               startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + symbolInfo.getName())));
            }
            break;
         case NavItems.TYPE_ABOUT:
            startActivity(new Intent(this, AboutActivity.class));
            break;
         case 5:
            // The lookup runs on the IO scheduler and the URL opens on the main thread. The
            // subscription is kept in getDisposables, and errors go to LogUtil, which drops them.
            getDisposables().add(LocalizedStrings.localize(symbolInfo.getName())
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(url -> AppUtils.openUrl(this, url), LogUtil::logException));
            break;
      }
   }

   @Override
   public void onBackPressed() {
      handleBackPress();
   }

   // A confirmed system language or time-zone change: the tabs load again under the new value. Their presenters
   // live only in this instance, so the screen is made anew without the fragments.
   @Override
   public void onLocaleChanged() {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      for (Fragment fragment : getSupportFragmentManager().getFragments())
         transaction.remove(fragment);
      // commitNow finishes the removal before recreate, so the new instance builds fresh fragments
      // through newTabFragment instead of restoring these.
      transaction.commitNow();
      recreate();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      getMenuInflater().inflate(R.menu.menu_home_view, menu);
      settingsMenuItem = menu.findItem(R.id.menu_settings);
      updateMenuItem = menu.findItem(R.id.menu_update);
      changeViewMenuItem = menu.findItem(R.id.menu_change_view);
      // The icon follows the same stored flag, false by default, that the change-view action
      // flips.
      changeViewMenuItem.setIcon(PrefsHelper.getBoolean("SIGNALS_CLASSIC_VIEW", false) ?
            R.drawable.ic_toolbar_change_view : R.drawable.ic_toolbar_change_view_list);
      updateMenuVisibility();
      return true;
   }

   private void updateMenuVisibility() {
      // onSelected can run before the menu exists; onCreateOptionsMenu calls this again once the
      // items are found.
      if (settingsMenuItem == null)
         return;
      settingsMenuItem.setVisible(AppUtils.arrayContains(tabIndex, SETTINGS_TABS));
      // Tabs 4 and 14 are the ones whose fragments the update action handles, and change view
      // applies to tab 4 only.
      updateMenuItem.setVisible(AppUtils.arrayContains(tabIndex, new int[]{4, 14}));
      changeViewMenuItem.setVisible(tabIndex == 4);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
      if (item.getItemId() == R.id.menu_settings) {
         // Opens the target at the matching position. For tabIndex -1 nothing matches, so nothing
         // opens.
         for (int i = 0; i < SETTINGS_TABS.length; i++) {
            if (SETTINGS_TABS[i] == tabIndex)
               openSettings(SETTINGS_TARGETS[i]);
         }
      } else if (item.getItemId() == R.id.menu_update) {
         if (fragment instanceof SignalsListFragment || fragment instanceof MultiPageScreenFragment)
            ((PresenterWindowFragment) fragment).onDestroyHook();
      } else if (item.getItemId() == R.id.menu_change_view) {
         if (fragment instanceof SignalsListFragment && fragment.isVisible()) {
            final boolean classic = PrefsHelper.getBoolean("SIGNALS_CLASSIC_VIEW", false);
            // The flag and the icon change only when the fragment accepts the switch by returning
            // true.
            if (((SignalsListFragment) fragment).setClassicViewEnabled(!classic)) {
               item.setIcon(!classic ? R.drawable.ic_toolbar_change_view : R.drawable.ic_toolbar_change_view_list);
               PrefsHelper.putBoolean("SIGNALS_CLASSIC_VIEW", !classic);
            }
         }
      }
      return super.onOptionsItemSelected(item);
   }
}
