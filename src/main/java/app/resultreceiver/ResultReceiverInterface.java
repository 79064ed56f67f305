/*
 * Binder interface with a single one-way call, onResult(int, Bundle). ResultReceiverStub is the
 * receiving side: it registers itself under the descriptor string and decodes
 * FIRST_CALL_TRANSACTION into onResult. ResultReceiverProxy is the sending side and writes the
 * same layout. asInterface chooses between them.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultReceiverInterface extends IInterface {
    void onResult(int resultCode, Bundle resultData);

    abstract class ResultReceiverStub extends Binder implements ResultReceiverInterface {

        public ResultReceiverStub() {
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        /**
         * Returns the stub itself when the binder lives in this process, so calls skip parceling;
         * otherwise it returns a proxy that transacts. A null binder yields null, which leaves
         * ResultReceiver.receiver null until writeToParcel creates one.
         */
        public static ResultReceiverInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
                return (iin != null && iin instanceof ResultReceiverInterface) ? (ResultReceiverInterface)iin : new ResultReceiverProxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    // Layout: the interface token, then the result code, then either 1 followed by
                    // a Bundle or 0 for null. For example, onResult(5, null) arrives as the token,
                    // 5, 0.
                    this.onResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    return true;
                // Answers descriptor queries from the binder framework.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class ResultReceiverProxy implements ResultReceiverInterface {
            private IBinder remote;

            ResultReceiverProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            // Writes the call in the layout that onTransact reads
            @Override
            public void onResult(int resultCode, Bundle resultData) {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // With FLAG_ONEWAY and no reply parcel, the sender returns without waiting for
                    // the receiver to run onResult.
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    // The remote side is gone, the result is dropped
                } finally {
                    data.recycle();
                }
            }

        }
    }
}
