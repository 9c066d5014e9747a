/*
 * Binder interface whose single call, inquireSnTask, hands an ITaskBySnListener callback to the
 * other process. Proxy writes the listener's binder into the Parcel, and Stub.onTransact turns it
 * back into a listener with ITaskBySnListener.Stub.asInterface. The service can then report
 * through that listener with its own transaction. The call itself returns no value, so results
 * travel only through the listener. Stub, Proxy, setDefaultImpl and Default follow the same Binder
 * pattern, and the default implementation is used when transact returns false.
 */
package com.hihonor.detectrepair.remotediagnosis;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISnTaskInterface extends IInterface {
    String DESCRIPTOR = "com.hihonor.detectrepair.remotediagnosis.ISnTaskInterface";

    void inquireSnTask(ITaskBySnListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ISnTaskInterface {
        static final int TRANSACTION_inquireSnTask = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISnTaskInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && (localInterface instanceof ISnTaskInterface)) {
                return (ISnTaskInterface) localInterface;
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
                    case TRANSACTION_inquireSnTask:
                        data.enforceInterface(DESCRIPTOR);
                        // A null binder gives a null listener, so the implementation must accept
                        // null. A binder from another process becomes a listener Proxy, while one
                        // from this process comes back as the listener object itself.
                        ITaskBySnListener listener = ITaskBySnListener.Stub.asInterface(data.readStrongBinder());
                        inquireSnTask(listener);
                        // The reply carries nothing beyond the exception header, which Proxy
                        // checks with readException.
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
        public static boolean setDefaultImpl(ISnTaskInterface impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;

                return true;
            } else {
                return false;
            }
        }

        public static ISnTaskInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements ISnTaskInterface {
            public static ISnTaskInterface sDefaultImpl;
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
            public void inquireSnTask(ITaskBySnListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The listener is sent by binder reference, not copied, so the receiving side
                    // calls back into this process through it. Null is written when no listener is
                    // given.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // The default runs in this process, so it receives the original listener
                    // object rather than a binder.
                    if (!mRemote.transact(TRANSACTION_inquireSnTask, data, reply, 0)
                            && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().inquireSnTask(listener);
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
     * Does nothing, so a caller routed here never gets a callback on its listener.
     */
    class Default implements ISnTaskInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void inquireSnTask(ITaskBySnListener listener) throws RemoteException {
        }
    }
}
