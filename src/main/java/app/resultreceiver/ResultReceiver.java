/*
 * Parcelable that carries a binder callback between processes. Writing it lazily creates a local
 * ResultReceiverBinder and sends that binder; reading it wraps the received binder through
 * asInterface. A result sent to that binder reaches onResult and then onReceiveResult, which does
 * nothing here unless a subclass overrides it.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {

    final boolean cancelled = false;
    /**
     * Always null, so ResultReceiverBinder.onResult calls onReceiveResult directly on the thread
     * that delivers the result.
     */
    final Handler handler = null;
    ResultReceiverInterface receiver;

    ResultReceiver(Parcel in) {
        this.receiver = ResultReceiverInterface.ResultReceiverStub.asInterface(in.readStrongBinder());
    }

    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // Empty
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The lock makes concurrent writes share one binder, so every parceled copy points at the
        // same callback.
        synchronized(this) {
            if (this.receiver == null) {
                this.receiver = new ResultReceiverBinder();
            }

            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        public ResultReceiver createFromParcel(Parcel in) {
            return new ResultReceiver(in);
        }

        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };

    class ResultReceiverBinder extends ResultReceiverInterface.ResultReceiverStub {

        @Override
        public void onResult(int resultCode, Bundle resultData) {
            if (ResultReceiver.this.handler != null) {
                ResultReceiver.this.handler.post(ResultReceiver.this.new DeliverResultTask(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }

    }

    class DeliverResultTask implements Runnable {
        final int resultCode;
        final Bundle resultData;

        DeliverResultTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        public void run() {
            ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
        }
    }

}
