/*
 * Adapts the virtual-app engine (VirtualCore, VPackageManager, VActivityManager,
 * VirtualStorageManager and NativeEngine) to the host's IEMMAppVitrualControl interface,
 * converting the engine's install, app-info and shortcut types to and from EMM entity types. It
 * also drives engine startup and per-process initialization and installs a bundled media provider
 * APK into the container after checking its MD5. It pushes EMM session and policy values into the
 * container through a key-value parameter service (writePram/readPram), which onVirtualProcess
 * later reads back. Several steps call back through EMMModuleControlManager's registered control
 * instead of calling this object directly. The encrypted file helpers rewrite "/data/user/0/" to
 * "/data/data/" before every native file-system call.
 */
package com.lanretia.emmvirtual.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.appstore.utils.AppStoreContants;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMInstallOptions;
import com.lanretia.base.entity.EMMInstallResult;
import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.entity.EMMProductType;
import com.lanretia.base.entity.EMMVAEncryptType;
import com.lanretia.base.listener.EMMInstallCallback;
import com.lanretia.base.listener.EMMOnEmitShortcutListener;
import com.lanretia.base.modulecontrol.IEMMAppVitrualControl;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.EMMNetConnectUtil;
import com.lanretia.base.util.EMMProcessUtil;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.config.util.ServerConfig;
import com.lanretia.emmvirtual.EMMVirtualDataUtil;
import com.lanretia.emmvirtual.delegate.MyAppRequestListener;
import com.lanretia.emmvirtual.delegate.MyComponentDelegate;
import com.lanretia.emmvirtual.delegate.MyTaskDescriptionDelegate;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.crypto.EMMFileCryptUtils;
import com.lanretia.sandbox.util.FileControl;
import com.lanretia.sandbox.util.SecureKeyManagerUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.util.EMMAutoFillInUtil;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.lanretia.secure.policy.util.EMMScreenUtil;
import com.lanretia.watermark.entity.Watermark;
import com.google.gson.Gson;
import com.velnevik.apptunnel.AppTunnelUtil;
import com.elrozo.virtual.GmsSupport;
import com.elrozo.virtual.client.NativeEngine;
import com.elrozo.virtual.client.VClient;
import com.elrozo.virtual.client.core.SettingConfig;
import com.elrozo.virtual.client.core.VirtualCore;
import com.elrozo.virtual.client.ipc.EMMInitManager;
import com.elrozo.virtual.client.ipc.VActivityManager;
import com.elrozo.virtual.client.ipc.VPackageManager;
import com.elrozo.virtual.client.ipc.VirtualStorageManager;
import com.elrozo.virtual.helper.compat.PermissionCompat;
import com.elrozo.virtual.helper.utils.FileUtils;
import com.elrozo.virtual.helper.utils.MD5Utils;
import com.elrozo.virtual.os.VEnvironment;
import com.elrozo.virtual.remote.InstallOptions;
import com.elrozo.virtual.remote.InstallResult;
import com.elrozo.virtual.remote.InstalledAppInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields; every method fetches the engine singletons at call time, so this class holds
 * no state between calls.
 */
public class IEMMAppVitrualControlImpl implements IEMMAppVitrualControl {

    @Override
    public void killApp(String packageName, int userId) {
        VirtualCore.get().killApp(packageName, userId);
    }

    @Override
    public boolean isAppRunningEx(String pkg, int userId) {
        return VirtualCore.get().isAppRunningEx(pkg, userId);
    }

    @Override
    public boolean isAppRunning(String packageName, int userId, boolean foreground) {
        return VirtualCore.get().isAppRunning(packageName,userId,foreground);
    }

    @Override
    public boolean isVirtualAppRunning() {
        return VirtualCore.get().isVirtualAppRunning();
    }

    @Override
    public void killAllApps() {
        VirtualCore.get().killAllApps();
    }

    @Override
    public String getAbsolutePath() {
        return VirtualCore.get().getContext().getFilesDir().getAbsolutePath();
    }

    @Override
    public void saveInstalledAppsCache(Context context) {
        // Takes a snapshot of the engine's installed list with flags 0 and stores it;
        // getInstalledAppsCache returns this stored map until the next save or clear, not a fresh
        // engine query.
        Map<String, EMMInstalledAppInfo> emmInstalledAppInfoMap = getInstalledApps(0);
        EMMVirtualDataUtil.getInstance(context.getApplicationContext()).setInstallAppMap(emmInstalledAppInfoMap);
    }

    @Override
    public Map<String,EMMInstalledAppInfo> getInstalledAppsCache(Context context) {
        // Reads only the stored snapshot, so packages installed or removed since the last
        // saveInstalledAppsCache call are not reflected here.
        return EMMVirtualDataUtil.getInstance(context).getInstallAppMap();
    }

    @Override
    public void clearInstalledAppsCache(Context context) {
        EMMVirtualDataUtil.getInstance(context).clear();
    }

    @Override
    public Map<String,EMMInstalledAppInfo> getInstalledApps(int flags) {
        // Always returns a map, empty when the engine list is null or empty; entries are keyed by
        // package name, so two engine entries for one package leave only the later one.
        Map<String,EMMInstalledAppInfo> resultMap=new HashMap<>();
        List<InstalledAppInfo> installedApps=  VirtualCore.get().getInstalledApps(flags);
        if(installedApps!=null&&!installedApps.isEmpty()){
            for(int i=0;i<installedApps.size();i++){
                InstalledAppInfo appInfo=installedApps.get(i);
                // Copies only package name, appMode, flag and appId into the EMM type; other
                // engine fields are dropped.
                resultMap.put(appInfo.packageName,new EMMInstalledAppInfo(appInfo.packageName,appInfo.appMode,appInfo.flag,appInfo.appId));
            }
        }
        return resultMap;
    }

