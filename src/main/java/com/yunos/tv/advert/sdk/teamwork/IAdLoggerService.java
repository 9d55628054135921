/*
 * Defines a one-method binder interface that commits a log string and returns a success flag, with
 * the usual stub and proxy pair for calls between processes. A service implements Stub, whose
 * onTransact unpacks each call. Clients wrap the IBinder they receive with asInterface, which
 * gives either the in-process object or a Proxy that marshals the same call. Both sides must use
 * the same descriptor and transaction code, since the stub checks the interface token and
 * dispatches on the code.
 */
package com.yunos.tv.advert.sdk.teamwork;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAdLoggerService extends IInterface {
    boolean commitLog(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements IAdLoggerService {
        /**
         * Interface token written by the proxy and checked by enforceInterface; it must match on
         * both ends.
         */
        private static final String DESCRIPTOR = "com.yunos.tv.advert.sdk.teamwork.IAdLoggerService";

        private static class Proxy implements IAdLoggerService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean commitLog(String logStr) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(logStr);
                    this.remote.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply, before the
                    // result int is read.
                    reply.readException();
                    // The boolean crosses as an int: zero means false and any other value true,
                    // matching the 1 or 0 that onTransact writes.
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAdLoggerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder in the same process yields the local object, so calls skip parceling; a
            // remote binder is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local == null || !(local instanceof IAdLoggerService)) {
                return new Proxy(obj);
            }
            return (IAdLoggerService) local;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch (code) {
                case FIRST_CALL_TRANSACTION:
                    data.enforceInterface(DESCRIPTOR);
                    result = commitLog(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers descriptor queries, so callers can learn which interface this binder
                    // implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
