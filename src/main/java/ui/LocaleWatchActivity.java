/*
 * Activity base that notices when the system language or time zone offset drifts from the app's
 * own preferences and asks the user, one dialog at a time, whether to adopt each change. When
 * checkOnResume is set, onResume detects changes off the main thread, waits one second, then shows
 * dialogs from a list of change codes that each dialog's dismissal reschedules. The last seen
 * system values survive recreation through the saved-state bundle. Delayed work lives in one
 * CompositeDisposable, which onDestroy clears after cancelling open dialogs. The class also offers
 * a one-dialog showDialog, a press-back-twice exit helper and toolbar and status-bar setup.
 */
package ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import com.wellelia.main.activity.SettingsActivity;
import com.wellelia.roboforex.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.callback.ActionPairCallback;
import app.core.ChangeTracker;
import app.core.LanguagePrefs;
import app.core.TimezonePrefs;
import app.util.AppUtils;
import app.util.DialogFactory;
import app.util.LogUtil;
import app.util.NotificationTopics;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint("Registered")
public class LocaleWatchActivity extends AppCompatActivity {

    /**
     * Off by default; only an activity that calls setCheckOnResume(true) gets change detection.
     */
    private boolean checkOnResume;
    /**
     * The system values seen last; comparing them with the current ones reveals a change.
     */
    private String lastLanguage;
    private String lastTimeZone;

    private CompositeDisposable disposables;

    /**
     * Set by the first back press and reset to false two seconds later.
     */
    private boolean backPressedOnce;

    /**
     * The dialog from the latest showDialog call; cancelled in onDestroy if it is still showing.
     */
    private Dialog currentDialog;

    public LocaleWatchActivity() {
        // Captured at construction; onCreate may replace them with saved values.
        lastLanguage = AppUtils.getLanguageCode();
        lastTimeZone = AppUtils.getTimeZoneOffsetMinutes();
        backPressedOnce = false;
        checkOnResume = false;
    }

    private Observable<List<Integer>> observeChanges() {
        // Each subscription runs collectChanges afresh, so every resume compares against the
        // stored values.
        return Observable.create(this::collectChanges);
    }

    private void scheduleCheck(List<Integer> types, int delayMs) {
        // A null or empty list schedules nothing, which ends the dialog chain once every entry has
        // been shown.
        if (types != null && types.size() > 0) {
            // Waits on an io thread and shows the dialog on the main thread. The subscription sits
            // in the bag so that clearDisposables drops it.
            getDisposables().add((Single.just(true).delay(delayMs, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())).observeOn(AndroidSchedulers.mainThread()).subscribe(v -> showChangeDialog(types, v)));
        }
    }

    // Emits the detected changes: 0 for the system language, 1 for the time zone.
    private void collectChanges(ObservableEmitter<List<Integer>> emitter) {
        List<Integer> types = new ArrayList<Integer>();
        // The stored value is updated whenever the system value moves, even when no entry is
        // added, so each change is reported once. Example: the system language goes from en to de;
        // if the app preference is still en, entry 0 is added, but if it is already de, nothing
        // is.
        if (!AppUtils.getLanguageCode().equals(lastLanguage)) {
            lastLanguage = AppUtils.getLanguageCode();
            if (!LanguagePrefs.getLanguage().equals(lastLanguage)) {
                types.add(0);
            }
        }
        // Checked after the language, so when both changed the list is [0, 1].
        if (!AppUtils.getTimeZoneOffsetMinutes().equals(lastTimeZone)) {
            lastTimeZone = AppUtils.getTimeZoneOffsetMinutes();
            if (!TimezonePrefs.getTimezone().equals(lastTimeZone)) {
                types.add(1);
            }
        }
        // An empty result emits nothing, but the stream still completes.
        if (types.size() > 0) {
            emitter.onNext(types);
        }
        emitter.onComplete();
    }

    /**
     * Both retries wait 250 ms between successive dialogs, shorter than the one-second delay
     * before the first.
     */
    private void retryLanguageCheck(List<Integer> types) {
        scheduleCheck(types, 250);
    }

    private void retryTimeCheck(List<Integer> types) {
        scheduleCheck(types, 250);
    }