    @Override
    public List<PackageInfo> getRunningAppList(int userId) {
        // Checks every installed package one by one, calling isAppRunning with foreground set to
        // false, and collects PackageInfo only for those reported as running; a null engine list
        // gives an empty list.
        List<InstalledAppInfo> installedAppInfoList= VirtualCore.get().getInstalledApps(0);
        List<PackageInfo> mList = new ArrayList<>();
        if(installedAppInfoList!=null){
            for (InstalledAppInfo info : installedAppInfoList) {
                boolean appRunning = VirtualCore.get().isAppRunning(info.packageName, 0, false);
                if (appRunning) {
                    mList.add(info.getPackageInfo(0));
                }
            }
        }
        return mList;
    }

    @Override
    public boolean is64BitEngine() {
        return VirtualCore.get().is64BitEngine();
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flag) throws PackageManager.NameNotFoundException {
        return VirtualCore.get().getUnHookPackageManager().getApplicationInfo(packageName,flag);
    }

    @Override
    public PackageInfo getPackageInfo(String packageName, int flag, int userId) {
        return VPackageManager.get().getPackageInfo(packageName,0,userId);
    }

    @Override
    public int[] getPackageInstalledUsers(String packageName) {
        return VirtualCore.get().getPackageInstalledUsers(packageName);
    }

    @Override
    public boolean isPackageLaunched(int userId, String packageName) {
        return VirtualCore.get().isPackageLaunched(userId,packageName);
    }

