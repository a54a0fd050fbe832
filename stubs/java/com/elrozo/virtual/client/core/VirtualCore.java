// Stand-in for the virtual-app engine (VirtualCore; host code, not rebuilt): runs in the host process only, holds no guest apps (installs fail), keeps the settings it is given, and registers the EMM parameter service on startup.
package com.elrozo.virtual.client.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.elrozo.virtual.client.hook.delegate.TaskDescriptionDelegate;
import com.elrozo.virtual.client.ipc.ServiceManagerNative;
import com.elrozo.virtual.remote.InstallOptions;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.elrozo.virtual.server.EMMInit.EMMInitManagerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VirtualCore {
    private static final VirtualCore INSTANCE = new VirtualCore();
    private static final String NO_ENGINE = "virtual app engine is not available";

    private Context context;
    private SettingConfig config;
    private final Set<String> visibleOutsidePackages = new HashSet<String>();
    private final Set<String> whiteActions = new HashSet<String>();
    private Map<String, String> domainMap = new HashMap<String, String>();
    private AppRequestListener appRequestListener;
    private Object appCallback;
    private TaskDescriptionDelegate taskDescriptionDelegate;
    private boolean disableNetwork;
    private String watermark;

    public interface AppRequestListener {
        void onRequestInstall(String path);

        void onRequestUninstall(String packageName);
    }

    public interface InstallCallback {
        void onFinish(InstallResult result);
    }

    public interface OnEmitShortcutListener {
        Bitmap getIcon(Bitmap originIcon);

        String getName(String originName);
    }

    public static abstract class VirtualInitializer {
        public void onMainProcess() {
        }

        public void onVirtualProcess() {
        }

        public void onServerProcess() {
        }

        public void onChildProcess() {
        }
    }

    public static VirtualCore get() {
        return INSTANCE;
    }

    public static PackageManager getPM() {
        return get().context.getPackageManager();
    }

    public void startup(Context context, SettingConfig config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        ServiceManagerNative.addService("virtual-emminit", EMMInitManagerService.get());
    }

    /** Everything runs in the host's main process here. */
    public void initialize(VirtualInitializer initializer) {
        if (initializer != null) {
            initializer.onMainProcess();
        }
    }

    public void initService() {
    }

    public Context getContext() {
        return context;
    }

    public PackageManager getUnHookPackageManager() {
        return context.getPackageManager();
    }

    public boolean is64BitEngine() {
        return false;
    }

    public void addVisibleOutsidePackage(String packageName) {
        visibleOutsidePackages.add(packageName);
    }

    public void setWhiteActionList(Set<String> actions) {
        whiteActions.clear();
        if (actions != null) {
            whiteActions.addAll(actions);
        }
    }

    public void setDomainMap(Map<String, String> map) {
        domainMap = map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
    }

    public void setAppRequestListener(AppRequestListener listener) {
        this.appRequestListener = listener;
    }

    public void setAppCallback(Object callback) {
        this.appCallback = callback;
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        this.taskDescriptionDelegate = delegate;
    }

    public void setDisableNetwork(boolean disable) {
        this.disableNetwork = disable;
    }

    public void initEMM(String username, String token, String deviceId, String sandboxKey, String realName,
                        boolean banScreen, String watermarkJson) {
        this.watermark = watermarkJson;
    }

    public String getWatermark() {
        return watermark;
    }

    public InstallResult installPackageSync(String apkPath, InstallOptions options) {
        return InstallResult.makeFailure(null, NO_ENGINE);
    }

    public InstallResult installPackageFromAsset(String assetName, InstallOptions options) {
        return InstallResult.makeFailure(null, NO_ENGINE);
    }

    public void installPackage(String apkPath, InstallOptions options, InstallCallback callback) {
        if (callback != null) {
            callback.onFinish(InstallResult.makeFailure(null, NO_ENGINE));
        }
    }

    public boolean uninstallPackage(String packageName) {
        return false;
    }

    public boolean cleanPackageData(String packageName, int userId) {
        return false;
    }

    public void preOpt(String packageName) throws IOException {
    }

    public List<InstalledAppInfo> getInstalledApps(int flags) {
        return new ArrayList<InstalledAppInfo>();
    }

    public InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        return null;
    }

    public boolean isAppInstalled(String packageName) {
        return false;
    }

    public int[] getPackageInstalledUsers(String packageName) {
        return new int[0];
    }

    public boolean isPackageLaunchable(String packageName) {
        return false;
    }

    public boolean isPackageLaunched(int userId, String packageName) {
        return false;
    }

    public Intent getLaunchIntent(String packageName, int userId) {
        return null;
    }

    public Intent getActionIntent(String action, String packageName, String type, int userId) {
        return null;
    }

    public Intent getClassIntent(String packageName, String type, int userId) {
        return null;
    }

    public boolean createShortcut(int userId, String packageName, OnEmitShortcutListener listener) {
        return false;
    }

    public boolean removeShortcut(int userId, String packageName, Intent intent, OnEmitShortcutListener listener) {
        return false;
    }

    public boolean isAppRunning(String packageName, int userId, boolean foreground) {
        return false;
    }

    public boolean isAppRunningEx(String packageName, int userId) {
        return false;
    }

    public boolean isVirtualAppRunning() {
        return false;
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessesEx() {
        return new ArrayList<ActivityManager.RunningAppProcessInfo>();
    }

    public void killApp(String packageName, int userId) {
    }

    public void killAllApps() {
    }
}
