package com.yunos.tv.advert.sdk.teamwork;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract with one call, transaction code 1, that sends a string and returns a boolean.
 */
public interface IAdLoggerService extends IInterface {
    boolean commitLog(String str) throws RemoteException;

    public static abstract class Stub extends Binder implements IAdLoggerService {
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
                boolean z = true;
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must match the descriptor that onTransact checks with
                    // enforceInterface.
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(logStr);
                    this.remote.transact(1, obtain, obtain2, 0);
                    // Rethrows a failure raised on the remote side before the result int is read.
                    obtain2.readException();
                    // The stub writes 1 or 0, and any nonzero value reads as true.
                    if (obtain2.readInt() == 0) {
                        z = false;
                    }
                    return z;
                } finally {
                    // Both parcels are recycled even when transact throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives back the local object when the binder lives in this process, so no parceling
         * happens. Any other binder is wrapped in a Proxy. A null binder yields null.
         */
        public static IAdLoggerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface queryLocalInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAdLoggerService)) {
                return new Proxy(obj);
            }
            return (IAdLoggerService) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean commitLog;
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    commitLog = commitLog(data.readString());
                    reply.writeNoException();
                    reply.writeInt(commitLog ? 1 : 0);
                    return true;
                // Binder's interface-query transaction, answered with the descriptor alone.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
