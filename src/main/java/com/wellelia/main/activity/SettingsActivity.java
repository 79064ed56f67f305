/*
 * Hosts a stack of settings screens inside contentBox and picks which one to show from an integer
 * target. Each screen is looked up by its tag and created only when missing, then replaced into
 * the container and pushed onto the "setting" back stack. Back navigation pops to the previous
 * screen and closes the activity once only the first one is left. The main screen gets this
 * activity as its navigation listener, which lets its choices come back through accept.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.wellelia.roboforex.R;

import app.callback.IntCallback;
import app.settings.AnalyticsSettingsFragment;
import app.settings.MainSettingsFragment;
import app.settings.CalendarSettingsFragment;
import app.settings.CurrencyFilterSettingsFragment;
import app.settings.DividendDateSettingsFragment;
import app.settings.NotificationSettingsFragment;
import app.settings.FundamentalSettingsFragment;
import app.settings.TechnicalAnalysisSettingsFragment;
import app.settings.HolidaysSettingsFragment;
import app.settings.VideoAnalyticsSettingsFragment;
import app.servers.MetaTraderServersFragment;
import app.servers.ServerListLoader;
import app.servers.ServerSelectionPresenter;

import presenter.BasePresenter;
import presenter.ValueHolder;

import ui.LocaleWatchActivity;

/**
 * Hosts the settings screens. The target comes from the "target" extra or from
 * IntCallback.accept.
 */
public class SettingsActivity extends LocaleWatchActivity implements IntCallback {

   /**
    * 0 selects the main screen; 1 to 9 select the individual settings fragments and 10 the server
    * list. Values outside 0 to 10 fall to the main screen via default.
    */
   private int targetTab;

