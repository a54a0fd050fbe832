/*
 * Runs a silent install of a package file into the virtual space and, when it succeeds, records
 * and reports the new app. doInBackground hands the path to the virtual control's installPackage
 * with force-update options, and all follow-up work happens in the anonymous callback rather than
 * in the task's own result. On success that callback refreshes the installed-apps cache, sets up
 * virtual storage, optionally adds a shortcut, stores the version in the app store's installed
 * map, clears the download status, looks up the store entry and notifies the server through
 * VirtualAppInstallUtil. On both success and failure it then forwards the outcome to the caller's
 * callback when one was given.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMInstallOptions;
import com.lanretia.base.entity.EMMInstallResult;
import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.listener.EMMInstallCallback;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.log.DebugLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstallAppTask extends AsyncTask<String, Long, Boolean> {
    private Context mContext;
    private String mPath;
    /**
     * Caller's callback. It may be null, which is checked before the result is forwarded.
     */
    private EMMInstallCallback mInstallCallback;

    public InstallAppTask(Context context, String path, EMMInstallCallback callback) {
        super();
        mContext = context;
        mPath = path;
        mInstallCallback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Without the virtual-space module there is nothing to install into, so the task ends with
        // false and the caller's callback is never invoked.
        if (EMMModuleControlManager.getInstance().getAppVirtualControl() == null) {
            Log.e("InstallAppTask", "doInBackground: 未添加虚拟空间功能");
            return false;
        }
        boolean result = false;
        // 执行静默安装
        EMMInstallOptions installOptions = EMMInstallOptions.makeOptions(false, false, EMMInstallOptions.UpdateStrategy.FORCE_UPDATE);
        // The path passed to the constructor is used here. The execute() parameters are ignored.
        EMMModuleControlManager.getInstance().getAppVirtualControl().installPackage(mPath, installOptions, new EMMInstallCallback() {
            @Override
            public void onFinish(EMMInstallResult emmInstallResult) {
                if (emmInstallResult.isSuccess) {
                    // Persists the virtual control's installed-app cache now that the package is
                    // in place.
                    EMMModuleControlManager.getInstance().getAppVirtualControl().saveInstalledAppsCache(mContext);
                    // 写入安装成功日志
                    Log.i("emmplugin", "安装成功：" + emmInstallResult.packageName);
                    DebugLogger.log(Log.DEBUG, "InstallTask", emmInstallResult.packageName + ": 安装成功");
                    // 创建虚拟存储数据目录
                    EMMModuleControlManager.getInstance().getAppVirtualControl().setVirtualStorage(emmInstallResult.packageName, 0, VirtualAppContants.VP_STORAGE_ROOT_PATH);
                    // Storage is configured for user 0 under VP_STORAGE_ROOT_PATH and then
                    // switched on, with the same two calls installMediaProvider makes.
                    EMMModuleControlManager.getInstance().getAppVirtualControl().setVirtualStorageState(emmInstallResult.packageName, 0, true);
                    //加入到已安装列表中
                    Map<String, String> appInstalledMap = AppStoreDataUtil.getAppInstalledMap(mContext);
                    // A missing stored map starts a fresh one, so the first installed app is still
                    // recorded.
                    if (appInstalledMap == null) {
                        appInstalledMap = new HashMap<>();
                    }
                    //根据设置判断是否创建快捷方式
                    if (EMMInitSettingUtil.getInstance().getInitSettings().isAllowShortcut()) {
                        VirtualAppInstallUtil.getInstance(mContext).createShortcut(emmInstallResult.packageName);
                    }
                    // Stays empty when the virtual control has no info or package info for the
                    // app, and that empty string is what gets stored and reported.
                    String version = "";
                    EMMInstalledAppInfo infoEMM = EMMModuleControlManager.getInstance().getAppVirtualControl().getInstalledAppInfo(emmInstallResult.packageName, 0);
                    if (infoEMM != null) {
                        PackageInfo packageInfo = infoEMM.getPackageInfo(0);
                        if (packageInfo != null) {
                            version = packageInfo.versionName;
                        }
                    }
                    // The map is keyed by package name, so reinstalling or updating replaces the
                    // earlier version entry.
                    appInstalledMap.put(emmInstallResult.packageName, version);
                    AppStoreDataUtil.saveAppInstalledMap(mContext, appInstalledMap);
                    EMMDownloadService.removeAppDownloadStatusMap(mContext, emmInstallResult.packageName);
                    // Finds the store entry whose appcode equals the installed package name,
                    // taking the first match across all types. app stays null when nothing matches
                    // or the list is empty, and notifyToServer then sends null store ids.
                    List<AppType> appStoreList = AppStoreDataUtil.getAppStoreList(mContext);
                    App app = null;
                    boolean needBreak = false;
                    if (appStoreList != null && !appStoreList.isEmpty()) {
                        // 遍历所有类型
                        for (AppType appType : appStoreList) {
                            List<App> apps = appType.getApplist();
                            if (apps != null && !apps.isEmpty()) {
                                // 遍历应用
                                for (App a : apps) {
                                    if (a.getAppcode().equals(emmInstallResult.packageName)) {
                                        needBreak = true;
                                        app = a;
                                        break;
                                    }
                                }
                            }
                            // The inner break only leaves the app loop. This flag stops the outer
                            // loop over types as well.
                            if (needBreak) {
                                break;
                            }
                        }
                    }
                    // 通知服务器
                    VirtualAppInstallUtil.getInstance(mContext).notifyToServer(true, emmInstallResult.packageName, version, app);
                } else {
                    // 写入安装失败日志
                    DebugLogger.log(Log.DEBUG, "InstallTask", emmInstallResult.packageName + ": 安装失败！");
                }
                // Reached for both success and failure. The caller gets a new EMMInstallResult
                // holding only error, isSuccess, isUpdate and packageName.
                if (mInstallCallback != null) {
                    EMMInstallResult emmInstallResultTmp = new EMMInstallResult();
                    emmInstallResultTmp.error = emmInstallResult.error;
                    emmInstallResultTmp.isSuccess = emmInstallResult.isSuccess;
                    emmInstallResultTmp.isUpdate = emmInstallResult.isUpdate;
                    emmInstallResultTmp.packageName = emmInstallResult.packageName;
                    mInstallCallback.onFinish(emmInstallResultTmp);
                }
            }
        });

        // Always false, including after a successful install. Callers learn the outcome only from
        // mInstallCallback.
        return result;
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
    }

}
