/*
 * Carries a completion notice across Binder as a single string. A caller gets a CallBack from
 * asInterface, which returns the local object when the binder lives in this process and otherwise
 * wraps it in Proxy. Proxy.onComplete writes the descriptor token and the string into a parcel and
 * transacts. On the receiving side, Stub.onTransact checks the token, reads the string and calls
 * the concrete onComplete. Default does nothing and can be registered once through setDefaultImpl
 * as the fallback for unhandled transactions.
 */
package com.hihonor.detectrepair.detectionengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallBack extends IInterface {
  String DESCRIPTOR = "com.hihonor.detectrepair.detectionengine.CallBack";

  public static class Default implements CallBack {
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override public void onComplete(String result) throws RemoteException {
    }
  }

  public static abstract class Stub extends Binder implements CallBack {
    /**
     * Proxy and Stub share this code, so both sides must agree on it for onTransact to route the
     * call.
     */
    static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION+0);

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public static  CallBack asInterface(
            IBinder obj) {
      if ((obj==null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof CallBack))) {
        return ((CallBack)iin);
      }
      return new CallBack.Stub.Proxy(obj);
    }

    public IBinder asBinder() {
      return this;
    }

    @Override public boolean onTransact(int code, Parcel data, Parcel reply,
                                        int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      switch (code) {
        // Answers the framework's descriptor query so the other side can check which interface
        // this binder implements.
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onComplete: {
          // Throws SecurityException if the parcel's leading token is not this descriptor, which
          // Proxy writes first.
          data.enforceInterface(descriptor);
          String _arg0;
          _arg0 = data.readString();
          onComplete(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements CallBack {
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

      @Override public void onComplete(String result) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(result);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onComplete, _data, _reply, 0);
          // transact returns false when the remote side did not handle the code. Only then, and
          // only if a default is registered, the call goes to that default instead of reading a
          // reply.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onComplete(result);
            return;
          }
          _reply.readException();
        }
        finally {
          // Both parcels come from a pool and are returned even when transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      public static CallBack sDefaultImpl;
    }

    public static boolean setDefaultImpl(CallBack impl) {
      if (CallBack.Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        CallBack.Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static CallBack getDefaultImpl() {
      return CallBack.Stub.Proxy.sDefaultImpl;
    }
  }

  public void onComplete(String result) throws RemoteException;
}
