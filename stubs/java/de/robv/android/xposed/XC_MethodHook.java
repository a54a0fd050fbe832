// Stand-in for Xposed's method hook (de.robv.android.xposed.XC_MethodHook): the callbacks and the
// call's parameters. The stand-in host never calls them (see XposedHelpers).
package de.robv.android.xposed;

public abstract class XC_MethodHook {

    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
    }

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {
    }

    public static class MethodHookParam {
        public Object[] args;
        private Object result;

        public void setResult(Object result) {
            this.result = result;
        }
    }
}
