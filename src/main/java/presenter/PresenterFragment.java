package presenter;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import app.model.BackAnimation;
import disposable.DisposableBag;

/**
 * Forwards its lifecycle callbacks to the presenter. Each forward is skipped when the presenter is
 * null or not a BasePresenter.
 */
public abstract class PresenterFragment<P> extends androidx.fragment.app.d_2 {

    private P presenter;
    private DisposableBag disposables;

    private Dialog dialog;
    /**
     * Last orientation passed to onOrientationChanged. While it is UNDEFINED, the next check
     * always reports.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;

    private int statusBarColor = 0;
    private int navigationBarColor = 0;

    private BackAnimation backAnimation = null;

    public void onOrientationChanged(boolean toLandscape) { }

    @Override
    public void B2(View view, Bundle savedInstanceState) {
        super.B2(view, savedInstanceState);

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * False when X0() is null or finishing. Most lifecycle work below is skipped in that state.
     */
    public boolean isActivityAlive() {
        return X0() != null && !X0().isFinishing();
    }

    public DisposableBag getDisposables() {
        if (disposables == null)
            disposables = new DisposableBag();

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
    public void c2(Bundle savedInstanceState) {
        super.c2(savedInstanceState);

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?>  presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onCreate(savedInstanceState);
        }


    }

    @Override
    public void h2() {
        super.h2();

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onPause();
        }
    }

    @Override
    public void j2() {
        super.j2();

        // Resetting here makes the next x2 report the current orientation, even if it did not
        // change while stopped.
        orientation = Configuration.ORIENTATION_UNDEFINED;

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
        // Changes arriving while not alive are ignored and leave orientation as it was.
        if (!isActivityAlive())
            return;

        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            onOrientationChanged(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void s2() {
        super.s2();

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onStart();
        }
    }

    @Override
    public void x2() {
        super.x2();
        if (!isActivityAlive())
            return;

        // Reports an orientation change missed while not resumed. This happens before
        // presenter.onResume, so the presenter resumes with the layout already notified.
        if (orientation != y1().getConfiguration().orientation) {
            orientation = y1().getConfiguration().orientation;
            onOrientationChanged(y1().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onResume();
        }

    }

    @Override
    public void y2(Bundle outState) {
        super.y2(outState);

        if (this.hasPresenter() && this.presenter instanceof BasePresenter) {
            BasePresenter<?,?,?> presenter = (BasePresenter<?,?,?>)this.presenter;
            presenter.onSaveState(outState);
        }
    }
}