    private void showChangeDialog(List<Integer> types, Boolean value) {
        // Any head value other than 1 is treated as a language change. The head is removed before
        // the dialog is built, so the runnable passed last reschedules only the rest. With [0, 1],
        // the language dialog shows first, then the time zone dialog 250 ms after it closes, and
        // the chain stops on the empty list.
        if (types.get(0) == 1) {
            types.remove(0);
            showDialog(DialogFactory.createMessageDialogWithDismiss(this, null, getString(R.string.system_time_has_been_changed),
                    new ActionPairCallback() {
                        @Override
                        public void onPositive() {
                            // Adopts the system time zone, then calls ChangeTracker.incrementAll
                            // and the onLocaleChanged hook.
                            TimezonePrefs.refreshTimezone();
                            ChangeTracker.getInstance().incrementAll();
                            onLocaleChanged();
                        }

                        @Override
                        public void onNegative() {
                        }
                    }, () -> retryTimeCheck(types))
            );
        } else {
            types.remove(0);
            showDialog(DialogFactory.createMessageDialogWithDismiss(this, null, getString(R.string.system_language_has_been_changed),
                    new ActionPairCallback() {
                        @Override
                        public void onPositive() {
                            // Order matters here: getLanguage is read before refreshLanguage for
                            // the unsubscribe and after it for the subscribe.
                            NotificationTopics.unsubscribeEnabled(LanguagePrefs.getLanguage());
                            LanguagePrefs.refreshLanguage();
                            NotificationTopics.subscribeEnabled(LanguagePrefs.getLanguage());
                            ChangeTracker.getInstance().incrementAll();
                            onLocaleChanged();
                        }

                        @Override
                        public void onNegative() {
                        }
                    }, () -> retryLanguageCheck(types))
            );
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the values from before recreation keeps a change made in the meantime
        // detectable; the constructor's fresh snapshot would already match it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("_languageChangeListener")) {
                lastLanguage = savedInstanceState.getString("_languageChangeListener");
            }
            if (savedInstanceState.containsKey("_timezoneChangeListener")) {
                lastTimeZone = savedInstanceState.getString("_timezoneChangeListener");
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        // Cancels the dialog DialogFactory tracks as well as this activity's own one.
        if (DialogFactory.getCurrentDialog() != null && DialogFactory.getCurrentDialog().isShowing()) {
            DialogFactory.getCurrentDialog().cancel();
        }

        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
        }

        // Clearing stops pending delayed dialogs and the back-press reset from running after
        // destruction.
        clearDisposables();
    }

    private void scheduleDelayedCheck(List<Integer> types) {
        // The first dialog appears one second after detection.
        scheduleCheck(types, 1000);
    }

    protected void onResume() {
        super.onResume();

        if (checkOnResume) {
            // Runs on every resume while checking is enabled; errors are only logged.
            getDisposables().add((observeChanges().subscribeOn(Schedulers.io())).observeOn(AndroidSchedulers.mainThread()).subscribe(this::scheduleDelayedCheck, LogUtil::logException));
        }
    }

    /**
     * Subscriber for the delayed reset in handleBackPress.
     */
    private void setBackPressedOnce(Boolean v) {
        backPressedOnce = v;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read in onCreate.
        outState.putString("_languageChangeListener", lastLanguage);
        outState.putString("_timezoneChangeListener", lastTimeZone);
    }

    // Hook for subclasses, called after a confirmed language or time zone change.
    public void onLocaleChanged() {
    }

    /**
     * Clears the bag; it stays usable afterwards.
     */
    public void clearDisposables() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.clear();
        }
    }

    public void setCheckOnResume(boolean v) {
        checkOnResume = v;
    }

    public CompositeDisposable getDisposables() {
        // Created on first use and reused afterwards, since clearDisposables only clears it.
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    public void configureToolbar(int toolbarId) {
        // Applies only when this activity is the root of its task; a missing toolbar is ignored.
        if (isTaskRoot()) {
            Toolbar toolbar = findViewById(toolbarId);
            if (toolbar != null)
                toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_close));
        }
    }

    protected void openSettings(int target) {
        Intent i = new Intent(this, SettingsActivity.class);
        // The target value travels to SettingsActivity as the target extra.
        i.putExtra("target", target);
        startActivity(i);
    }

    public void applyStatusBarColor(int color) {
        // Below API 21 nothing changes. The translucent flag is cleared and system bar backgrounds
        // are enabled because setStatusBarColor takes effect only in that state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(color);
            }
        }
    }
    
    public Dialog showDialog(Dialog dialog)
    {
      // Same single-dialog logic as in the fragments: null returns null, a failed dismiss is
      // logged, and a failed show returns null.
      if (dialog == null) {
        return null;
      }

      try
      {
        if (currentDialog != null)
        {
          currentDialog.dismiss();
          currentDialog = null;
        }
      }
      catch (Exception err)
      {
        LogUtil.logException(err);
      }

      try
      {
        currentDialog = dialog;

        if (currentDialog.getWindow() != null) {
          currentDialog.getWindow().setWindowAnimations(R.style.PopupAnimation);
        }

        currentDialog.setCanceledOnTouchOutside(true);
        currentDialog.show();
        return currentDialog;
      }
      catch (Exception err)
      {
        LogUtil.logException(err);
      }

      return null;
    }

    public void handleBackPress()
    {
      // A second press within two seconds of the first leaves through super.onBackPressed. Presses
      // at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s show the toast twice.
      if (backPressedOnce) {
        super.onBackPressed();
      } else {
        backPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.click_back_again_to_exit), Toast.LENGTH_SHORT).show();

        // Resets the flag after 2000 ms; held in the bag, so clearDisposables also cancels the
        // reset.
        getDisposables().add(Single.just(false)
                .delay(2000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((v) -> setBackPressedOnce(v), LogUtil::logException));
      }
    }
}
