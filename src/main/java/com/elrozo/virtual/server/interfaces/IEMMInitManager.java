package com.elrozo.virtual.server.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 虚拟空间参数存储服务（"virtual-emminit"）的接口：宿主写入参数，虚拟应用进程读取。
 */
public interface IEMMInitManager extends IInterface {

    void writePram(String key, String value) throws RemoteException;

    String readPram(String key) throws RemoteException;

    void writePramByPkg(String pkg, String key, String value) throws RemoteException;

    String readPramByPkg(String pkg, String key) throws RemoteException;

    abstract class Stub extends Binder implements IEMMInitManager {
        private static final String DESCRIPTOR = "com.elrozo.virtual.server.interfaces.IEMMInitManager";

        static final int TRANSACTION_writePram = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_readPram = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_writePramByPkg = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_readPramByPkg = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IEMMInitManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IEMMInitManager) {
                return (IEMMInitManager) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_writePram: {
                    data.enforceInterface(DESCRIPTOR);
                    writePram(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_readPram: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = readPram(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_writePramByPkg: {
                    data.enforceInterface(DESCRIPTOR);
                    writePramByPkg(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_readPramByPkg: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = readPramByPkg(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IEMMInitManager {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void writePram(String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    data.writeString(value);
                    mRemote.transact(TRANSACTION_writePram, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String readPram(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    mRemote.transact(TRANSACTION_readPram, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writePramByPkg(String pkg, String key, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeString(key);
                    data.writeString(value);
                    mRemote.transact(TRANSACTION_writePramByPkg, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String readPramByPkg(String pkg, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkg);
                    data.writeString(key);
                    mRemote.transact(TRANSACTION_readPramByPkg, data, reply, 0);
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