   private void goBack() {
      // Every screen, including the first, is committed with addToBackStack, so a count of 1 means
      // only the first screen is showing and the activity finishes instead of popping it. Example:
      // main then calendar gives 2 entries, so back pops to main; back again finishes.
      if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
         getSupportFragmentManager().popBackStack();
      } else {
         finish();
      }
   }

   private void readTargetFromIntent() {
      Bundle args = getIntent().getExtras();

      // A missing bundle or a missing "target" key both give 0, the main screen.
      if (args == null || !args.containsKey("target")) {
         targetTab = 0;
      } else {
         targetTab = args.getInt("target");
      }
   }

   private void showSettingsFragment(int targetTab) {
      androidx.preference.PreferenceFragmentCompat fragment;

      switch (targetTab) {
         case 0:
         // default shares this branch, so unknown targets show the main screen.
         default:
            fragment = (MainSettingsFragment) getSupportFragmentManager().findFragmentByTag("HomeSettingsFragment");
            // The cast above relies on each tag being used for only one fragment type.
            if (fragment == null) {
               fragment = new MainSettingsFragment();
               addFragment(fragment, "HomeSettingsFragment");
            }
            ((MainSettingsFragment) fragment).setNavigationListener(this);
            break;
         case 1:
            fragment = (AnalyticsSettingsFragment) getSupportFragmentManager().findFragmentByTag("AllAnalSettingsFragment");
            if (fragment == null) {
               fragment = new AnalyticsSettingsFragment();
               addFragment(fragment, "AllAnalSettingsFragment");
            }
            break;
         case 2:
            fragment = (TechnicalAnalysisSettingsFragment) getSupportFragmentManager().findFragmentByTag("TechAnalSettingsFragment");
            if (fragment == null) {
               fragment = new TechnicalAnalysisSettingsFragment();
               addFragment(fragment, "TechAnalSettingsFragment");
            }
            break;
         case 3:
            fragment = (FundamentalSettingsFragment) getSupportFragmentManager().findFragmentByTag("FundAnalSettingsFragment");
            if (fragment == null) {
               fragment = new FundamentalSettingsFragment();
               addFragment(fragment, "FundAnalSettingsFragment");
            }
            break;
         case 4:
            fragment = (VideoAnalyticsSettingsFragment) getSupportFragmentManager().findFragmentByTag("VideoAnalSettingsFragment");
            if (fragment == null) {
               fragment = new VideoAnalyticsSettingsFragment();
               addFragment(fragment, "VideoAnalSettingsFragment");
            }
            break;
         case 5:
            fragment = (CalendarSettingsFragment) getSupportFragmentManager().findFragmentByTag("CalendarSettingsFragment");
            if (fragment == null) {
               fragment = new CalendarSettingsFragment();
               addFragment(fragment, "CalendarSettingsFragment");
            }
            break;
         case 6:
            fragment = (HolidaysSettingsFragment) getSupportFragmentManager().findFragmentByTag("HolidaysSettingsFragment");
            if (fragment == null) {
               fragment = new HolidaysSettingsFragment();
               addFragment(fragment, "HolidaysSettingsFragment");
            }
            break;
         case 7:
            fragment = (CurrencyFilterSettingsFragment) getSupportFragmentManager().findFragmentByTag("ConverterSettingsFragment");
            if (fragment == null) {
               fragment = new CurrencyFilterSettingsFragment();
               addFragment(fragment, "ConverterSettingsFragment");
            }
            break;
         case 8:
            fragment = (DividendDateSettingsFragment) getSupportFragmentManager().findFragmentByTag("DividendsSettingsFragment");
            if (fragment == null) {
               fragment = new DividendDateSettingsFragment();
               addFragment(fragment, "DividendsSettingsFragment");
            }
            break;
         case 9:
            fragment = (NotificationSettingsFragment) getSupportFragmentManager().findFragmentByTag("NotificationsSettingsFragment");
            if (fragment == null) {
               fragment = new NotificationSettingsFragment();
               addFragment(fragment, "NotificationsSettingsFragment");
            }
            break;
         case 10:
            MetaTraderServersFragment msf;
            // The server screen is not a preference fragment, so it is wired by hand instead of
            // through addFragment.
            if (getSupportFragmentManager().findFragmentByTag("MetaTraderServerFragment") != null) {
               msf = (MetaTraderServersFragment) getSupportFragmentManager().findFragmentByTag("MetaTraderServerFragment");
            } else {
               msf = new MetaTraderServersFragment();
            }

            // A fragment without a presenter, whether new or restored, gets a fresh presenter and
            // loader linked both ways: the presenter knows the view and the loader, and the loader
            // holds the presenter. The activity's extras are passed along as launch options.
            if (msf != null && !msf.hasPresenter()) {
               ServerSelectionPresenter presenter = new ServerSelectionPresenter();
               ServerListLoader holder = new ServerListLoader();
               presenter.setView(msf);
               presenter.setComponent(holder);
               holder.setValue(presenter);
               msf.setPresenter(presenter);
               if (getIntent().getExtras() != null) {
                  msf.setLaunchOptions(getIntent().getExtras());
               }
            }

            if (msf != null && msf.hasPresenter()) {
               // A server screen that is already added is left as is, and no transaction is
               // committed.
               if (!msf.isAdded()) {
                  FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                  // Slide animations are used only when some screen is already on the back stack,
                  // so the very first screen appears without a transition.
                  if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                     transaction.setCustomAnimations(
                           R.anim.slide_in,
                           R.anim.slide_out,
                           R.anim.back_slide_in,
                           R.anim.back_slide_out
                     );
                  }
                  transaction.replace(R.id.contentBox, msf, "MetaTraderServerFragment");
                  transaction.addToBackStack("setting");
                  transaction.commit();
               }
            }
            break;
      }
   }

   private void setupToolbar() {
      final Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      if (getSupportActionBar() != null) {
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setDisplayShowHomeEnabled(true);
      }
   }

   private void showInitialFragment() {
      showSettingsFragment(targetTab);
   }

   @Override
   public void accept(int value) {
      showSettingsFragment(value);
   }

   @Override
   public void onBackPressed() {
      goBack();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The theme is set before setContentView so the layout inflates with SettingsTheme.
      setTheme(R.style.SettingsTheme);
      setContentView(R.layout.activity_settings_layout);
      setupToolbar();
      // The target must be read before showInitialFragment uses targetTab.
      readTargetFromIntent();
      showInitialFragment();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         goBack();
         // Returning true keeps the up event from reaching the superclass after goBack has handled
         // it.
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onResume() {
      super.onResume();
   }

   /**
    * Skipped when fragment.isAdded() returns true. Otherwise it uses the same animation rule and
    * back-stack name as the server branch above.
    */
   public void addFragment(androidx.preference.PreferenceFragmentCompat fragment, String tag) {
      if (!fragment.isAdded()) {
         // replace removes whatever screen is in contentBox, and the back stack entry lets a pop
         // restore it.
         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            transaction.setCustomAnimations(
                  R.anim.slide_in,
                  R.anim.slide_out,
                  R.anim.back_slide_in,
                  R.anim.back_slide_out
            );
         }
         transaction.replace(R.id.contentBox, fragment, tag);
         transaction.addToBackStack("setting");
         transaction.commit();
      }
   }
}
