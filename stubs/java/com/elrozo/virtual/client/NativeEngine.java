// Stand-in for the virtual-app engine's native IO/network hook library (JNI, not loadable on the JVM): keeps the settings, has no virtual file system (opens fail with -1).
package com.elrozo.virtual.client;

import java.util.ArrayList;
import java.util.List;

public class NativeEngine {
    private static final List<String> ioEncryList = new ArrayList<String>();
    private static boolean disableNetwork;

    public static synchronized void entrylist(String path) {
        if (!ioEncryList.contains(path)) {
            ioEncryList.add(path);
        }
    }

    public static synchronized List<String> getIOEncrylist() {
        return new ArrayList<String>(ioEncryList);
    }

    public static void entryData(byte[] ioPermission, int ioPermissionSize, boolean use) {
    }

    public static void nativeEMMInit(String key, int type) {
    }

    public static void nativeInitFileSystem(String path) {
    }

    public static void nativeSetDisableNetwork(boolean disable) {
        disableNetwork = disable;
    }

    public static int nativeFsOpen(String path, boolean isNewFile) {
        return -1;
    }

    public static int nativeFsRead(int fd, byte[] buffer, int length) {
        return -1;
    }

    public static int nativeFsWrite(int fd, byte[] buffer, int length, boolean sync) {
        return -1;
    }

    public static int nativeFsClose(int fd) {
        return -1;
    }

    public static int nativeFsRemove(int fd) {
        return -1;
    }

    public static int nativeFsFileSize(String path) {
        return -1;
    }
}
