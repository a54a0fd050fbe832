package com.elrozo.virtual.os;

import com.elrozo.virtual.client.core.VirtualCore;

import java.io.File;

/**
 * 虚拟空间的目录结构：宿主数据目录下的 virtual（64 位引擎为 virtual64）
 */
public class VEnvironment {

    private static File getRoot(boolean is64) {
        File dataDir = new File(VirtualCore.get().getContext().getApplicationInfo().dataDir);
        return new File(dataDir, is64 ? "virtual64" : "virtual");
    }

    private static File getPackageDir(String packageName, boolean is64) {
        return new File(new File(new File(getRoot(is64), "data"), "app"), packageName);
    }

    public static File getPackageResourcePath(String packageName) {
        return new File(getPackageDir(packageName, false), "base.apk");
    }

    public static File getPackageResourcePath64(String packageName) {
        return new File(getPackageDir(packageName, true), "base.apk");
    }

    public static File getOdexFile(String packageName) {
        return new File(new File(getRoot(false), "opt"), "data@app@" + packageName + "-1@base.apk@classes.dex");
    }

    public static File getOdexFile64(String packageName) {
        return new File(new File(getRoot(true), "opt"), "data@app@" + packageName + "-1@base.apk@classes.dex");
    }
}
