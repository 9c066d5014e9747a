/*
 * Binder interface with one call, getRemoteTpLcdSn, which returns a String across processes. Stub
 * is the service side: onTransact checks the interface token, calls the method and writes the
 * string back. asInterface gives a client either the local Stub, when the binder lives in the same
 * process, or a Proxy that packs each call into a Parcel and sends it through transact. A
 * process-wide default implementation, stored once through setDefaultImpl, answers calls when
 * transact returns false. Default is an implementation that returns null.
 */
package com.hihonor.detectrepair.remotediagnosis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 跨进程访问接口
 */
public interface IPhoneSn extends IInterface {
    String DESCRIPTOR = "com.hihonor.detectrepair.remotediagnosis.IPhoneSn";

    String getRemoteTpLcdSn() throws RemoteException;

    abstract class Stub extends Binder implements IPhoneSn {
        /**
         * Transaction code used by both Proxy and onTransact; both sides must use the same value.
         */
        static final int TRANSACTION_getRemoteTpLcdSn = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPhoneSn asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object attached in the Stub constructor only when
            // obj is a Stub in this process, so a same-process caller skips Parcel marshalling.
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && (localInterface instanceof IPhoneSn)) {
                return (IPhoneSn) localInterface;
            } else {
                return new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // For this code the stub writes DESCRIPTOR into reply and reports the call as handled,
            // without reading an interface token.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);

                return true;
            } else {
                switch (code) {
                    case TRANSACTION_getRemoteTpLcdSn:
                        // Throws SecurityException when the caller's token differs from
                        // DESCRIPTOR, so the method is not run.
                        data.enforceInterface(DESCRIPTOR);
                        String result = getRemoteTpLcdSn();
                        // The exception header and then the string must be written in the order in
                        // which Proxy reads them.
                        reply.writeNoException();
                        reply.writeString(result);
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Once a default is stored, any further call throws, even with null. A null passed before
         * that returns false and stores nothing.
         */
        public static boolean setDefaultImpl(IPhoneSn phoneSn) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (phoneSn != null) {
                Proxy.sDefaultImpl = phoneSn;

                return true;
            } else {
                return false;
            }
        }

        public static IPhoneSn getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IPhoneSn {
            public static IPhoneSn sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getRemoteTpLcdSn() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote does not handle the code. Only then,
                    // and only if a default is set, the local default answers. Otherwise
                    // readException rethrows any exception sent by the remote before the string is
                    // read.
                    if (!mRemote.transact(TRANSACTION_getRemoteTpLcdSn, data, reply, 0)
                            && (Stub.getDefaultImpl() != null)) {
                        result = Stub.getDefaultImpl().getRemoteTpLcdSn();
                        return result;
                    }
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // through the default.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    class Default implements IPhoneSn {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getRemoteTpLcdSn() throws RemoteException {
            return null;
        }
    }
}
