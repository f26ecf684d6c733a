/*
 * Stand-in for the Sina Weibo app's single sign-on service interface (Weibo sign-in is a service
 * that is not rebuilt here): the Weibo app's service names the package and activity that sign in.
 * Stub is the service side and asInterface the caller's side, as a binder interface has them.
 */
package com.sina.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSSO extends IInterface {

    String getPackageName() throws RemoteException;

    String getActivityName() throws RemoteException;

    abstract class Stub extends Binder implements RemoteSSO {
        private static final String DESCRIPTOR = "com.sina.sso.RemoteSSO";
        private static final int GET_PACKAGE_NAME = IBinder.FIRST_CALL_TRANSACTION;
        private static final int GET_ACTIVITY_NAME = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static RemoteSSO asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof RemoteSSO) {
                return (RemoteSSO) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == GET_PACKAGE_NAME || code == GET_ACTIVITY_NAME) {
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeString(code == GET_PACKAGE_NAME ? getPackageName() : getActivityName());
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements RemoteSSO {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getPackageName() throws RemoteException {
                return call(GET_PACKAGE_NAME);
            }

            @Override
            public String getActivityName() throws RemoteException {
                return call(GET_ACTIVITY_NAME);
            }

            private String call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
