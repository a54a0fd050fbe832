/*
 * Static facade over the remote file-system service from VFileSystemManager: each method fetches
 * the service, forwards its arguments unchanged and returns the remote result. Any exception,
 * including a failed binder call, is printed and replaced by a fallback value: -1 for the int
 * methods and false for fileExists. Callers therefore have to treat -1 as failure instead of
 * expecting an exception.
 */
package com.elrozo.virtual.client;

import com.elrozo.virtual.client.ipc.VFileSystemManager;

public class EMMFileSystemAidlNative {

    /**
     * getService() is called on every use, so VFileSystemManager can replace a dead binder before
     * the call is forwarded.
     */
    public static int init() {
        try {
            return VFileSystemManager.get().getService().init();
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return -1;
    }
    public static boolean fileExists(String path) {
        try {
            return VFileSystemManager.get().getService().fileExists(path);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return false;
    }

    public static  int openFile(String path, boolean isNewFile){
        try {
            return VFileSystemManager.get().getService().openFile(path,isNewFile);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * fd is a descriptor returned by openFile of the same service; nByte and lNum are passed
     * through as they are, with no checks on this side.
     */
    public static int readFile(int fd, byte[] nByte, int lNum){
        try {
            return VFileSystemManager.get().getService().readFile(fd,nByte,lNum);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int writeFile(int fd, byte[] nByte, int lNum,boolean sync){
        try {
            return VFileSystemManager.get().getService().writeFile(fd,nByte,lNum,sync);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int removeFile(int fd){
        try {
            return VFileSystemManager.get().getService().removeFile(fd);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static int closeFile(int fd){
        try {
            return VFileSystemManager.get().getService().closeFile(fd);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return -1;
    }
    /**
     * Returns -1 both when the call throws and when the service itself answers -1, so the two
     * cases can't be told apart here.
     */
    public static int fileSize(String path){
        try {
            return VFileSystemManager.get().getService().fileSize(path);
        } catch (Exception  e) {
            e.printStackTrace();
        }
        return -1;
    }
}
