// Stand-in for Xposed's bridge (de.robv.android.xposed.XposedBridge). There is no Xposed runtime on
// this host: hooks are accepted and never installed.
package de.robv.android.xposed;

public final class XposedBridge {

    private XposedBridge() {
    }

    public static void hookAllMethods(Class<?> hookClass, String methodName, XC_MethodHook callback) {
    }
}
