/*
 * Defines a Binder interface for reading and changing string entries grouped by namespace in
 * another process, plus a version query, a list of names and a reset. RemoteServiceStub is the
 * receiving side: it turns each incoming transaction code into a call on the matching abstract
 * method and writes the result to the reply parcel. RemoteServiceProxy is the calling side: each
 * method writes the interface token and its arguments, calls transact and reads the reply. Both
 * sides must agree on the descriptor, the transaction codes and the order of parcel fields,
 * because parcels are read back by position.
 */
package com.pelteto.appclone2.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IRemoteService extends IInterface
{
  int getInterfaceVersion() throws RemoteException;

  Map getValues(String namespace) throws RemoteException;

  void setEntry(String namespace, String key, String value) throws RemoteException;

  String[] listNames() throws RemoteException;

  void reset() throws RemoteException;


  abstract class RemoteServiceStub extends Binder implements IRemoteService {
    /**
     * Every proxy call writes this as its interface token, and onTransact checks it with
     * enforceInterface; it also lets asInterface find a local implementation.
     */
    private static final String DESCRIPTOR = "com.pelteto.appclone2.service.IRemoteService";
    /**
     * Codes are matched by number, so both peers must use the same values; renumbering them makes
     * each side run the wrong method for the other.
     */
    private static final int TRANSACTION_getInterfaceVersion = 1;
    private static final int TRANSACTION_reset = 2;
    private static final int TRANSACTION_listNames = 3;
    private static final int TRANSACTION_getValues = 4;
    private static final int TRANSACTION_setEntry = 5;

    public RemoteServiceStub() {
      // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the object
      // itself.
      attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /**
     * Returns the stub itself when the binder lives in this process, which avoids parceling, and
     * otherwise wraps the binder in a proxy; a null binder gives null.
     */
    public static IRemoteService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if ((iin != null) && ((iin instanceof IRemoteService))) {
        return (IRemoteService) iin;
      }
      return new RemoteServiceProxy(obj);
    }


    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // This is the framework's descriptor query, which carries no interface token to enforce.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_getInterfaceVersion: {
          // Rejects the call when the caller's token differs from DESCRIPTOR.
          data.enforceInterface(DESCRIPTOR);
          int _result = getInterfaceVersion();
          // The reply must start with the no-exception marker, because the proxy calls
          // readException before it reads any result.
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getValues: {
          data.enforceInterface(DESCRIPTOR);
          String _arg0 = data.readString();
          Map _result = getValues(_arg0);
          reply.writeNoException();
          reply.writeMap(_result);
          return true;
        }
        case TRANSACTION_setEntry: {
          data.enforceInterface(DESCRIPTOR);
          // The three strings are read in the same order the proxy writes them: namespace, key,
          // value.
          String _arg0 = data.readString();
          String _arg1 = data.readString();
          String _arg2 = data.readString();
          setEntry(_arg0, _arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_listNames: {
          data.enforceInterface(DESCRIPTOR);
          String[] _result = listNames();
          reply.writeNoException();
          reply.writeStringArray(_result);
          return true;
        }
        case TRANSACTION_reset: {
          data.enforceInterface(DESCRIPTOR);
          reset();
          reply.writeNoException();
          return true;
        }
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }


    static final class RemoteServiceProxy implements IRemoteService {

      /**
       * The binder of the other process; every call is made through transact on it.
       */
      private IBinder remote;


      RemoteServiceProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public int getInterfaceVersion() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          // The token must be written first, because the stub checks it before reading any
          // argument.
          _data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(RemoteServiceStub.TRANSACTION_getInterfaceVersion, _data, _reply, 0);
          // Rethrows an exception that the receiving side reported in the reply, before any result
          // is read.
          _reply.readException();
          _result = _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public Map getValues(String namespace) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        Map _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(namespace);
          remote.transact(RemoteServiceStub.TRANSACTION_getValues, _data, _reply, 0);
          _reply.readException();
          // Map values are unparceled with this class's class loader.
          _result = _reply.readHashMap(getClass().getClassLoader());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public void setEntry(String namespace, String key, String value) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(namespace);
          _data.writeString(key);
          _data.writeString(value);
          remote.transact(RemoteServiceStub.TRANSACTION_setEntry, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override
      public String[] listNames() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        String[] _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(RemoteServiceStub.TRANSACTION_listNames, _data, _reply, 0);
          _reply.readException();
          // Reads the array that the stub wrote with writeStringArray.
          _result = _reply.createStringArray();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public void reset() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(RemoteServiceStub.TRANSACTION_reset, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

    }
  } //end RemoteServiceStub
} //end interface
