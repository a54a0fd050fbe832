package com.lanretia.base.modulecontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMInstallOptions;
import com.lanretia.base.entity.EMMInstallResult;
import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.listener.EMMInstallCallback;
import com.lanretia.base.listener.EMMOnEmitShortcutListener;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 私密空间（虚拟应用引擎）控制接口，由 emmvirtual 模块实现，经 EMMModuleControlManager 获取。
 */
public interface IEMMAppVitrualControl {

    void killApp(String packageName, int userId);

    boolean isAppRunningEx(String pkg, int userId);

    boolean isAppRunning(String packageName, int userId, boolean foreground);

    boolean isVirtualAppRunning();

    void killAllApps();

    String getAbsolutePath();

    void saveInstalledAppsCache(Context context);

    Map<String,EMMInstalledAppInfo> getInstalledAppsCache(Context context);

    void clearInstalledAppsCache(Context context);

    Map<String,EMMInstalledAppInfo> getInstalledApps(int flags);

    List<PackageInfo> getRunningAppList(int userId);

    boolean is64BitEngine();

    ApplicationInfo getApplicationInfo(String packageName, int flag) throws PackageManager.NameNotFoundException;

    PackageInfo getPackageInfo(String packageName, int flag, int userId);

    int[] getPackageInstalledUsers(String packageName);

    boolean isPackageLaunched(int userId, String packageName);

    Context getContext();

    List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessesEx();

    boolean uninstallPackage(String packageName);

    boolean isAppInstalled(String packageName);

    void initService();

    boolean removeShortcut(int userId, String packageName, Intent intent, EMMOnEmitShortcutListener EMMlistener);

    boolean createShortcut(int userId, String packageName, EMMOnEmitShortcutListener EMMlistener);

    EMMInstallResult installPackageFromAsset(String installPackageName,EMMInstallOptions emmInstallOptions);

    void installPackage(String packName, EMMInstallOptions emmInstallOptions, EMMInstallCallback emmCallback);

    EMMInstallResult installPackageSync(String packageName, EMMInstallOptions options);

    Intent getLaunchIntent(String packageName, int userId);

    Intent getActionIntent(String action, String packageName, String type, int userId);

    Intent getClassIntent(String packageName, String type, int userId);

    void preOpt(String packageName) throws IOException;

    List<String> getVirtualInstallList();

    EMMInstalledAppInfo getInstalledAppInfo(String packageName, int getFlags);

    boolean isPackageLaunchable(String packageName);

    PackageManager getPM();

    void setAppRequestListener(Context context);

    void initialize(Context context);

    void setTaskDescriptionDelegate();

    void setAppCallback();

    void setWhiteActionList(HashSet<String> actionSet);

    void startup(Context context,String applicationPkgName) throws Throwable;

    ApplicationInfo getUnHookApplicationInfo(String packageName, int flag) throws PackageManager.NameNotFoundException;

    void initEMM(String packageName);

    void initEMM(App mApp);

    String getWatermark();

    boolean cleanPackageData(String packageName, int userId);

    boolean isAppRunningManager(String packageName, int userId, boolean foreground);

    void killAppByPkgManager(String pkg, int userId);

    boolean isCheckPermissionRequired(ApplicationInfo applicationInfo);

    String[] getDangrousPermissions(String packageName);

    boolean checkPermissions(String[] permissions, boolean SelfOnly);

    String getCurrentPackage();

    void nativeSetDisableNetwork(boolean isDisable);

    boolean IOListIsEmpty();

    void setVirtualStorage(String packageName, int userId, String vsPath);

    void setVirtualStorageState(String packageName, int userId, boolean enable);

    void startActivity(Intent intent, int userId);

    void entryData(byte[] iOPermission, int iOPermissionSize, boolean use);

    boolean isGoogleAppOrService(String packageName);

    int deleteDir(String vpStorageFolderPath);

    String getPath64(String pkg);

    String getPath(String pkg);

    File getOdexFile64(String pkg);

    File getOdexFile(String pkg);

    ApplicationInfo getApplicationInfo(String packageName, int flags, int userId);

    void setDomainMap(Map<String, String> domainMap);

    void writeFile(byte[] data, String filePath);

    byte[] readFile(String filePath);

    void removeFile(String path);

    void initEntrytion(Context context,int type,String key);

    void launchApp(int userId, String packageName);

    String getSDCardPath();

    void writePram(String pkg,String key,String value);

    void writePram(List<String> pkgList, String key, boolean disable);

    void writePram(String key,String value);

    String readPram(String pkg,String key);

    String readPram(String key);
}
