/*
 * Binder callback interface that carries one int result through taskBySnResult; it is the listener
 * type passed by ISnTaskInterface.inquireSnTask. The side that wants the result extends Stub and
 * implements taskBySnResult. The reporting side holds a Proxy from asInterface and calls it, which
 * writes the int into a Parcel and sends it. The Proxy calls transact with flags 0, so the
 * reporter waits until the listener's method returns. A default implementation, stored once,
 * handles the call when transact returns false.
 */
package com.hihonor.detectrepair.remotediagnosis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskBySnListener extends IInterface {
    String DESCRIPTOR = "com.hihonor.detectrepair.remotediagnosis.ITaskBySnListener";

    void taskBySnResult(int result) throws RemoteException;

    abstract class Stub extends Binder implements ITaskBySnListener {
        static final int TRANSACTION_taskBySnResult = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITaskBySnListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && (localInterface instanceof ITaskBySnListener)) {
                return (ITaskBySnListener) localInterface;
            } else {
                return new Proxy(obj);
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                switch (code) {
                    case TRANSACTION_taskBySnResult:
                        data.enforceInterface(DESCRIPTOR);
                        // The read order matches Proxy's write: first the token, then this single
                        // int.
                        int result = data.readInt();
                        // For a remote caller this runs on a Binder thread of the receiving
                        // process, so the implementation must not assume the main thread.
                        taskBySnResult(result);
                        reply.writeNoException();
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
         * Stores the default only once: any later call throws, and null before then returns false.
         */
        public static boolean setDefaultImpl(ITaskBySnListener impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ITaskBySnListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements ITaskBySnListener {
            public static ITaskBySnListener sDefaultImpl;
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
            public void taskBySnResult(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // For example, taskBySnResult(1) writes the token and then the int 1, and the
                    // stub reads 1 and passes it on unchanged.
                    data.writeInt(result);
                    // If the remote does not handle the code and a default is set, the result goes
                    // to the default instead and no reply is read.
                    if (!mRemote.transact(TRANSACTION_taskBySnResult, data, reply, 0)
                            && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().taskBySnResult(result);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Ignores every result it is given.
     */
    class Default implements ITaskBySnListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void taskBySnResult(int result) throws RemoteException {
        }
    }
}