    @Override
    public Context getContext() {
        return VirtualCore.get().getContext();
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessesEx() {
        return VirtualCore.get().getRunningAppProcessesEx();
    }

    @Override
    public boolean uninstallPackage(String packageName) {
        // Keeps the uninstall result to return after the cache refresh below.
        boolean uninstall=VirtualCore.get().uninstallPackage(packageName);
        Context context=VirtualCore.get().getContext();
        // Refreshes the persisted installed-app cache after every uninstall attempt, successful or
        // not, so getInstalledAppsCache matches the engine's list again.
        EMMModuleControlManager.getInstance().getAppVirtualControl().saveInstalledAppsCache(context);
        return uninstall;
    }

    @Override
    public boolean isAppInstalled(String packageName) {
        return VirtualCore.get().isAppInstalled(packageName);
    }

    @Override
    public void initService() {
        VirtualCore.get().initService();
    }

    @Override
    public boolean removeShortcut(int userId, String packageName, Intent intent, final EMMOnEmitShortcutListener EMMlistener) {
        //注意这里做了一层封装
        VirtualCore.OnEmitShortcutListener onEmitShortcutListener=new VirtualCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap originIcon) {
                return EMMlistener.getIcon(originIcon);
            }

            @Override
            public String getName(String originName) {
                return  EMMlistener.getName(originName);
            }
        };
        return VirtualCore.get().removeShortcut(userId,packageName,intent,onEmitShortcutListener);
    }

    @Override
    public boolean createShortcut(int userId, String packageName, final EMMOnEmitShortcutListener EMMlistener) {
        //注意这里做了一层封装
        VirtualCore.OnEmitShortcutListener onEmitShortcutListener=new VirtualCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap originIcon) {
                return EMMlistener.getIcon(originIcon);
            }

            @Override
            public String getName(String originName) {
                return  EMMlistener.getName(originName);
            }
        };
        return VirtualCore.get().createShortcut(userId,packageName,onEmitShortcutListener);
    }

    @Override
    public EMMInstallResult installPackageFromAsset(String installPackageName,EMMInstallOptions emmInstallOptions) {
        InstallOptions installOptions;
        // Maps the EMM update strategy one-to-one onto the engine's enum; any value not listed
        // falls back to TERMINATE_IF_EXIST, while useSourceLocationApk and notify are passed
        // through unchanged.
        switch (emmInstallOptions.updateStrategy){
            case COMPARE_VERSION:{
                installOptions=new InstallOptions(emmInstallOptions.useSourceLocationApk,emmInstallOptions.notify,InstallOptions.UpdateStrategy.COMPARE_VERSION);
                break;
            }
            case FORCE_UPDATE:{
                installOptions=new InstallOptions(emmInstallOptions.useSourceLocationApk,emmInstallOptions.notify,InstallOptions.UpdateStrategy.FORCE_UPDATE);
                break;
            }
            case TERMINATE_IF_EXIST:{
                installOptions=new InstallOptions(emmInstallOptions.useSourceLocationApk,emmInstallOptions.notify,InstallOptions.UpdateStrategy.TERMINATE_IF_EXIST);
                break;
            }
            case IGNORE_NEW_VERSION:{
                installOptions=new InstallOptions(emmInstallOptions.useSourceLocationApk,emmInstallOptions.notify,InstallOptions.UpdateStrategy.IGNORE_NEW_VERSION);
                break;
            }
            default:{
                installOptions=new InstallOptions(emmInstallOptions.useSourceLocationApk,emmInstallOptions.notify,InstallOptions.UpdateStrategy.TERMINATE_IF_EXIST);
                break;
            }
        }

        InstallResult  installResult=  VirtualCore.get().installPackageFromAsset(installPackageName, installOptions);
        // A null engine result is returned as null rather than a failed EMMInstallResult, so
        // callers must check for null before reading fields.
        if(installResult==null){
            return null;
        }else {
            return new EMMInstallResult(installResult.isSuccess,installResult.isUpdate,installResult.packageName,installResult.error);
        }

    }

    @Override
    public void installPackage(String packName ,EMMInstallOptions emmInstallOptions, final EMMInstallCallback emmCallback) {

        // Converts the engine's result into an EMMInstallResult field by field (isSuccess,
        // isUpdate, packageName, error) before handing it to the EMM callback.
        VirtualCore.InstallCallback installCallback=new VirtualCore.InstallCallback() {
            @Override
            public void onFinish(InstallResult installResult) {
                EMMInstallResult  emmInstallResult=new EMMInstallResult(installResult.isSuccess,installResult.isUpdate,installResult.packageName,installResult.error);
                emmCallback.onFinish(emmInstallResult);
            }
        };
        InstallOptions installOptions;
        // Same strategy mapping as installPackageFromAsset, only listed in a different order; the
        // default again is TERMINATE_IF_EXIST.
        switch (emmInstallOptions.updateStrategy){
            case FORCE_UPDATE:{
                installOptions=new InstallOptions(emmInstallOptions.useSourceLocationApk,emmInstallOptions.notify,InstallOptions.UpdateStrategy.FORCE_UPDATE);
                break;
            }
            case TERMINATE_IF_EXIST:{
                installOptions=new InstallOptions(emmInstallOptions.useSourceLocationApk,emmInstallOptions.notify,InstallOptions.UpdateStrategy.TERMINATE_IF_EXIST);
                break;
            }
            case COMPARE_VERSION:{
                installOptions=new InstallOptions(emmInstallOptions.useSourceLocationApk,emmInstallOptions.notify,InstallOptions.UpdateStrategy.COMPARE_VERSION);
                break;
            }
            case IGNORE_NEW_VERSION:{
                installOptions=new InstallOptions(emmInstallOptions.useSourceLocationApk,emmInstallOptions.notify,InstallOptions.UpdateStrategy.IGNORE_NEW_VERSION);
                break;
            }
            default:{
                installOptions=new InstallOptions(emmInstallOptions.useSourceLocationApk,emmInstallOptions.notify,InstallOptions.UpdateStrategy.TERMINATE_IF_EXIST);
                break;
            }
        }
        // This method returns nothing; the install outcome reaches the caller only through
        // installCallback.
        VirtualCore.get().installPackage(packName,installOptions ,installCallback);
    }

    @Override
    public EMMInstallResult installPackageSync(String packageName, EMMInstallOptions options) {
        InstallOptions installOptions;
        switch (options.updateStrategy){
            case FORCE_UPDATE:{
                installOptions=new InstallOptions(options.useSourceLocationApk,options.notify,InstallOptions.UpdateStrategy.FORCE_UPDATE);
                break;
            }
            case TERMINATE_IF_EXIST:{
                installOptions=new InstallOptions(options.useSourceLocationApk,options.notify,InstallOptions.UpdateStrategy.TERMINATE_IF_EXIST);
                break;
            }
            case COMPARE_VERSION:{
                installOptions=new InstallOptions(options.useSourceLocationApk,options.notify,InstallOptions.UpdateStrategy.COMPARE_VERSION);
                break;
            }
            case IGNORE_NEW_VERSION:{
                installOptions=new InstallOptions(options.useSourceLocationApk,options.notify,InstallOptions.UpdateStrategy.IGNORE_NEW_VERSION);
                break;
            }
            default:{
                installOptions=new InstallOptions(options.useSourceLocationApk,options.notify,InstallOptions.UpdateStrategy.TERMINATE_IF_EXIST);
                break;
            }
        }
        // Unlike installPackage, the result comes back from this call itself instead of through a
        // callback.
        InstallResult  installResult=  VirtualCore.get().installPackageSync(packageName, installOptions);
        // A null engine result is passed on as null, matching installPackageFromAsset.
        if(installResult!=null){
            return new EMMInstallResult(installResult.isSuccess, installResult.isUpdate, installResult.packageName, installResult.error);
        }else {
            return null;
        }
    }

    @Override
    public Intent getLaunchIntent(String packageName, int userId) {
        return  VirtualCore.get().getLaunchIntent(packageName, userId);
    }

    @Override
    public Intent getActionIntent(String action, String packageName, String type, int userId) {
        return VirtualCore.get().getActionIntent(action,packageName,type,userId);
    }

    @Override
    public Intent getClassIntent(String packageName, String type, int userId) {
        return VirtualCore.get().getClassIntent(packageName,type,userId);
    }

    @Override
    public void preOpt(String packageName) throws IOException {
        VirtualCore.get().preOpt(packageName);
    }

    @Override
    public List<String> getVirtualInstallList() {
        List<InstalledAppInfo> list = VirtualCore.get().getInstalledApps(0);
        // Returns null, not an empty list, when the engine list is null; a null entry inside the
        // list is skipped, so the result can be shorter than the engine list.
        List<String> resultList=null;
        if(list!=null){
            resultList=new ArrayList<>();
            for(InstalledAppInfo info: list){
                if(info!=null) {
                    resultList.add(info.packageName);
                }
            }
        }
        return resultList;
    }

    @Override
    public EMMInstalledAppInfo getInstalledAppInfo(String packageName, int getFlags) {
        // Stays null when the engine has no record for packageName, so callers must check the
        // result.
        EMMInstalledAppInfo resultEMMInstalledAppInfo=null;
        InstalledAppInfo installedAppInfo=VirtualCore.get().getInstalledAppInfo(packageName,getFlags);
        if(installedAppInfo!=null){
            resultEMMInstalledAppInfo=new EMMInstalledAppInfo(installedAppInfo.packageName,installedAppInfo.appMode,installedAppInfo.flag,installedAppInfo.appId);
        }
        return resultEMMInstalledAppInfo;
    }

    @Override
    public boolean isPackageLaunchable(String packageName) {
        return VirtualCore.get().isPackageLaunchable(packageName);
    }

    @Override
    public PackageManager getPM() {
        return VirtualCore.getPM();
    }

    @Override
    public void setAppRequestListener(Context context) {
        // Builds a new MyAppRequestListener on each call and hands it to the engine;
        // onServerProcess below is where this file calls it.
        MyAppRequestListener appRequestListener=new MyAppRequestListener(context);
        VirtualCore.get().setAppRequestListener(appRequestListener);
    }

    @Override
    public void initialize(final Context context) {
        // Swaps the external-storage prefix of the crypt folder path for VP_STORAGE_ROOT_PATH,
        // giving the crypt folder's mirror inside virtual storage, and deletes that mirror if it
        // exists before the engine is initialized.
        String cryptFolder = EMMFileCryptUtils.getCryptFolder();
        String outRoot = Environment.getExternalStorageDirectory().toString();
        File cryptRootFolder = new File(cryptFolder
                .replace(outRoot, VirtualAppContants.VP_STORAGE_ROOT_PATH));
        if(cryptRootFolder.exists()){
            FileControl.deleteFile(cryptRootFolder);
        }
        EMMInitSettingUtil.getInstance().getInitSettings().getVAEncryptionType();
        // The engine calls one of these methods depending on which kind of process is starting, so
        // per-process setup belongs in the matching method; the main and child process hooks do
        // nothing.
        VirtualCore.VirtualInitializer virtualInitializer = new VirtualCore.VirtualInitializer() {

            @Override
            public void onMainProcess() {

            }

            @Override
            public void onVirtualProcess() {
                //初始化内部加密
                String entryption_type=EMMModuleControlManager.getInstance().getAppVirtualControl().readPram(VirtualAppContants.KEY_ENTRYTION_TYPE);
                if(!TextUtils.isEmpty(entryption_type)){
                    try {
                        int encryptionType=Integer.valueOf(entryption_type);
                        String key=EMMModuleControlManager.getInstance().getAppVirtualControl().readPram(VirtualAppContants.KEY_SANDBOXKEY);
                        initEntrytion(context,encryptionType,key);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }


                // Registers the component and task-description delegates through the registered
                // control, which in this class forwards each to VirtualCore.
                EMMModuleControlManager.getInstance().getAppVirtualControl().setAppCallback();
                EMMModuleControlManager.getInstance().getAppVirtualControl().setTaskDescriptionDelegate();


                // The whitelist holds one vendor store update action plus ACTION_CALL and
                // ACTION_VIEW; adding an action means adding it to this set before it is passed to
                // setWhiteActionList.
                HashSet<String> actionSet = new HashSet<>();
                actionSet.add("com.huawei.appmarket.intent.action.ThirdUpdateAction");
                actionSet.add(Intent.ACTION_CALL);
                actionSet.add(Intent.ACTION_VIEW);
                EMMModuleControlManager.getInstance().getAppVirtualControl().setWhiteActionList(actionSet);


                Log.i("emmplugin","emmva **************onVirtualProcess");
                // The media provider is installed here only for product type ABC, and in
                // onServerProcess only for every other type, so each product type installs it from
                // exactly one kind of process.
                if(EMMInitSettingUtil.getInstance().getInitSettings().getEMMProductType()==EMMProductType.ABC.getValue()){
                    installMediaProvider();
                }

            }

            @Override
            public void onServerProcess() {
                if(EMMInitSettingUtil.getInstance().getInitSettings().getEMMProductType()!=EMMProductType.ABC.getValue()){
                    installMediaProvider();
                }

                // The request listener is registered only in the server process, using the context
                // captured by initialize.
                EMMModuleControlManager.getInstance().getAppVirtualControl().setAppRequestListener(context);


                // Registers a fixed list of package names with addVisibleOutsidePackage;
                // supporting another package means adding one more call here.
                VirtualCore.get().addVisibleOutsidePackage("com.tencent.mobileqq");
                VirtualCore.get().addVisibleOutsidePackage("com.tencent.mobileqqi");
                VirtualCore.get().addVisibleOutsidePackage("com.tencent.minihd.qq");
                VirtualCore.get().addVisibleOutsidePackage("com.tencent.qqlite");
                VirtualCore.get().addVisibleOutsidePackage("com.facebook.katana");
                VirtualCore.get().addVisibleOutsidePackage("com.whatsapp");
                VirtualCore.get().addVisibleOutsidePackage("com.tencent.mm");
                VirtualCore.get().addVisibleOutsidePackage("com.immomo.momo");
                VirtualCore.get().addVisibleOutsidePackage("com.hansion.chosehead");
                VirtualCore.get().addVisibleOutsidePackage("file.emm.jianqiao.file2");
            }

            @Override
            public void onChildProcess() {
            }

        };
        // Hands the callbacks to the engine; none of the code inside virtualInitializer runs until
        // the engine invokes it.
        VirtualCore.get().initialize(virtualInitializer);
    }

    public void installMediaProvider() {
        // Bails out when no control is registered, because every step below goes through
        // EMMModuleControlManager's control rather than this object.
        if (EMMModuleControlManager.getInstance().getAppVirtualControl() == null) {
            Log.i("VirtualAppInstallUtil", "Control() is null");
            return;
        }
        // Only on API 29 (Build.VERSION_CODES.Q) is an installed copy removed, and only when its
        // formatted version is "9", so the check below finds the package missing and installs the
        // API 29 asset.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            //卸载MediaProvider(9.0)
            boolean installed = EMMModuleControlManager.getInstance().getAppVirtualControl().isAppInstalled("com.android.providers.media");
            if (installed) {
                PackageInfo info = EMMModuleControlManager.getInstance().getAppVirtualControl().getPackageInfo("com.android.providers.media", 0, 0);
                Log.i("VirtualAppInstallUtil", "info:" + PackageUtil.formatVersion(info.versionName));
                if (info != null) {
                    String tempVersion = PackageUtil.formatVersion(info.versionName);
                    if (TextUtils.equals(tempVersion, "9"))
                        EMMModuleControlManager.getInstance().getAppVirtualControl().uninstallPackage("com.android.providers.media");
                }
            }
        }
        // Installs only when the package is absent; an existing copy, including one that survived
        // the API 29 check above, is left in place and logged.
        if (!EMMModuleControlManager.getInstance().getAppVirtualControl().isAppInstalled("com.android.providers.media")) {
            // FORCE_UPDATE with useSourceLocationApk and notify both false.
            EMMInstallOptions options = EMMInstallOptions.makeOptions(false, false, EMMInstallOptions.UpdateStrategy.FORCE_UPDATE);
            int version = Build.VERSION.SDK_INT;
            String appName;
            String fileMD5;
            // The asset is chosen by API level: 29 and above gets MediaProvider_10.apk, 28 gets
            // MediaProvider_9.0.apk, 24 to 27 get MediaProvider.apk, and 23 or lower get
            // MediaProvider_6.0.apk; for example API 26 selects MediaProvider.apk with its own
            // expected digest.
            if (version >= 29) {//安卓10的补丁
                appName = "MediaProvider_10.apk";
                fileMD5 = "f348bbdaed237666a35bcab72396b6d3";
            } else if (version == 28) {//安卓9的补丁
                appName = "MediaProvider_9.0.apk";
                fileMD5 = "7007feab06271f810f36ab3461696371";
            } else if (version > 23 && version < 28) {//安卓7、8的补丁
                appName = "MediaProvider.apk";
                fileMD5 = "271a3d53917dc158a9fc4a17f62404b5";
            } else {//安卓6的补丁
                appName = "MediaProvider_6.0.apk";
                fileMD5 = "80bdc7100275566b53cb867b25e2d7d3";
            }
            try {
                InputStream is1 = getContext().getAssets().open(appName);
                String md5 = MD5Utils.getFileMD5String(is1);
                // Installs only when the asset's MD5 equals the expected digest for that API
                // level; on a mismatch nothing is installed and both digests are logged.
                if (fileMD5.equals(md5)) {
                    EMMInstallResult installResult = EMMModuleControlManager.getInstance().getAppVirtualControl().installPackageFromAsset(appName,options);
                    // Points user 0's virtual storage for the installed package at
                    // VP_STORAGE_ROOT_PATH and then enables it.
                    String packPath = VirtualAppContants.VP_STORAGE_ROOT_PATH;
                    EMMModuleControlManager.getInstance().getAppVirtualControl().setVirtualStorage(installResult.packageName, 0, packPath);
                    EMMModuleControlManager.getInstance().getAppVirtualControl().setVirtualStorageState(installResult.packageName,0,true);
                    Log.i("VirtualAppInstallUtil", "installMediaProvider " + appName + (installResult == null ? " false" : " " + installResult.isSuccess));
                } else {
                    Log.i("VirtualAppInstallUtil", "different MD5 between " + fileMD5 + " and " + md5);
                    DebugLogger.log(3, "different MD5 ", "between " + fileMD5 + " and " + md5);
                }
            } catch (Exception e) {
                Log.i("VirtualAppInstallUtil", "Exception is " + e);
            }
        } else {
            Log.i("VirtualAppInstallUtil", "installMediaProvider already installed");
        }
    }

    @Override
    public void setTaskDescriptionDelegate() {
        VirtualCore.get().setTaskDescriptionDelegate(new MyTaskDescriptionDelegate());
    }

    @Override
    public void setAppCallback() {
        MyComponentDelegate callback = new MyComponentDelegate();
        VirtualCore.get().setAppCallback(callback);
    }

    @Override
    public void setWhiteActionList(HashSet<String> actionSet) {
        VirtualCore.get().setWhiteActionList(actionSet);
    }

    @Override
    public void startup( Context context,String applicationPkgName) throws Throwable {
        // The anonymous SettingConfig answers the engine's per-package policy questions for the
        // host named applicationPkgName.
        SettingConfig config = new SettingConfig(applicationPkgName) {
            @Override
            public Intent onHandleLauncherIntent(Intent originIntent) {
//                originIntent 就是为插件安装完成之后创建的空Intent
//                此处要求宿主返回自己的启动界面
                Log.i("emmplugin","onHandleLauncherIntent");
                // Builds an intent for the host's configured main activity; FLAG_ACTIVITY_NEW_TASK
                // allows it to be started from a Context that is not an Activity.
                Intent backIntent =new Intent(VirtualCore.get().getContext(),EMMInitSettingUtil.getInstance().getInitSettings().getMainActivityClass());
                backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return backIntent;
            }

            @Override
            public boolean isUseRealDataDir(String pkg) {
                // Only the two listed package names get the real data directory; every other
                // package, including null, returns false.
                if ("com.tencent.tmgp.cf".equals(pkg)) {
                    return true;
                }
                if ("com.tencent.tmgp.pubgmhd".equals(pkg)) {
                    return true;
                }
                return false;
            }

            @Override
            public AppLibConfig getAppLibConfig(String pkg) {
                // Every package gets UseRealLib, whatever pkg is.
                return AppLibConfig.UseRealLib;
            }

            @Override
            public boolean isDisableDrawOverlays(String pkg) {
                return super.isDisableDrawOverlays(pkg);
            }

            @Override
            public boolean isHostIntent(Intent intent) {
                // An intent counts as a host intent only when its data URI has the scheme
                // "market"; an intent with no data URI returns false without touching the scheme.
                return intent.getData() != null && "market".equals(intent.getData().getScheme());
            }

            @Override
            public String get64bitEnginePackageName() {
                return null;
            }

            @Override
            public boolean isAllowCreateShortcut() {
                return false;
            }

            @Override
            public boolean isEnableIORedirect() {
                return true;
            }
        };
        // Passes the config to the engine together with the caller's context.
        VirtualCore.get().startup(context, config);
    }

    @Override
    public ApplicationInfo getUnHookApplicationInfo(String packageName, int flag) throws PackageManager.NameNotFoundException {
        return VirtualCore.get().getUnHookPackageManager().getApplicationInfo(packageName,0);
    }

    @Override
    public void initEMM(String packageName) {
        // Gathers the host's identity, session and policy values for packageName, writes them to
        // the parameter service, then hands the raw values to VirtualCore.initEMM.
        Context appContext = VirtualCore.get().getContext();
        String token = EMMInternalUtil.getToken(appContext);
        String username = EMMInternalUtil.getUsername(appContext);
        String deviceid = EMMInternalUtil.getDeviceID(appContext);
        String sandboxKey = SecureKeyManagerUtil.getSecureKey(appContext, packageName);
        boolean needAudit = EMMInitSettingUtil.getInstance().getInitSettings().isNeedUploadThirdAppAudit();
        boolean banScreen = EMMScreenUtil.isBanScreen(appContext,packageName);
        String realName = EMMInternalUtil.getRealName(appContext);

        String apppackage = packageName;
        String type = PolicyType.WATERWARK.getValue();
        Watermark watermark = EMMPolicyUtil.getInstance(appContext).getWatermark(apppackage, type);
        // Stays empty when there is no watermark policy or Gson fails, and that empty string is
        // still written and passed to the engine.
        String watermarkJson="";
        if(watermark!=null){
            try {
                Gson gson=new Gson();
                watermarkJson=gson.toJson(watermark);
            }catch (Exception e){
                DebugLogger.log(3, "openThirdpartApp", "watermark: ", e);
            }
        }

        // The stored KEY_SANDBOXKEY is the first 32 characters of the host package's own secure
        // key, which onVirtualProcess passes to initEntrytion; substring throws if that key is
        // shorter than 32 characters.
        String key = SecureKeyManagerUtil.getSecureKey(appContext, appContext.getPackageName()).substring(0,32);

        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_USERNAME,username);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_DEVICEID,deviceid);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_TOKEN,token);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_SANDBOXKEY,key);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_REALNAME,EMMInternalUtil.getRealName(appContext));
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_BANSCREEN,""+banScreen);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_WATERMARK,watermarkJson);

        // Tunnel IP, domain map as JSON and tunnel port are written together; the domain key is
        // written only when getDomainConfig returns a map, otherwise any older value is left
        // untouched.
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_TUNNEL_IP, AppTunnelUtil.getTunnelIp());
        Map<String, String> map = AppTunnelUtil.getDomainConfig();
        if (map != null) {
            Gson gson = new Gson();
            String domainJson = gson.toJson(map);
            EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_DOMAIN, domainJson);
        }
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_TUNNEL_PORT,ServerConfig.getInstance().emmTunnelPort);
        String mobile = EMMInternalUtil.getUserMobile(appContext);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_MOBILE, mobile);
        String sessionId = EMMSessionManager.getInstance().getSessionId();
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_COOKIE, sessionId);
        String department = EMMInternalUtil.getDepartment(appContext);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_DEPARTMENT, department);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_AUDIT, needAudit+"");
        // Booleans are stored as the strings "true" or "false" by string concatenation.
        String isDisableNetwork = EMMNetConnectUtil.getInstance().isDisConnectPkgName(packageName)+"";
        Log.i("emmplugin","isDisableNetwork:"+isDisableNetwork);
        // The network-disable flag, like the forbidden-paste flag below, is written under
        // packageName, unlike the global keys around it, so each app keeps its own value.
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(packageName, VirtualAppContants.KEY_DISABLE_NETWORK, isDisableNetwork);
        boolean needWaterMark = EMMPolicyUtil.getInstance(appContext).isNeedWaterMark(packageName, PolicyType.WATERWARK.getValue());
        // Stored as "0" when a watermark is needed and "1" when it is not; any reader of
        // KEY_NEED_WATERMARK must use this encoding.
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_NEED_WATERMARK, needWaterMark?"0":"1");
        String pwdFillIn = EMMAutoFillInUtil.getThirdpartFillInData(appContext);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_PWD_FILLIN, pwdFillIn);
        // Always reset to "false" here; the App overload of initEMM overwrites it afterwards from
        // the gateway type.
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_VPN_OPEN,"false");
        // Written as a decimal string so that onVirtualProcess can parse it back with
        // Integer.valueOf.
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_ENTRYTION_TYPE,EMMInitSettingUtil.getInstance().getInitSettings().getVAEncryptionType()+"");
        boolean isDisableShare = EMMPolicyDataUtil.isDisableShare(appContext);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_DISABLE_SHARE, isDisableShare+"");
        // Each isCanShare call asks about one numeric share type for this package and stores the
        // result under its own key.
        boolean file = EMMPolicyUtil.isCanShare(packageName, 1,appContext, null);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_SANDBOX_FILE_SHARE, file+"");
        boolean picture = EMMPolicyUtil.isCanShare(packageName, 2, appContext, null);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_PHOTO_SHARE, picture+"");
        boolean encryption = EMMPolicyUtil.isCanShare(packageName, 3, appContext, null);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_SANDBOX_FILE_ENCRYPT, encryption+"");
        boolean waterMark = EMMPolicyUtil.isCanShare(packageName, 4, appContext, null);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_PHOTO_WATERMARK, waterMark+"");
        boolean encryptionAndWaterMark = EMMPolicyUtil.isCanShare(packageName, 5, appContext, null);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_SHARE_FILE_AUDIO, encryptionAndWaterMark+"");
        boolean textAudit = EMMPolicyUtil.isCanShare(packageName, 8, appContext, null);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_TEXT_AUDIT, textAudit+"");
        // KEY_TEXT_SHARE holds the negation of isDisableShare, so it is "true" when sharing is
        // allowed, the opposite of KEY_DISABLE_SHARE above.
        boolean disableShare = !EMMPolicyDataUtil.isDisableShare(appContext);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_TEXT_SHARE, disableShare+"");
        boolean disableCopyPaste = EMMPolicyDataUtil.isDisableCopyPaste(appContext);
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(packageName, VirtualAppContants.KEY_FORBIDDEN_PASTE, disableCopyPaste+"");
        //是否启用X5应用打开文件
        App mApp = AppStoreDataUtil.getAppByAppCode(appContext,packageName);
        // The reader tool type is written only when the app store has a record for packageName;
        // otherwise nothing is written for that key.
        if(mApp!=null){
            String readtooltype = mApp.getReadtooltype();
            Log.e("TAG", "initEMM: 677 open file type" + packageName+" 1是x5  "+readtooltype );
            EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_READ_TOOL_TYPE, readtooltype + "");
        }
        // The engine gets sandboxKey, which is packageName's own secure key, not the truncated
        // host key stored under KEY_SANDBOXKEY.
        VirtualCore.get().initEMM(username,token,deviceid,sandboxKey,realName,banScreen,watermarkJson);
    }

    @Override
    public void initEMM(App mApp) {
        // Runs the full initEMM first, so the VPN flag written next replaces the "false" written
        // inside it; a null gateway type throws here when equals is called on it.
        initEMM(mApp.getAppcode());
        EMMModuleControlManager.getInstance().getAppVirtualControl().writePram(VirtualAppContants.KEY_VPN_OPEN,mApp.getGatewaytype().equals(AppStoreContants.NETWORK_TYPE_VPN)?"true":"false");
    }

    @Override
    public String getWatermark() {
        return VirtualCore.get().getWatermark();
    }

    @Override
    public boolean cleanPackageData(String packageName, int userId) {
        return VirtualCore.get().cleanPackageData(packageName,userId);
    }

    @Override
    public boolean isAppRunningManager(String packageName, int userId, boolean foreground) {
        return VActivityManager.get().isAppRunning(packageName,userId,foreground);
    }

    @Override
    public void killAppByPkgManager(String pkg, int userId) {
        VActivityManager.get().killAppByPkg(pkg,userId);
    }

    @Override
    public boolean isCheckPermissionRequired(ApplicationInfo applicationInfo) {
        return PermissionCompat.isCheckPermissionRequired(applicationInfo);
    }

    @Override
    public String[] getDangrousPermissions(String packageName) {
        return VPackageManager.get().getDangrousPermissions(packageName);
    }

    @Override
    public boolean checkPermissions(String[] permissions, boolean SelfOnly) {
        return PermissionCompat.checkPermissions(permissions,SelfOnly);
    }

    @Override
    public String getCurrentPackage() {
        return VClient.get().getCurrentPackage();
    }

    @Override
    public void nativeSetDisableNetwork(boolean isDisable) {
        // Sets the disable flag in both the native layer and VirtualCore so the two stay in step.
        NativeEngine.nativeSetDisableNetwork(isDisable);
        VirtualCore.get().setDisableNetwork(isDisable);
    }

    @Override
    public boolean IOListIsEmpty() {
        return NativeEngine.getIOEncrylist().isEmpty();
    }

    @Override
    public void setVirtualStorage(String packageName, int userId, String vsPath) {
        VirtualStorageManager.get().setVirtualStorage(packageName,userId,vsPath);
    }

    @Override
    public void setVirtualStorageState(String packageName, int userId, boolean enable) {
        VirtualStorageManager.get().setVirtualStorageState(packageName,userId,enable);
    }

    @Override
    public void startActivity(Intent intent, int userId) {
        VActivityManager.get().startActivity(intent,userId);
    }

    @Override
    public void entryData(byte[] iOPermission, int iOPermissionSize, boolean use) {
        NativeEngine.entryData(iOPermission,iOPermissionSize,use);
    }

    @Override
    public boolean isGoogleAppOrService(String packageName) {
        return GmsSupport.isGoogleAppOrService(packageName);
    }

    @Override
    public int deleteDir(String vpStorageFolderPath) {
        return FileUtils.deleteDir(vpStorageFolderPath);
    }

    @Override
    public String getPath64(String pkg) {
        return VEnvironment.getPackageResourcePath64(pkg).getPath();
    }

    @Override
    public String getPath(String pkg) {
        return VEnvironment.getPackageResourcePath(pkg).getPath();
    }

    @Override
    public File getOdexFile64(String pkg) {
        return VEnvironment.getOdexFile64(pkg);
    }

    @Override
    public File getOdexFile(String pkg) {
        return VEnvironment.getOdexFile(pkg);
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) {
        return VPackageManager.get().getApplicationInfo(packageName,0,userId);
    }

    @Override
    public void setDomainMap(Map<String, String> domainMap) {
        VirtualCore.get().setDomainMap(AppTunnelUtil.getDomainConfig());
    }

    /**
     * Creates the parent directories and an empty file through java.io first, then writes the
     * bytes through the native file system instead of java.io.
     */
    @Override
    public void writeFile(byte[] data, String filePath) {
        File file = new File(filePath);
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        if(!file.exists()){
            try {
                file.createNewFile();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Rewrites the user-0 path alias to its /data/data form, for example
        // "/data/user/0/p/files/a" becomes "/data/data/p/files/a"; the native calls always receive
        // this form.
        String vaPath = filePath.replace("/data/user/0/","/data/data/");
        Log.i("emmva","vaPath:"+vaPath);
        try {
            int fd = NativeEngine.nativeFsOpen(vaPath,true);
            // A native open result of -1 means failure, and the method returns without writing and
            // without telling the caller.
            if(fd==-1){
                return;
            }
            NativeEngine.nativeFsWrite(fd,data,data.length,true);
            NativeEngine.nativeFsClose(fd);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public byte[] readFile(String filePath) {
        // Sizes the buffer from nativeFsFileSize and reads once; a failed open or any exception
        // gives an empty array, so callers cannot tell an empty file from a failed read.
        String vaPath = filePath.replace("/data/user/0/", "/data/data/");
        int fd = NativeEngine.nativeFsOpen(vaPath, false);
        int size = NativeEngine.nativeFsFileSize(vaPath);
        if (fd != -1) {
            try {
                byte[] buffer = new byte[size];
                NativeEngine.nativeFsRead(fd, buffer, buffer.length);
                NativeEngine.nativeFsClose(fd);
                return buffer;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new byte[0];
    }

    @Override
    public void removeFile(String path) {
        // Always deletes the plain file; only when the configured encryption type is FILE_SYSTEM
        // is the native file-system entry for the rewritten path removed as well.
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }

        if( EMMInitSettingUtil.getInstance().getInitSettings().getVAEncryptionType()==EMMVAEncryptType.FILE_SYSTEM.getValue()){
            Log.i("emmva","removeFile:"+path);
            String vaPath = path.replace("/data/user/0/","/data/data/");
            int fd = NativeEngine.nativeFsOpen(vaPath,false);
            if(fd!=-1){
                NativeEngine.nativeFsRemove(fd);
            }
        }
    }

    @Override
    public void initEntrytion(final Context context,int type,String key) {
        Log.i("initEntrytion","type:"+type);
        // Native initialization with key and type runs only outside the host's main process.
        if (!EMMProcessUtil.isMainProcess(context.getApplicationContext())) {
            NativeEngine.nativeEMMInit(key, type);
        }
        // FILE_SYSTEM and CONTENT_ENCRYPTION both register external storage and the package's
        // files/va_sdcard directory under its /data/data and /data/user/0 forms, so either path
        // form is covered; only FILE_SYSTEM also initializes the native file system at
        // VP_STORAGE_FILESYSTEM_PATH, and any other type registers nothing.
        if(type==EMMVAEncryptType.FILE_SYSTEM.getValue()){
            NativeEngine.entrylist(Environment.getExternalStorageDirectory().getAbsolutePath());
            NativeEngine.entrylist("/data/data/"+context.getPackageName()+"/files/va_sdcard/");
            NativeEngine.entrylist("/data/user/0/"+context.getPackageName()+"/files/va_sdcard/");
            NativeEngine.nativeInitFileSystem(VirtualAppContants.VP_STORAGE_FILESYSTEM_PATH);
        }else if(type==EMMVAEncryptType.CONTENT_ENCRYPTION.getValue()){
            NativeEngine.entrylist(Environment.getExternalStorageDirectory().getAbsolutePath());
            NativeEngine.entrylist("/data/data/"+context.getPackageName()+"/files/va_sdcard/");
            NativeEngine.entrylist("/data/user/0/"+context.getPackageName()+"/files/va_sdcard/");
        }
    }

    @Override
    public void launchApp(int userId, String packageName) {
        VActivityManager.get().launchApp(0,packageName);
    }

    @Override
    public String getSDCardPath() {
        return VirtualAppContants.VP_STORAGE_ROOT_PATH;
    }

    @Override
    public void writePram(String pkg,String key,String value){
        try {
            // Writes under pkg only; any exception, such as the service being unavailable, is
            // printed and dropped, so a failed write is invisible to callers.
            EMMInitManager.get().getService().writePramByPkg(pkg,key,value);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void writePram(List<String> pkgList, String key, boolean disable){
        try {
            // A null or empty list writes the flag once as a global key; otherwise it is written
            // under each package, and since the loop sits inside the try, a failure stops at the
            // first failing package.
            if(pkgList==null||pkgList.isEmpty()){
                EMMInitManager.get().getService().writePram(key,disable?"true":"false");
            }else {
                for(String pkg:pkgList){
                    EMMInitManager.get().getService().writePramByPkg(pkg,key,disable?"true":"false");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void writePram(String key,String value){
        try {
            // Global write; exceptions are printed and swallowed like the per-package writes
            // above.
            EMMInitManager.get().getService().writePram(key,value);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String readPram(String pkg,String key){
        // Returns "" when the service call throws, but passes on null if the service itself
        // returns null; onVirtualProcess's TextUtils.isEmpty check treats both the same.
        String result="";
        try {
            result=EMMInitManager.get().getService().readPramByPkg(pkg,key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String readPram(String key){
        // Same fallback as the per-package read: "" on an exception, otherwise whatever the
        // service returns, null included.
        String result="";
        try {
            result=EMMInitManager.get().getService().readPram(key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
