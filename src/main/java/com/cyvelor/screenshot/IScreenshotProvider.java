/*
 * Defines a two-call Binder interface for asking a screenshot provider whether it is ready and
 * what its name is. ScreenshotProviderDefault answers with no binder, a null name and not ready. A
 * service extends ScreenshotProviderStub and implements the two calls, and the stub unpacks
 * incoming transactions into them. A client passes the received IBinder to asInterface and gets
 * either that same stub or a proxy. The proxy packs each call into a Parcel, sends it over the
 * binder and reads the reply in the order the stub wrote it.
 */
package com.cyvelor.screenshot;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScreenshotProvider extends IInterface {
    /**
     * The proxy writes this token into every request, the stub checks it, and queryLocalInterface
     * looks the local object up by it, so both sides must use the same string.
     */
    String DESCRIPTOR = "com.cyvelor.screenshot.IScreenshotProvider";

    class ScreenshotProviderDefault implements IScreenshotProvider {
        public IBinder asBinder() {
            return null;
        }

        public String getProviderName() throws android.os.RemoteException {
            return null;
        }

        public boolean isReady() throws android.os.RemoteException {
            return false;
        }
    }

    abstract class ScreenshotProviderStub extends Binder implements IScreenshotProvider {
        /**
         * isReady is FIRST_CALL_TRANSACTION and getProviderName is the next code; proxy and stub
         * share these numbers, so renumbering breaks callers in another process.
         */
        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getProviderName = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Construct the stub at attach it to the interface.
         */
        public ScreenshotProviderStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.cyvelor.screenshot.IScreenshotProvider interface,
         * generating a proxy if needed.
         */
        public static IScreenshotProvider asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, this finds the stub attached by the
            // constructor, and calls then go straight to it without parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IScreenshotProvider))) {
                return ((IScreenshotProvider) iin);
            }
            return new IScreenshotProvider.ScreenshotProviderStub.ScreenshotProviderProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only codes in the application range carry the interface token; system codes such as
            // INTERFACE_TRANSACTION arrive without one, so checking them would fail.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isReady: {
                    boolean _result = this.isReady();
                    // The status header goes before the value because the proxy calls
                    // readException before reading the result.
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the proxy turns any nonzero value
                    // back into true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getProviderName: {
                    String _result = this.getProviderName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    // Codes not handled here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ScreenshotProviderProxy implements IScreenshotProvider {
            private IBinder mRemote;

            ScreenshotProviderProxy(IBinder remote) {
                mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getProviderName() throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, also when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a synchronous call that waits for the reply.
                    mRemote.transact(TRANSACTION_getProviderName, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isReady, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    boolean isReady() throws RemoteException;

    String getProviderName() throws RemoteException;
}
