/*
 * DialogFragment base that forwards its lifecycle callbacks to its presenter whenever that
 * presenter is a BasePresenter, and reports orientation through onOrientationChanged. The stored
 * orientation starts undefined and is reset in onStop. onResume and onConfigurationChanged both
 * compare against it, so a subclass hears the orientation once after each restart and again on
 * each real change. Both skip this work while the activity is gone or finishing.
 */
package presenter;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import app.model.BackAnimation;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

public abstract class PresenterFragment<P> extends androidx.fragment.app.DialogFragment {

    private P presenter;
    private CompositeDisposable disposables;

    private Dialog dialog;
    /**
     * Last orientation passed to onOrientationChanged; ORIENTATION_UNDEFINED means none has been
     * reported since creation or the last onStop.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    private int statusBarColor = 0;
    private int navigationBarColor = 0;

    private BackAnimation backAnimation = null;

    /**
     * Receives true for landscape and false for portrait or any other orientation value.
     */
    public void onOrientationChanged(boolean toLandscape) { }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A presenter of another type is stored but receives no lifecycle calls.
        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * False when getActivity() is null or finishing. Most lifecycle work below is skipped in that state.
     */
    public boolean isActivityAlive() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Created on first request. Nothing in this class clears it, and BasePresenter.onPause clears
     * a view's composite only for PresenterWindowFragment.
     */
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

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?>  presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onCreate(savedInstanceState);
        }


    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            // BasePresenter.onPause clears the presenter's subscriptions and, for a ValueHolder
            // component, the component's.
            presenter.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Resetting here makes the next onResume report the current orientation, even if it did not
        // change while stopped.
        orientation = Configuration.ORIENTATION_UNDEFINED;

        // Uses cancel rather than dismiss, so any cancel listener on the dialog runs.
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
        // While the activity is finishing, the stored value is left unchanged and is compared
        // again in the next onResume.
        if (!isActivityAlive())
            return;

        // Only orientation is compared, so other configuration changes, such as locale, produce no
        // callback.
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
        // Returning here also skips presenter.onResume, so the presenter of a finishing activity
        // is started but not resumed.
        if (!isActivityAlive())
            return;

        // Example: after onStop the field is undefined, so a portrait device gets
        // onOrientationChanged(false) here even with no rotation.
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

        // Runs after super, so the presenter writes into the bundle the fragment has already
        // filled.
        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onSaveState(outState);
        }
    }
}
