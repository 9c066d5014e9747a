/*
 * Defines the Binder interface through which a client drives diagnosis. sendDiagnosisCmd submits a
 * command type, a parameter list, an optional CallBack and an id; the other four calls query
 * capability, progress or result, or cancel by id. A client calls asInterface to get either the
 * local object or a Proxy. Each Proxy method writes the descriptor and its arguments into a
 * parcel, transacts with a fixed code, then reads the reply. Stub.onTransact on the service side
 * unpacks the same fields in the same order, calls the concrete method and writes the reply.
 * Default can be set once as the fallback for unhandled transactions.
 */
package com.hihonor.detectrepair.detectionengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface DetectionSupportBinder extends IInterface {
  String DESCRIPTOR =
          "com.hihonor.detectrepair.detectionengine.DetectionSupportBinder";

  /**
   * No-op implementation whose methods return null, or 0 for progress, usable as the fallback
   * passed to setDefaultImpl.
   */
  public static class Default implements DetectionSupportBinder {
    @Override
    public IBinder asBinder() {
      return null;
    }

    @Override public String cancelDiagnosis(String message) throws RemoteException {
      return null;
    }

    @Override public Map getDiagnosisCapability() throws RemoteException {
      return null;
    }

    @Override public int getDiagnosisProcess(String taskId) throws RemoteException {
      return 0;
    }

    @Override public Map getDiagnosisResult(String taskId) throws RemoteException {
      return null;
    }

    @Override public String sendDiagnosisCmd(int cmdType, List messages, CallBack callback, String taskId)
        throws RemoteException {
      return null;
    }
  }

  public static abstract class Stub extends Binder
          implements DetectionSupportBinder {
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order. Proxy and Stub use the
     * same constants, so renumbering one side without the other would route calls to the wrong
     * method.
     */
    static final int TRANSACTION_sendDiagnosisCmd = (IBinder.FIRST_CALL_TRANSACTION+0);

    static final int TRANSACTION_getDiagnosisCapability = (IBinder.FIRST_CALL_TRANSACTION+1);

    static final int TRANSACTION_getDiagnosisProcess = (IBinder.FIRST_CALL_TRANSACTION+2);

    static final int TRANSACTION_getDiagnosisResult = (IBinder.FIRST_CALL_TRANSACTION+3);

    static final int TRANSACTION_cancelDiagnosis = (IBinder.FIRST_CALL_TRANSACTION+4);

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public static DetectionSupportBinder asInterface(
            IBinder obj) {
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns the object only when the binder was created in this process,
      // which lets same-process callers skip parceling.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof DetectionSupportBinder))) {
        return ((DetectionSupportBinder)iin);
      }
      return new DetectionSupportBinder.Stub.Proxy(obj);
    }

    public IBinder asBinder() {
      return this;
    }

    @Override public boolean onTransact(int code, Parcel data, Parcel reply,
                                        int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_sendDiagnosisCmd: {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          List _arg1;
          // The list's elements are unparceled with this class's loader, so any Parcelable types
          // inside it must be loadable from it.
          ClassLoader cl = (ClassLoader) this.getClass().getClassLoader();
          _arg1 = data.readArrayList(cl);
          CallBack _arg2;
          // The client's callback arrives as a binder and is wrapped so the service can call
          // onComplete back in the client process. A null binder yields a null CallBack.
          _arg2 = CallBack.Stub.asInterface(data.readStrongBinder());
          String _arg3;
          _arg3 = data.readString();
          String _result = sendDiagnosisCmd(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          reply.writeString(_result);
          // The list is written back after the result, which makes it an in-out argument: the
          // service's changes reach the caller. Proxy must read the string before the list to stay
          // in step.
          reply.writeList(_arg1);
          return true;
        }
        case TRANSACTION_getDiagnosisCapability: {
          data.enforceInterface(descriptor);
          Map _result = getDiagnosisCapability();
          reply.writeNoException();
          reply.writeMap(_result);
          return true;
        }
        case TRANSACTION_getDiagnosisProcess: {
          data.enforceInterface(descriptor);
          String _arg0;
          _arg0 = data.readString();
          int _result = getDiagnosisProcess(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getDiagnosisResult: {
          data.enforceInterface(descriptor);
          String _arg0;
          _arg0 = data.readString();
          Map _result = getDiagnosisResult(_arg0);
          reply.writeNoException();
          reply.writeMap(_result);
          return true;
        }
        case TRANSACTION_cancelDiagnosis: {
          data.enforceInterface(descriptor);
          String _arg0;
          _arg0 = data.readString();
          String _result = cancelDiagnosis(_arg0);
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
      }
      // Any other code goes to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements DetectionSupportBinder {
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

      @Override public String sendDiagnosisCmd(int cmdType, List params,
                                               CallBack callback, String traceId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(cmdType);
          _data.writeList(params);
          // A null callback is sent as a null binder, which the stub turns back into null.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          _data.writeString(traceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_sendDiagnosisCmd, _data, _reply, 0);
          // A false status means the remote did not handle this code; a registered default then
          // answers in its place.
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().sendDiagnosisCmd(cmdType, params, callback, traceId);
          }
          // readException rethrows any exception the service reported in the reply header, before
          // any result field is read.
          _reply.readException();
          _result = _reply.readString();
          // Reading the list after the string mirrors the stub's write order. Parcel.readList adds
          // the returned entries into params, so the caller's own list object carries the
          // service's output.
          _reply.readList(params, (ClassLoader) this.getClass().getClassLoader());
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public Map getDiagnosisCapability() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Map _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDiagnosisCapability, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getDiagnosisCapability();
          }
          _reply.readException();
          // The reply is read as a HashMap using this class's loader; a null map written by the
          // service comes back as null.
          _result = _reply.readHashMap((ClassLoader) this.getClass().getClassLoader());
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public int getDiagnosisProcess(String traceId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(traceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDiagnosisProcess, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getDiagnosisProcess(traceId);
          }
          _reply.readException();
          _result = _reply.readInt();
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public Map getDiagnosisResult(String traceId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Map _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(traceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getDiagnosisResult, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getDiagnosisResult(traceId);
          }
          _reply.readException();
          _result = _reply.readHashMap((ClassLoader) this.getClass().getClassLoader());
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public String cancelDiagnosis(String traceId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(traceId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_cancelDiagnosis, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().cancelDiagnosis(traceId);
          }
          _reply.readException();
          _result = _reply.readString();
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public static DetectionSupportBinder sDefaultImpl;
    }

    /**
     * The fallback may be set only once: a second non-null registration throws
     * IllegalStateException. A null argument leaves the fallback unset and returns false.
     */
    public static boolean setDefaultImpl(DetectionSupportBinder impl) {
      if (DetectionSupportBinder.Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        DetectionSupportBinder.Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static DetectionSupportBinder getDefaultImpl() {
      return DetectionSupportBinder.Stub.Proxy.sDefaultImpl;
    }
  }

  public String sendDiagnosisCmd(int cmdType, List messages, CallBack callback, String taskId)
      throws RemoteException;

  public Map getDiagnosisCapability() throws RemoteException;

  public int getDiagnosisProcess(String taskId) throws RemoteException;

  public Map getDiagnosisResult(String taskId) throws RemoteException;

  public String cancelDiagnosis(String message) throws RemoteException;
}
