/*
 * Reacts to package install and removal broadcasts by keeping the local app-store records and the
 * server in step with the device. A change to the EMM client's own package only marks the client
 * update as done, deletes its downloaded installer and clears the stored update info before
 * returning. For other packages, a logged-in session first re-runs white-list and black-list event
 * handling on a background thread. A full removal then drops the cached version, deletes the
 * secure key, reports the uninstall and may restart a pending rollback download. An install of a
 * listed store app records its version, refreshes the launcher and reports the install.
 */
package com.velnevik.icolleague2.emm.appstore.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.EMMClientDownloadStatus;
import com.lanretia.base.rom.RomUtils;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.EMMMdmAidlUtil;
import com.lanretia.base.util.EMMMdmAssistUtil;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.util.SecureKeyManagerUtil;
import com.lanretia.secure.event.EMMSecureEventUtil;
import com.lanretia.secure.event.EventType;
import com.lanretia.secure.policy.launcher.EMMLauncherUtil;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageReceiver extends BroadcastReceiver {

	String TAG = "PackageReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The data string has the form "package:<name>", so stripping the prefix leaves the bare
		// package name used by every check below.
		String appPackage = intent.getDataString().replace("package:", "");
		Log.i("PackageReceiver", "appCode:" + appPackage + ",action:" + intent.getAction());
		// This branch is taken for any action on the client package, including removal, and always
		// returns before the list and server handling.
		if (appPackage.equals(EMMInternalUtil.getEMMPackageName())) {
			EMMLoginDataUtil.getInstance(context).setUpdateEMM(true);
			EMMLoginDataUtil.getInstance(context).setEMMUpdateVersionMsg("");
			DebugLogger.log(Log.DEBUG, PackageReceiver.class.getSimpleName(), "发送更新EMM客户端请求");
			// The update info is JSON for an EMMClientDownloadStatus; parse errors are only
			// logged, and the info is still cleared below.
			if (!TextUtils.isEmpty(EMMLoginDataUtil.getInstance(context).getEMMUpdateInfo())) {
				try {
					EMMClientDownloadStatus status = new Gson().fromJson(EMMLoginDataUtil.getInstance(context).getEMMUpdateInfo(), EMMClientDownloadStatus.class);
					if (status != null && !TextUtils.isEmpty(status.getPath())) {
						File file = new File(status.getPath());
						if (file.exists()) {
							Log.i(TAG, "删除成功：" + status.getPath());
							file.delete();
						}
					}
				} catch (Exception e) {
					DebugLogger.log(Log.DEBUG, PackageReceiver.class.getSimpleName(), "getEMMUpdateInfo", e);
				}
			}
			EMMLoginDataUtil.getInstance(context).setEMMUpdateInfo("");
			return;
		}

		// The event handling runs on its own thread so it stays off the broadcast thread; it
		// happens for every action that reaches here, not just adds and removes.
		if (EMMLoginDataUtil.getInstance(context).isLogined()) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					Log.i("PackageReceiver", "*********** handleEvents");
					EMMSecureEventUtil.getInstance(context).handleEvents(context, EventType.WHITE_LIST, EventType.BLACK_LIST);
					super.run();
				}
			};
			thread.start();
		}

		// EXTRA_REPLACING is true for the removal half of an upgrade, so an update in place is not
		// reported as an uninstall.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {

			Map<String, String> appInstalledMap = AppStoreDataUtil.getAppInstalledMap
					(context);
			// Stays empty when the package has no cached entry, and that empty version is what the
			// server receives.
			String version="";
			if (appInstalledMap != null && appInstalledMap.containsKey(appPackage)) {
				version = appInstalledMap.get(appPackage);
				appInstalledMap.remove(appPackage);
				DebugLogger.log(Log.DEBUG, PackageReceiver.class.getSimpleName(), "读取缓存，package:" + appPackage + " version:" + version);
				AppStoreDataUtil.saveAppInstalledMap(context, appInstalledMap);
			}

			SecureKeyManagerUtil.deleteSecureKey(context, appPackage);

			notifyToServer(context, false, appPackage, version, null);

			// The rollback list is a JSON map from package name to App; a matching entry starts
			// that App's download and is then removed and saved, so each entry triggers only once.
			String appGoBackList = EMMLoginDataUtil.getInstance(context).getAppGoBackList();
			if (!TextUtils.isEmpty(appGoBackList)) {
				DebugLogger.log(1, PackageReceiver.class.getSimpleName(), "第三方应用回退数据:" + appGoBackList);
				Map<String, App> map = new Gson().fromJson(appGoBackList, new TypeToken<Map<String, App>>(){}.getType());
				if (map != null && !map.isEmpty()) {
					DebugLogger.log(1, PackageReceiver.class.getSimpleName(), "第三方应用回退数据大小:" + map.size());
					if (map.containsKey(appPackage)) {
						App app = map.get(appPackage);
						if (app != null) {
							EMMAppStoreUtil.onStartDownloadService(context, app);
							map.remove(appPackage);
							EMMLoginDataUtil.getInstance(context).setAppGoBackList(new Gson().toJson(map));
						}
					}
				}
			}
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {

			EMMMdmAidlUtil.getAsInterface();
			if (appPackage.equals("com.lanretia.appiron.mdmassist")) {
				Log.i("PackageReceiver", "发送mdmassist安装成功广播");

				DebugLogger.log(Log.DEBUG, TAG, "发送mdmassist安装成功广播   com.lanretia.appiron.mdmassist.install.action");
				context.sendBroadcast(new Intent("com.lanretia.appiron.mdmassist.install.action"));
				// On ROMs matched by neither check the path stays empty, and deleteApkFile then
				// does nothing.
				String apkPath = "";
				if (RomUtils.checkIsHuaweiRom()) {
					apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "emm" + File.separator + "mdmassist_huawei.apk";
				} else if (RomUtils.checkIsMiuiRom()) {
					apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "emm" + File.separator + "mdmassist_xiaomi.apk";
				}
				deleteApkFile(apkPath);
				EMMMdmAssistUtil.startMDMAssistApp(context);
				EMMMdmAssistUtil.slientSet(context);
				EMMMdmAidlUtil.startMDMAssistApp(context.getApplicationContext(), false);
				EMMMdmAidlUtil.getAsInterface().slientSet(context.getApplicationContext());
				// The assist package returns here, so it is never looked up in the store list or
				// reported to the server.
				return;
			}

			List<App> appStoreLists = AppStoreDataUtil.getAppStoreLists(context);
			if (appStoreLists == null || appStoreLists.isEmpty()) {
				return;
			}

			boolean isInArray = false;
			App app = null;
			for (App mApp : appStoreLists) {
				if (appPackage.equals(mApp.getAppcode())) {
					isInArray = true;
					app = mApp;
					break;
				}
			}

			if (!isInArray)
				return;

			// Empty when the package manager cannot find the package.
			String validVersion = getVersionName(context, appPackage);
			// When checkUpdate returns true for the installed version against the store version,
			// the install is neither recorded nor reported.
			if (PackageUtil.checkUpdate(context, validVersion, app.getVersion())) {
				return;
			}

			Map<String, String> appInstalledMap = AppStoreDataUtil.getAppInstalledMap(context);
			if (appInstalledMap == null) {
				appInstalledMap = new HashMap<>();
			}
			// A reinstall overwrites the previous version stored for the same package.
			appInstalledMap.put(appPackage, validVersion);
			AppStoreDataUtil.saveAppInstalledMap(context, appInstalledMap);

			EMMLauncherUtil.onOpenOrCloseLauncher(context, EMMPolicyDataUtil.isOpenLauncher(context));

			notifyToServer(context, true, appPackage, validVersion, app);
		}
	}

	/**
	 * The result of delete is ignored.
	 */
	private void deleteApkFile(String apkPath) {
		if (TextUtils.isEmpty(apkPath)) {
			return;
		}
		File file = new File(apkPath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Uninstalls always pass a null app, so the three ids go out as null; installs carry the ids
	 * of the matched store App.
	 */
	private void notifyToServer(Context context, boolean isInstall, String
			appPackage, String version, App app) {
		String uidclassid = null;
		String uidappid = null;
		String uidreleaseid = null;

		if (app != null) {
			uidclassid = app.getUidclassid();
			uidappid = app.getUidappid();
			uidreleaseid = app.getUidreleaseid();
		}

		if (isInstall) {
			// The install path always receives the matched store App, so app is set here; an app
			// status of "4" is sent as "1" and any other status as "2".
			EMMAppStoreUtil.requestInstallApk(context, appPackage, version, uidclassid, uidappid, uidreleaseid, app.getAppstatus().equals("4") ? "1" : "2");
		} else {
			EMMAppStoreUtil.requestUninstallApk(context, appPackage, version, uidclassid, uidappid, uidreleaseid);
		}
	}

	/**
	 * Any lookup failure is logged and yields an empty string rather than an exception.
	 */
	public String getVersionName(Context context, String packageName) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			DebugLogger.log(Log.DEBUG, "PackageReceiver", "notifyToServer has a error. appCode=" + packageName, e);
		}

		return versionName;
	}
}
