// Stand-in for the virtual-app engine (VirtualCore; host code, not rebuilt): runs in the host process only, keeps the
// settings it is given and registers the EMM parameter service on startup. An install copies the package archive to
// a new file under files/virtual/app/ (a new name each time: the host keeps what it read from a path), reads it there
// and keeps the app in its map, which startup rebuilds from those files; an archive it can't read fails. Launch and
// action intents name the archive's activity that declares them; the guest's code never runs here (VActivityManager
// hands the intent to the host).
package com.elrozo.virtual.client.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;

import com.elrozo.virtual.client.hook.delegate.TaskDescriptionDelegate;
import com.elrozo.virtual.client.ipc.ServiceManagerNative;
import com.elrozo.virtual.remote.InstallOptions;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.remote.InstalledAppInfo;
import com.elrozo.virtual.server.EMMInit.EMMInitManagerService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;

public final class VirtualCore {
    private static final VirtualCore INSTANCE = new VirtualCore();
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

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
    /** package name -> the app installed in the container. */
    private final Map<String, InstalledAppInfo> installed = new ConcurrentHashMap<String, InstalledAppInfo>();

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
        installed.clear();
        File[] apps = appRoot().listFiles();
        for (int i = 0; apps != null && i < apps.length; i++) {
            register(apps[i], context.getPackageManager().getPackageArchiveInfo(apps[i].getPath(), 0));
        }
    }

    private File appRoot() {
        File root = new File(context.getFilesDir(), "virtual/app");
        root.mkdirs();
        return root;
    }

    /** Keeps the archive in this file as the installed app, in place of an earlier one; a file that is no archive goes. */
    private void register(File apk, PackageInfo archive) {
        if (archive == null) {
            apk.delete();
            return;
        }
        InstalledAppInfo earlier = installed.put(archive.packageName,
                new InstalledAppInfo(archive.packageName, apk.getPath(), 0, 0, installed.size() + 1));
        if (earlier != null) {
            new File(earlier.apkPath).delete();
        }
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
        File apk;
        try {
            apk = File.createTempFile("app", ".apk", appRoot());
            copy(new FileInputStream(apkPath), apk);
        } catch (IOException | RuntimeException e) {
            return InstallResult.makeFailure(null, e.toString());
        }
        PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        if (archive == null) {
            apk.delete();
            return InstallResult.makeFailure(null, "not a package archive: " + apkPath);
        }
        InstallResult result = new InstallResult();
        result.isSuccess = true;
        result.isUpdate = installed.containsKey(archive.packageName);
        result.packageName = archive.packageName;
        register(apk, archive);
        return result;
    }

    public InstallResult installPackageFromAsset(String assetName, InstallOptions options) {
        File apk = new File(context.getCacheDir(), assetName);
        try {
            copy(context.getAssets().open(assetName), apk);
        } catch (IOException e) {
            return InstallResult.makeFailure(null, e.toString());
        }
        return installPackageSync(apk.getPath(), options);
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (InputStream from = in; FileOutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = from.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    public void installPackage(String apkPath, InstallOptions options, InstallCallback callback) {
        InstallResult result = installPackageSync(apkPath, options);
        if (callback != null) {
            callback.onFinish(result);
        }
    }

    public boolean uninstallPackage(String packageName) {
        InstalledAppInfo app = packageName == null ? null : installed.remove(packageName);
        if (app != null) {
            new File(app.apkPath).delete();
        }
        return app != null;
    }

    public boolean cleanPackageData(String packageName, int userId) {
        return false;
    }

    public void preOpt(String packageName) throws IOException {
    }

    public List<InstalledAppInfo> getInstalledApps(int flags) {
        return new ArrayList<InstalledAppInfo>(installed.values());
    }

    public InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        return packageName == null ? null : installed.get(packageName);
    }

    public boolean isAppInstalled(String packageName) {
        return getInstalledAppInfo(packageName, 0) != null;
    }

    /** Apps are installed for user 0 only. */
    public int[] getPackageInstalledUsers(String packageName) {
        return isAppInstalled(packageName) ? new int[]{0} : new int[0];
    }

    public boolean isPackageLaunchable(String packageName) {
        return getLaunchIntent(packageName, 0) != null;
    }

    public boolean isPackageLaunched(int userId, String packageName) {
        return false;
    }

    public Intent getLaunchIntent(String packageName, int userId) {
        return activityIntent(packageName, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
    }

    /** The package comes first, as its one caller (EMMLoadingAppActivity, through the control) gives it. */
    public Intent getActionIntent(String packageName, String action, String category, int userId) {
        return activityIntent(packageName, action, category);
    }

    /**
     * An intent for the installed app's first activity with an intent filter of this action and category, read from
     * the archive's manifest; null if none declares them.
     */
    private Intent activityIntent(String packageName, String action, String category) {
        InstalledAppInfo app = getInstalledAppInfo(packageName, 0);
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = app == null ? null : pm.getPackageArchiveInfo(app.apkPath, 0);
        if (archive == null) {
            return null;
        }
        try {
            XmlResourceParser xml = pm.getResourcesForApplication(archive.applicationInfo).getAssets()
                    .openXmlResourceParser("AndroidManifest.xml");
            String activity = null;
            boolean hasAction = false;
            boolean hasCategory = false;
            for (int t = xml.next(); t != XmlPullParser.END_DOCUMENT; t = xml.next()) {
                String name = t == XmlPullParser.START_TAG ? xml.getAttributeValue(ANDROID_NS, "name") : null;
                if (t == XmlPullParser.START_TAG && xml.getDepth() == 3) { // a component of <application>
                    activity = "activity".equals(xml.getName()) ? name : null;
                } else if (t == XmlPullParser.START_TAG && "intent-filter".equals(xml.getName())) {
                    hasAction = hasCategory = false;
                } else if (t == XmlPullParser.START_TAG) {
                    hasAction |= "action".equals(xml.getName()) && action.equals(name);
                    hasCategory |= "category".equals(xml.getName()) && category.equals(name);
                } else if (t == XmlPullParser.END_TAG && "intent-filter".equals(xml.getName())
                        && activity != null && hasAction && hasCategory) {
                    String className = activity.startsWith(".") ? packageName + activity
                            : activity.contains(".") ? activity : packageName + "." + activity;
                    return new Intent(action).addCategory(category).setClassName(packageName, className);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
