package presenter;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * Holds one value plus a CompositeDisposable created on first request. dispose() does nothing until
 * getDisposables() has been called.
 */
public abstract class ValueHolder<O> {

    private CompositeDisposable disposables;

    private O value;

    public void dispose() {
        if (disposables != null && !disposables.isDisposed())
            disposables.clear();
    }

    public CompositeDisposable getDisposables() {
        if (disposables == null)
            disposables = new CompositeDisposable();

        return disposables;
    }

    protected O getValue() {
        return value;
    }

    public void setValue(O value) {
        this.value = value;
    }
}
