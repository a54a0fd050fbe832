package com.velnevik.filesystem;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 虚拟文件系统服务（"virtual-filesystem"）的接口：按路径打开文件得到 fd，再按 fd 读写。
 */
public interface IFileSystemAidlInterface extends IInterface {

    int init() throws RemoteException;

    boolean fileExists(String path) throws RemoteException;

    int openFile(String path, boolean isNewFile) throws RemoteException;

    /**
     * 读取至多 lNum 字节到 nByte，返回读到的字节数
     */
    int readFile(int fd, byte[] nByte, int lNum) throws RemoteException;

    int writeFile(int fd, byte[] nByte, int lNum, boolean sync) throws RemoteException;

    int removeFile(int fd) throws RemoteException;

    int closeFile(int fd) throws RemoteException;

    int fileSize(String path) throws RemoteException;

    abstract class Stub extends Binder implements IFileSystemAidlInterface {
        private static final String DESCRIPTOR = "com.velnevik.filesystem.IFileSystemAidlInterface";

        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_fileExists = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_openFile = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_readFile = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_writeFile = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_removeFile = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_closeFile = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_fileSize = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IFileSystemAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IFileSystemAidlInterface) {
                return (IFileSystemAidlInterface) iin;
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
                case TRANSACTION_init: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = init();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_fileExists: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = fileExists(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_openFile: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    boolean isNewFile = data.readInt() != 0;
                    int result = openFile(path, isNewFile);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_readFile: {
                    data.enforceInterface(DESCRIPTOR);
                    int fd = data.readInt();
                    int length = data.readInt();
                    byte[] buffer = length < 0 ? null : new byte[length];
                    int lNum = data.readInt();
                    int result = readFile(fd, buffer, lNum);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(buffer);
                    return true;
                }
                case TRANSACTION_writeFile: {
                    data.enforceInterface(DESCRIPTOR);
                    int fd = data.readInt();
                    byte[] buffer = data.createByteArray();
                    int lNum = data.readInt();
                    boolean sync = data.readInt() != 0;
                    int result = writeFile(fd, buffer, lNum, sync);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_removeFile: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = removeFile(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_closeFile: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = closeFile(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_fileSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = fileSize(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IFileSystemAidlInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private int callInt(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int init() throws RemoteException {
                return callInt(TRANSACTION_init, start());
            }

            @Override
            public boolean fileExists(String path) throws RemoteException {
                Parcel data = start();
                data.writeString(path);
                return callInt(TRANSACTION_fileExists, data) != 0;
            }

            @Override
            public int openFile(String path, boolean isNewFile) throws RemoteException {
                Parcel data = start();
                data.writeString(path);
                data.writeInt(isNewFile ? 1 : 0);
                return callInt(TRANSACTION_openFile, data);
            }

            @Override
            public int readFile(int fd, byte[] nByte, int lNum) throws RemoteException {
                Parcel data = start();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInt(fd);
                    data.writeInt(nByte == null ? -1 : nByte.length);
                    data.writeInt(lNum);
                    mRemote.transact(TRANSACTION_readFile, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (nByte != null) {
                        reply.readByteArray(nByte);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int writeFile(int fd, byte[] nByte, int lNum, boolean sync) throws RemoteException {
                Parcel data = start();
                data.writeInt(fd);
                data.writeByteArray(nByte);
                data.writeInt(lNum);
                data.writeInt(sync ? 1 : 0);
                return callInt(TRANSACTION_writeFile, data);
            }

            @Override
            public int removeFile(int fd) throws RemoteException {
                Parcel data = start();
                data.writeInt(fd);
                return callInt(TRANSACTION_removeFile, data);
            }

            @Override
            public int closeFile(int fd) throws RemoteException {
                Parcel data = start();
                data.writeInt(fd);
                return callInt(TRANSACTION_closeFile, data);
            }

            @Override
            public int fileSize(String path) throws RemoteException {
                Parcel data = start();
                data.writeString(path);
                return callInt(TRANSACTION_fileSize, data);
            }
        }
    }
}
