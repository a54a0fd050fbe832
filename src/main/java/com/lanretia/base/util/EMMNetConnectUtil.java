package com.lanretia.base.util;

import java.util.HashSet;
import java.util.Set;

/**
 * 记录需要断网运行的私密空间应用（包名）。
 */
public class EMMNetConnectUtil {

    private static EMMNetConnectUtil mInstance;

    private final Set<String> mDisConnectPkgNames = new HashSet<>();

    public static synchronized EMMNetConnectUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EMMNetConnectUtil();
        }
        return mInstance;
    }

    public synchronized void setDisConnectPkgName(String packageName) {
        if (packageName != null) {
            mDisConnectPkgNames.add(packageName);
        }
    }

    public synchronized boolean isDisConnectPkgName(String packageName) {
        return packageName != null && mDisConnectPkgNames.contains(packageName);
    }
}
