/*
 * Central helper for the virtual space: it installs, uninstalls and mirrors apps into it, manages
 * their launcher shortcuts, keeps the app store's installed map in step and reports installs and
 * uninstalls to the server. A single process-wide instance, created lazily, holds the application
 * context and a thread pool on which silent installs run as InstallAppTask objects. InstallAppTask
 * calls back into createShortcut and notifyToServer after a successful install. Most methods first
 * check that the virtual-space module is present and return early, or return false, when it is
 * not.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMInstallOptions;
import com.lanretia.base.entity.EMMInstallResult;
import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.listener.EMMInstallCallback;
import com.lanretia.base.listener.EMMOnEmitShortcutListener;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.sandbox.util.SecureKeyManagerUtil;
import com.lanretia.secure.event.EMMSecureEventUtil;
import com.lanretia.secure.event.EventType;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.activity.EMMInstallAppActivity;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VirtualAppInstallUtil {
    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile VirtualAppInstallUtil mInstance = null;
    /**
     * Application context taken from whichever context first created the instance, so the
     * singleton keeps no Activity alive.
     */
    private Context mContext;

    //安装  卸载apk的线程池
    private int CORE_POOL_SIZE = 4;
    private int MAXIMUM_POOL_SIZE = 10;
    private int KEEP_ALIVE = 1;
    /**
     * Runs InstallAppTask for installAppSilent on API 11 and above.
     */
    private ThreadPoolExecutor threadPoolExecutorsExecutor;
    private BlockingQueue<Runnable> mWorkQueue;

    private VirtualAppInstallUtil(Context context) {
        mContext = context.getApplicationContext();
        // Unbounded queue: up to 4 tasks run and any further tasks wait in the queue until a
        // thread is free.
        mWorkQueue = new LinkedBlockingQueue<>();
        threadPoolExecutorsExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, mWorkQueue);
    }

    /**
     * Only the first caller's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static VirtualAppInstallUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (VirtualAppInstallUtil.class) {
                if (mInstance == null) {
                    mInstance = new VirtualAppInstallUtil(context);
                }
            }
        }
        return mInstance;
    }


    /**
     * 安装App
     *
     * @param path
     */
    public void installApp(final String path) {
        if (EMMModuleControlManager.getInstance().getAppVirtualControl() == null) {
            return;
        }

        // Hands interactive installation to EMMInstallAppActivity, launched from the virtual
        // control's own context.
        EMMInstallAppActivity.launch(EMMModuleControlManager.getInstance().getAppVirtualControl().getContext(), path);
    }

    /**
     * 静默安装App
     *
     * @param path
     */
    public void installAppSilent(String path, EMMInstallCallback callback) {
        // The callback may be null, as copyInstalledPkgInSpace passes. The "" argument is ignored
        // by InstallAppTask.
        AsyncTask<String, Long, Boolean> installTask = new InstallAppTask(mContext, path, callback);
        // executeOnExecutor lets up to four installs run in parallel on the pool. Below API 11 the
        // platform's default AsyncTask execution is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            installTask.executeOnExecutor(threadPoolExecutorsExecutor, "");
        else
            installTask.execute("");
    }

    /**
     * 创建快捷方式
     *
     * @param packageName
     */
    public void createShortcut(String packageName) {
        if (EMMModuleControlManager.getInstance().getAppVirtualControl() == null) {
            Log.e("VirtualAppInstallUtil", "createShortcut: 未添加虚拟空间功能");
            return;
        }
        // Shortcut labels get an "(EMM)" suffix while icons are kept as they are. removeShortcut
        // and uninstallApp build the same listener.
        EMMOnEmitShortcutListener listener = new EMMOnEmitShortcutListener() {
            @Override
            public String getName(String name) {
                Log.e("VirtualAppInstallUtil", "createShortcut: " + name);
                return name + "(EMM)";
            }

            @Override
            public Bitmap getIcon(Bitmap icon) {
                return icon;
            }
        };
        // Failure is only logged, so callers such as InstallAppTask continue either way.
        if (EMMModuleControlManager.getInstance().getAppVirtualControl().createShortcut(0, packageName, listener)) {
            Log.i("VirtualAppInstallUtil", "create shortcut success");
        } else {
            Log.i("VirtualAppInstallUtil", "create shortcut fail");
        }
    }

    /**
     * 移除快捷方式
     *
     * @param packageName
     */
    public void removeShortcut(String packageName) {
        if (EMMModuleControlManager.getInstance().getAppVirtualControl() == null) {
            Log.e("VirtualAppInstallUtil", "createShortcut: 未添加虚拟空间功能");
            return;
        }

        EMMOnEmitShortcutListener listener = new EMMOnEmitShortcutListener() {
            @Override
            public String getName(String name) {
                return name + "(EMM)";
            }

            @Override
            public Bitmap getIcon(Bitmap icon) {
                return icon;
            }
        };
        // The result of the removal is discarded here, unlike in uninstallApp, which logs it.
        EMMModuleControlManager.getInstance().getAppVirtualControl().removeShortcut(0, packageName, null, listener);
    }

    /**
     * 卸载App
     *
     * @param packageName
     */
    public boolean uninstallApp(String packageName) {
        if (EMMModuleControlManager.getInstance().getAppVirtualControl() == null) {
            return false;
        }
        // When the package is absent from the virtual space, a toast is shown and false is
        // returned without touching the installed map or the server.
        if (EMMModuleControlManager.getInstance().getAppVirtualControl().isAppInstalled(packageName)) {
            // 移除快捷方式
            EMMOnEmitShortcutListener listener = new EMMOnEmitShortcutListener() {
                @Override
                public String getName(String name) {
                    return name + "(EMM)";
                }

                @Override
                public Bitmap getIcon(Bitmap icon) {
                    return icon;
                }
            };
            // Bookkeeping happens before the actual uninstall. The shortcut, installed-map entry,
            // secure key and server notice are all handled first, and none of them depends on
            // whether uninstallPackage later succeeds.
            boolean remove = EMMModuleControlManager.getInstance().getAppVirtualControl().removeShortcut(0, packageName, null, listener);
            Log.i("emmplugin", "removeShortcut:" + remove);

            //从已安装列表中移除并通知服务器
            String version = null;
            // The recorded version is read before the entry is removed so it can be sent to the
            // server. It stays null when the map has no entry.
            Map<String, String> appInstalledMap = AppStoreDataUtil.getAppInstalledMap(EMMModuleControlManager.getInstance().getAppVirtualControl().getContext());
            if (appInstalledMap != null && appInstalledMap.containsKey(packageName)) {
                version = appInstalledMap.get(packageName);
                appInstalledMap.remove(packageName);
                AppStoreDataUtil.saveAppInstalledMap(EMMModuleControlManager.getInstance().getAppVirtualControl().getContext(), appInstalledMap);
            }
            SecureKeyManagerUtil.deleteSecureKey(mContext, packageName);
            notifyToServer(false, packageName, version, null);
            //卸载后更新白名单
            Thread thread = new Thread() {
                // Runs on its own thread after a one-second pause, then re-applies the white and
                // black list events. It is started before uninstallPackage, so the two run
                // concurrently.
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.i("PackageReceiver", "*********** handleEvents");
                    EMMSecureEventUtil.getInstance(mContext.getApplicationContext()).handleEvents(mContext.getApplicationContext(), EventType.WHITE_LIST, EventType.BLACK_LIST);
                    super.run();
                }
            };
            thread.start();

            // The return value reflects only the uninstall itself. The installed-apps cache is
            // saved afterwards regardless of it.
            boolean resultRemove = EMMModuleControlManager.getInstance().getAppVirtualControl().uninstallPackage(packageName);
            EMMModuleControlManager.getInstance().getAppVirtualControl().saveInstalledAppsCache(mContext);
            return resultRemove;
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.emm_appstore_application_notexist_uninstall_failed), Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * 卸载所有的App
     */
    public void uninstallAllapp(Context context) {
        if (EMMModuleControlManager.getInstance().getAppVirtualControl() == null) {
            Log.e("VirtualAppInstall", "uninstallAllapp: 虚拟空间功能没有添加");
            return;
        }
        // Each installed package of user 0 is uninstalled in turn and results are only logged. A
        // failed uninstall does not stop the loop, and afterwards the storage directory is deleted
        // and MediaProvider is reinstalled.
        Map<String, EMMInstalledAppInfo> infos = EMMModuleControlManager.getInstance().getAppVirtualControl().getInstalledApps(0);
        for (String key : infos.keySet()) {
            EMMInstalledAppInfo info = infos.get(key);
            boolean result = EMMModuleControlManager.getInstance().getAppVirtualControl().uninstallPackage(info.packageName);
            Log.i("VirtualAppInstallUtil", "uninstallAllapp:" + info.packageName + ":" + result);
        }
        //删除微分身虚拟存储目录
        EMMModuleControlManager.getInstance().getAppVirtualControl().deleteDir(VirtualAppContants.VP_STORAGE_ROOT_PATH);
        //安装MediaProvider
        installMediaProvider();
    }

    /**
     * Mirrors an app installed on the device into the virtual space by silently installing its
     * APK. This happens only when the device has the app and the virtual space does not.
     */
    public void copyInstalledPkgInSpace(String appcode) {
        mContext.getPackageManager();
        PackageInfo info = PackageUtil.getPackageInfo(mContext, appcode);
        if (info == null) {
            return;
        }

        boolean isInstalledInVp = VirtualAppPackageUtil.isInstalled(appcode);
        boolean isInstalledLocal = PackageUtil.isInstalled(mContext, appcode);
        Log.i("VirtualAppInstallUtil", appcode + " isInstalledInVp:" + isInstalledInVp + " isInstalledLocal:" + isInstalledLocal);

        if (!isInstalledInVp && isInstalledLocal) {
            String path;
            // publicSourceDir is preferred, with sourceDir as the fallback. With neither
            // available, nothing is installed.
            if (info.applicationInfo.publicSourceDir != null) {
                path = info.applicationInfo.publicSourceDir;
            } else {
                path = info.applicationInfo.sourceDir;
            }

            if (path == null) {
                return;
            }

            // No callback is given, so the outcome surfaces only through InstallAppTask's own
            // logging and server notice.
            VirtualAppInstallUtil.getInstance(mContext).installAppSilent(path, null);
        }
    }

    /**
     * 通知服务器
     *
     * @param install
     * @param installPackage
     */
    public void notifyToServer(boolean install, String installPackage, String versionName, App app) {
        // Store ids stay null when no App is given, as with uninstalls and with installs of apps
        // not found in the store list.
        String uidclassid = null;
        String uidappid = null;
        String uidreleaseid = null;
        if (app != null) {
            uidclassid = app.getUidclassid();
            uidappid = app.getUidappid();
            uidreleaseid = app.getUidreleaseid();
        }

        if (install) {
            // Type is "1" unless an App is given whose appstatus is not "4". For example, an App
            // with appstatus "3" sends "2", while app == null sends "1".
            String type = "1";

            if (app != null) {
                if (!"4".equals(app.getAppstatus())) {
                    type = "2";
                }
            }
            EMMAppStoreUtil.requestInstallApk(mContext, installPackage, versionName, uidclassid, uidappid, uidreleaseid, type);
        } else {
            EMMAppStoreUtil.requestUninstallApk(mContext, installPackage, versionName, uidclassid, uidappid, uidreleaseid);
        }
    }

    /**
     * Installs the MediaProvider package into the virtual space from bundled assets when it is not
     * already there, then configures its virtual storage.
     */
    public void installMediaProvider() {

        if (EMMModuleControlManager.getInstance().getAppVirtualControl() == null) {
            Log.e("VirtualAppInstallUtil", "installMediaProvider: 未添加虚拟空间功能");
            return;
        }

        EMMInstallResult result;
        boolean installed = EMMModuleControlManager.getInstance().getAppVirtualControl().isAppInstalled("com.android.providers.media");
        if (!installed) {
            EMMInstallOptions installOptions = EMMInstallOptions.makeOptions(false, false, EMMInstallOptions.UpdateStrategy.FORCE_UPDATE);

            int sdkVersion = Build.VERSION.SDK_INT;
            // The asset is chosen by API level: 22 and below use MediaProvider_10.apk, 23 uses
            // MediaProvider_6.0.apk, and anything newer uses MediaProvider.apk.
            if (sdkVersion <= 22) {
                result = EMMModuleControlManager.getInstance().getAppVirtualControl().installPackageFromAsset("MediaProvider_10.apk", installOptions);
                Log.i("VirtualAppInstallUtil", "install MediaProvider_10.apk");
            } else if (sdkVersion == 23) {
                result = EMMModuleControlManager.getInstance().getAppVirtualControl().installPackageFromAsset("MediaProvider_6.0.apk", installOptions);
                Log.i("VirtualAppInstallUtil", "install MediaProvider_6.0.apk");
            } else {
                Log.i("VirtualAppInstallUtil", "install MediaProvider.apk");
                result = EMMModuleControlManager.getInstance().getAppVirtualControl().installPackageFromAsset("MediaProvider.apk", installOptions);
            }
            Log.i("VirtualAppInstallUtil", "installMediaProvider:" + (result == null ? "false" : result.isSuccess));

            // Storage is configured even when the install result is null or unsuccessful.
            EMMModuleControlManager.getInstance().getAppVirtualControl().setVirtualStorage("com.android.providers.media", 0, VirtualAppContants.VP_STORAGE_ROOT_PATH);
            EMMModuleControlManager.getInstance().getAppVirtualControl().setVirtualStorageState("com.android.providers.media", 0, true);
        } else {
            Log.i("VirtualAppInstallUtil", "installMediaProvider installed");
        }
    }

    /**
     * For ireinforcetype "1" the check runs against the virtual space. A download is needed when
     * the app is not installed there, or when a non-empty installed version differs from the store
     * version: "1.0" installed against "1.1" gives true. An app installed with an empty version
     * gives false.
     */
    public boolean isNeedStartDownload(App mApp) {
        if ("1".equals(mApp.getIreinforcetype())) {
            //加壳应用
            boolean installed2 = VirtualAppPackageUtil.isInstalled(mContext, mApp.getAppcode());
            String versionName2 = VirtualAppPackageUtil.getVersionName(mContext, mApp.getAppcode());
            //判断是否安装
            if ((!installed2) || (!TextUtils.isEmpty(versionName2) && !versionName2.equals(mApp.getVersion()))) {
                return true;
            }
        } else {
            //非加殻应用
            if (PackageUtil.isInstalled(mContext, mApp.getAppcode())) {
                //未加壳应用需要判断是否具有返回工作台的权限
                if (EMMThirdpartAppUtil.isGoBack(mContext, mApp)) {
                    //返回申明更新数据
                    EMMThirdpartAppUtil.setAppGoBackList(mContext, mApp);
                    //向应用发送广播消息
                    EMMThirdpartAppUtil.onMandatoryGoBackNotice(mContext, mApp, true);
                    // An installed app that passes isGoBack is not downloaded. Its go-back record
                    // is updated and it is sent the notice first.
                    return false;
                }
            }
            // Reached when the app is not on the device or EMMThirdpartAppUtil.isGoBack returns
            // false.
            return true;
        }
        return false;
    }

    /**
     * 卸载MediaProvider
     */
    public void uninstallMediaProvider() {
        if (EMMModuleControlManager.getInstance().getAppVirtualControl() == null) {
            return;
        }
        // The uninstall result is ignored.
        EMMModuleControlManager.getInstance().getAppVirtualControl().uninstallPackage("com.android.providers.media");
    }

    public void installSystemCamera() {
    }
}
