package presenter;

import disposable.DisposableBag;

/**
 * Holds one value plus a DisposableBag created on first request. dispose() does nothing until
 * getDisposables() has been called.
 */
public abstract class ValueHolder<O> {

    private DisposableBag disposables;

    private O value;

    public void dispose() {
        if (disposables != null && !disposables.isDisposed())
            disposables.dispose();
    }

    public DisposableBag getDisposables() {
        if (disposables == null)
            disposables = new DisposableBag();

        return disposables;
    }

    protected O getValue() {
        return value;
    }

    public void setValue(O value) {
        this.value = value;
    }
}
