/*
 * Fragment base that forwards its lifecycle to a BasePresenter presenter and takes on window
 * duties. Outside callers set its visible and resumed flags through onVisible, onResumed and
 * onInvisible, and it fires the presenter's lazy-init hook once both are set. It captures the
 * window's status and navigation bar colors once and can write them back later. Those colors and
 * an optional back animation survive recreation through onSaveInstanceState and restoreState. It
 * holds one dialog at a time and cancels it in onStop.
 */
package presenter;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.model.BackAnimation;
import app.util.LogUtil;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

public abstract class PresenterWindowFragment<P> extends Fragment {

    private P presenter;
    private CompositeDisposable disposables;

    private Dialog dialog;
    /**
     * Last orientation reported; it is reset in onStop and compared in onResume and
     * onConfigurationChanged.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Zero means not captured yet: the save methods read the window only while the field is 0.
     */
    private int statusBarColor = 0;
    private int navigationBarColor = 0;

    /**
     * Filled from saved state only while still null; onSaveInstanceState writes its enter and exit
     * values.
     */
    private BackAnimation backAnimation = null;

    public void onOrientationChanged(boolean toLandscape) { }

    /**
     * Reads only what onSaveInstanceState writes. Keys that are absent leave the current field values in place.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            // An animation already set takes priority over the saved one. Both keys must be
            // present, matching onSaveInstanceState, which writes them as a pair.
            if (backAnimation == null) {
                if (savedInstanceState.containsKey("backAnimationEnter") &&
                        savedInstanceState.containsKey("backAnimationExit")) {
                    backAnimation = new BackAnimation(savedInstanceState.getInt("backAnimationEnter"),
                            savedInstanceState.getInt("backAnimationExit"));
                }
            }

            // onSaveInstanceState never saves a zero color, so a missing key means no color was captured.
            if (savedInstanceState.containsKey("StatusBarColorInstanceState")) {
                statusBarColor = savedInstanceState.getInt("StatusBarColorInstanceState");
            }

            if (savedInstanceState.containsKey("NavigationBarColorInstanceState")) {
                navigationBarColor = savedInstanceState.getInt("NavigationBarColorInstanceState");
            }
        }
    }

    /**
     * Reached from onVisible and onResumed only once both flags are set.
     */
    private void dispatchLazyInit() {
        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onBecomeLazyInit();
        }
    }

    /**
     * False when there is no activity or it is finishing; every window and fragment-manager helper
     * here returns early in that case.
     */
    public boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?>  presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onViewCreated(view, savedInstanceState);
        }
    }

    public void setVisibilityIfChanged(View view, int visibility) {
        // Calls setVisibility only when the value differs from the current one.
        if (view.getVisibility() != visibility)
            view.setVisibility(visibility);
    }

    public void disposeAll() {
        if (disposables != null && !disposables.isDisposed())
            disposables.clear();
    }

    public void removeFragment() {
        if (!isActivityAlive())
            return;

        // commit schedules the removal on the fragment manager rather than running it immediately.
        getActivity().getSupportFragmentManager().beginTransaction()
                .remove(this)
                .commit();
    }

    public CompositeDisposable getDisposables() {
        if (disposables == null)
            disposables = new CompositeDisposable();

        return disposables;
    }

    public P getPresenter() {
        return presenter;
    }

    public boolean hasPresenter() {
        return getPresenter() != null;
    }

    /**
     * visible is set by onVisible and never cleared in this class; resumed is set by onResumed and
     * cleared by onInvisible.
     */
    private boolean visible, resumed;

    public boolean isMarkedVisible() {
        return visible;
    }

    public boolean isMarkedResumed() {
        return resumed;
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        // A nextAnim of 0 means no custom animation. An entering fragment reports its end at once,
        // since no listener will fire.
        if (nextAnim == 0) {
            if (enter) {
                onAnimationEnd2();
            }
            return super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            // Only the start of an exit animation and the end of an enter animation are forwarded.
            // The enter end reaches the presenter's onExitAnimationEnd.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (!enter) {
                        PresenterWindowFragment.this.onAnimationStart2();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (enter) {
                        PresenterWindowFragment.this.onAnimationEnd2();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            return anim;
        }
    }

    public void onAnimationStart2() {
        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onExitAnimationStart();
        }
    }

    public void onAnimationEnd2() {
        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onExitAnimationEnd();
        }
    }

    public void onVisible() {
        // Only the first call has any effect, since nothing here clears visible. Example:
        // onVisible then onResumed. The first call finds resumed false and skips lazy init; the
        // second finds both set and fires onBecomeLazyInit.
        if (visible)
            return;
        visible = true;

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onBecomeVisible();
        }

        if (isMarkedVisible() && isMarkedResumed())
            dispatchLazyInit();
    }

    public void onResumed() {
        // Ignored while resumed is already set.
        if (resumed)
            return;
        resumed = true;

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onBecomeResumed();
        }

        if (isMarkedVisible() && isMarkedResumed())
            dispatchLazyInit();
    }

    public void onInvisible() {
        // Clears resumed, not visible, and only when resumed is set. A later onResumed therefore
        // finds visible still true and fires onBecomeLazyInit again.
        if (!resumed)
            return;
        resumed = false;

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onBecomeInvisible();
        }

    }

    public void restoreNavigationBarColor() {
        if (!isActivityAlive())
            return;

        // The Window bar color methods exist only from Lollipop on, hence the version check here
        // and in the other color methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            try {
                final Window window = getActivity().getWindow();
                if (window == null)
                    return;
                // Writes back the color captured by saveNavigationBarColor.
                window.setNavigationBarColor(navigationBarColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void applyStatusBarColor() {
        if (!isActivityAlive())
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getActivity().getWindow();
            if (window == null)
                return;
            // setStatusBarColor takes effect only while the window draws system bar backgrounds
            // and the translucent status flag is clear, so both flags are set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
        }
    }

    public void saveNavigationBarColor() {
        // Captures only while the field is 0. Example: the window is blue and gets captured;
        // setNavigationBarColorRes then sets red; a second save keeps blue, so
        // restoreNavigationBarColor writes blue back.
        if (isActivityAlive() && navigationBarColor == 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                try {
                    final Window window = getActivity().getWindow();
                    if (window == null)
                        return;
                    navigationBarColor = window.getNavigationBarColor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
    }

    public void saveStatusBarColor() {
        // Uses the same first-capture rule as saveNavigationBarColor; applyStatusBarColor writes
        // this value back.
        if (isActivityAlive() && statusBarColor == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Window window = getActivity().getWindow();
                if (window == null)
                    return;
                statusBarColor = window.getStatusBarColor();
            }
        }
    }

    public void setNavigationBarColorRes(int colorId) {

        if (!isActivityAlive())
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            try {
                Window window = getActivity().getWindow();
                if (window == null)
                    return;
                // colorId is a color resource resolved through ContextCompat. navigationBarColor
                // is left unchanged, so a later restore still writes the captured color.
                window.setNavigationBarColor(ContextCompat.getColor(getActivity(), colorId));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public void setStatusBarColorRes(int colorId) {

        if (!isActivityAlive())
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            if (window == null)
                return;
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Same flag setup as applyStatusBarColor, but with a resource color; statusBarColor is
            // left unchanged.
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), colorId));
        }
    }

    public Dialog showDialog(Dialog dialog2) {

        // A null argument returns null and leaves any current dialog in place.
        if (dialog2 == null)
            return null;

        try {
            // The previous dialog is dismissed first so only one is held. A failure there is
            // logged and the new dialog is still shown.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        try {
            // The field takes the new dialog before show is called. If show throws, null is
            // returned, but onStop still cancels the dialog if it is showing.
            dialog = dialog2;

            if (dialog.getWindow() != null) {
                //noinspection ConstantConditions
                dialog.getWindow().setWindowAnimations(com.wellelia.roboforex.R.style.PopupAnimation);
            }

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return dialog;

        } catch (Exception e) {
            LogUtil.logException(e);
        }

        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the presenter's onCreate, so the restored colors and animation are in place
        // when the presenter starts.
        restoreState(savedInstanceState);

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Resetting here makes the next onResume re-report the orientation even if it did not change.
        orientation = Configuration.ORIENTATION_UNDEFINED;

        // Uses cancel rather than dismiss, so the dialog's cancel listener runs.
        if (dialog != null && dialog.isShowing())
            dialog.cancel();

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onStop();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isActivityAlive())
            return;

        // Only orientation is compared; other configuration changes produce no callback, and
        // nothing happens while the activity is finishing.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning here also skips presenter.onResume while the activity is finishing.
        if (!isActivityAlive())
            return;

        // After the reset in onStop, a landscape device gets onOrientationChanged(true) here even
        // without rotation.
        if (orientation != getResources().getConfiguration().orientation) {
            orientation = getResources().getConfiguration().orientation;
            onOrientationChanged(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onResume();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The enter and exit values are written as a pair, because restoreState requires both
        // keys.
        if (this.backAnimation != null) {
            outState.putInt("backAnimationEnter", this.backAnimation.getEnter());
            outState.putInt("backAnimationExit", this.backAnimation.getExit());
        }

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            // Presenter state is written after the animation keys and before the color keys.
            presenter.onSaveState(outState);
        }

        if (this.statusBarColor != 0)
            outState.putInt("StatusBarColorInstanceState", statusBarColor);
        if (this.navigationBarColor != 0)
            outState.putInt("NavigationBarColorInstanceState", navigationBarColor);
    }

    public void onPauseHook() { }

    public void onDestroyHook() { }
}
