/*
 * Base for presenters that hold a view, model and component set through setters and that receive
 * lifecycle calls from the presenter fragments. Every hook except onPause is empty, for subclasses
 * to override. Helpers that need the activity or a dialog work only when the view is a
 * PresenterWindowFragment; otherwise they log an error and return null.
 */
package presenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public abstract class BasePresenter<V, R, I> {

    /**
     * Any view that is not a PresenterWindowFragment, including a PresenterFragment, gives null
     * after logging.
     */
    protected Activity getActivity() {
        if (view instanceof PresenterWindowFragment) {
            return ((PresenterWindowFragment)this.view).getActivity();
        } else {
            Log.e("BasePresenter Error", "Unknown view parent class");
            return null;
        }
    }

    /**
     * Created on first use. disposeAll clears it, so it stays usable.
     */
    public CompositeDisposable getDisposables() {
        if (disposables == null)
            disposables = new CompositeDisposable();

        return disposables;
    }

    private V view;
    private R model;
    private I component;

    public void onCreate(Bundle savedInstanceState) { }

    public void onViewCreated(View view, Bundle savedInstanceState) { }

    public void onStart() { }

    public void onResume() { }

    public void onSaveState(Bundle outState) { }

    public void onPause() {
        // Clears three composites: this presenter's, the component's when it is a ValueHolder, and
        // the view's when it is a PresenterWindowFragment. Each uses clear, so all three can take
        // new subscriptions after the next resume.
        disposeAll();

        if (component instanceof ValueHolder)
            ((ValueHolder) component).dispose();

        if (view != null && view instanceof PresenterWindowFragment) {
            PresenterWindowFragment pf = (PresenterWindowFragment)view;
            pf.disposeAll();
        }
    }

    public void onStop() { }

    public void onExitAnimationStart() { }

    public void onExitAnimationEnd() { }

    public void onBecomeVisible() { }

    public void onBecomeResumed() { }

    public void onBecomeLazyInit() { }

    public void onBecomeInvisible() { }

    private CompositeDisposable disposables;

    /**
     * Accepts both fragment types, unlike getActivity and showDialog. A view of any other type, or
     * null, counts as detached.
     */
    protected boolean isViewAttached() {
        if (this.view instanceof PresenterWindowFragment) {
            PresenterWindowFragment fragment = (PresenterWindowFragment) this.view;
            return fragment.isActivityAlive();
        } else if (this.view instanceof PresenterFragment) {
            PresenterFragment fragment = (PresenterFragment) this.view;
            return fragment.isActivityAlive();
        } else {
            Log.e("BasePresenter Error", "Unknown view parent class");
            return false;
        }
    }

    public void disposeAll() {
        if (disposables != null && !disposables.isDisposed())
            disposables.clear();
    }

    protected I getComponent() {
        return component;
    }

    protected R getModel() {
        return model;
    }

    protected V getView() {
        return view;
    }

    protected void runOnUi(Runnable runnable) {
        // Both checks must pass. With a PresenterFragment view the first passes but getActivity
        // returns null, so the runnable is not run.
        if (!isViewAttached())
            return;
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(runnable);
    }

    public void setComponent(I component) {
        this.component = component;
    }

    public void setModel(R model) {
        this.model = model;
    }

    public void setView(V view) {
        this.view = view;
    }

    /**
     * Returns the shown dialog, or null when the view is not a PresenterWindowFragment or the
     * fragment's showDialog returns null.
     */
    public Dialog showDialog(Dialog dialog) {
        if (view instanceof PresenterWindowFragment) {
            PresenterWindowFragment fragment = ((PresenterWindowFragment)this.view);
            return fragment.showDialog(dialog);
        } else {
            Log.e("BasePresenter Error", "Unknown view parent class");
            return null;
        }
    }

}
