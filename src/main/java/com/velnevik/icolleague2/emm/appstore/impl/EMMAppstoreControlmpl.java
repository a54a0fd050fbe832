/*
 * Implements the app store control interface by reading cached app lists from AppStoreDataUtil,
 * then looking apps up, installing packages or opening apps through platform helpers. An install
 * first checks that the file exists and matches the expected MD5. Reinforced apps (ireinforcetype
 * "1") then go to the sandbox silent installer, and others go to the accessibility installer.
 * Several outcomes end in installAfter, which refreshes the download notification, persists
 * EMMDownloadService's static status map and drops the download task. The class keeps no fields of
 * its own, so all shared state lives in those EMMDownloadService maps and the cached lists.
 */
package com.velnevik.icolleague2.emm.appstore.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.service.EMMDownloadService;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.appstore.utils.AppStoreNotifyManage;
import com.lanretia.appstore.utils.MyAccessibilityUtils;
import com.lanretia.base.entity.App;
import com.lanretia.base.entity.AppDownloadStatus;
import com.lanretia.base.entity.EMMInstallResult;
import com.lanretia.base.listener.EMMInstallCallback;
import com.lanretia.base.modulecontrol.IEMMAppStoreControl;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.base.util.VirtualAppPackageUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.activity.EMMAppDetailInfoActivity;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmine.util.DeviceManagerUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.emmmine.util.VirtualAppInstallUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EMMAppstoreControlmpl implements IEMMAppStoreControl {

	@Override
	public boolean isExtendAttendtioned(Context context,
			String downloadUrl) {
		boolean isExtendAttendtioned = false;
		
		List<App> mExtendList = AppStoreDataUtil.getExtendList(context);
		
		if (null != mExtendList && !mExtendList.isEmpty()) {
			for (App eachApp : mExtendList) {
				// Matching is by substring and the loop does not stop at a hit, so the last
				// matching entry decides; for example, matches with statuses "1" then "0" give
				// false.
				if (eachApp.getDownloadurl().contains(downloadUrl)) {
					isExtendAttendtioned = (eachApp.getAppstatus().equals("1"));
				}
			}
		}
		return isExtendAttendtioned;
	}

	@Override
	public boolean hasPublishWpsPro(Context context, String appcode){
		List<App> mAppList = AppStoreDataUtil.getAppStoreLists(context);
		App app = null;
		if(mAppList != null && !mAppList.isEmpty()){
			for (App eachApp : mAppList) {
				// TextUtils.equals counts two nulls as equal, so a null appcode matches an entry
				// with a null appcode; only presence in the store list is checked, not
				// installation.
				if(TextUtils.equals(appcode, eachApp.getAppcode())){
					app = eachApp;
					break;
				}
			}
		}
		if(app!=null){
			return true;
		}else{
			return false;
		}
	}
	@Override
	public void toAppDetail(Context context, String appcode) {
		List<App> mAppList = AppStoreDataUtil.getAppStoreLists(context);
		App app = null;
		if(mAppList != null && !mAppList.isEmpty()){
			for (App eachApp : mAppList) {
				if(TextUtils.equals(appcode, eachApp.getAppcode())){
					app = eachApp;
					break;
				}
			}
		}
		// An appcode absent from the store list opens nothing.
		if(app!=null) {
			Intent intent = new Intent(context, EMMAppDetailInfoActivity.class);
			intent.putExtra("app_key", app);
			// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
			// context such as a Service or Application, otherwise startActivity throws.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		}
	}
	@Override
	public void installApp(final Context context, final App app, final String path) {
		if(app == null){
			return;
		}
		final File file = new File(path);
		// installAfter runs while the status entry still exists, so the notification refresh sees
		// the last download status; only then is the entry dropped and the map saved. Passing null
		// keeps installAfter away from the file.
		if (!file.exists()) {
			DialogUtil.showToast(context,context.getString(R.string.app_not_exists));
			DebugLogger.log(Log.DEBUG, "EMMDownloadService AppDownloadCallback",
					"下载文件不存在");
			installAfter(app, context, null);
			
			
			app.setDownloadStatus(null);
			EMMDownloadService.getAppDownloadStatusMap(context).remove(app.getAppcode());//由于文件不存在 将其下载状态清除
			EMMDownloadService.saveAppDownloadStatusMap(context);
			return;
		}
		String fileMd5 = EMMSandboxUtil.getFileMD5String(file);
		// A mismatch with the store's expected MD5 deletes the file so the package is not reused,
		// then clears the status exactly as a missing file does.
		if (!fileMd5
				.equals(app.getFilemd5())) {
			if (file.exists()) {
				file.delete();
			}
			DialogUtil.showToast(context,context.getString(R.string.app_version_not_exists));
			installAfter(app, context, null);
			
			
			app.setDownloadStatus(null);
			EMMDownloadService.getAppDownloadStatusMap(context).remove(app.getAppcode());//由于文件不存在 将其下载状态清除
			EMMDownloadService.saveAppDownloadStatusMap(context);
			return;
		}
		
		// Only the exact string "1" selects the sandbox install; any other value, null included,
		// takes the normal path.
		boolean isReinforce = "1".equals(app.getIreinforcetype());
		if(isReinforce){//是加固应用,分加固安装
			if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
				// When the app is running in the sandbox, the user must confirm. The click brings
				// the main activity forward, kills the app and installs silently, and installAfter
				// runs from the install callback, so the package is deleted only after installing
				// finishes.
				if (EMMModuleControlManager.getInstance().getAppVirtualControl()
						.isAppRunningEx(app.getAppcode(), 0)) {
					EMMDialog.showDialog(
							context,
							"正在更新" + app.getAppname() + ",需先退出此应用.",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// setFlags replaces every flag with NEW_TASK alone, which
									// starting from a possibly non-Activity context requires.
									Intent intents = new Intent(context, EMMInitSettingUtil.getInstance().getInitSettings().getMainActivityClass());
									intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intents);
									
									if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null) {
										EMMModuleControlManager.getInstance()
												.getAppVirtualControl()
												.killApp(app.getAppcode(), 0);
									}
									VirtualAppInstallUtil.getInstance(context)
											.installAppSilent(
													path,
													new EMMInstallCallback() {
														@Override
														public void onFinish(
																EMMInstallResult result) {
															installAfter(app,
																	context,
																	path);
														}
													});
									dialog.dismiss();
								}
							},true);
				} else {
					// With no dialog, an instance still found running is killed before the silent
					// install replaces it.
					if (EMMModuleControlManager.getInstance().getAppVirtualControl() != null
							&& EMMModuleControlManager.getInstance()
									.getAppVirtualControl()
									.isAppRunning(app.getAppcode(),0,true)) {
						EMMModuleControlManager.getInstance()
								.getAppVirtualControl()
								.killApp(app.getAppcode(), 0);
					}
					VirtualAppInstallUtil.getInstance(context)
							.installAppSilent(path,
									new EMMInstallCallback() {
										@Override
										public void onFinish(
												EMMInstallResult result) {
											installAfter(app, context, path);
										}
									});
				}
			}
		}else{//普通应用
			// The installer is driven only when the accessibility service is on; the force flag is
			// true just when iforceupdate is "1".
			if (EMMAppStoreUtil.isAccessibilitySettingsOn(context)) {
				MyAccessibilityUtils.getInstance(context).installApp(path,
						TextUtils.equals("1", app.getIforceupdate()));
			}

			// The status map is saved and the task dropped whether or not the install was started,
			// and on this path the package file is left in place.
			AppStoreDataUtil.saveDownloadStatusMap(context.getApplicationContext(), EMMDownloadService.getAppDownloadStatusMap());
			DebugLogger.log(
					Log.DEBUG,
					"EMMDownloadService",
					"onSuccess appDownloadStatusMap isEmpty  :"
							+ (EMMDownloadService.getAppDownloadStatusMap() != null ? EMMDownloadService.getAppDownloadStatusMap().isEmpty() : true));

			if (EMMDownloadService.getAppDownloadTaskMap() != null) {
				EMMDownloadService.getAppDownloadTaskMap().remove(app.getAppcode());
			}
		}
	}
	
	/**
	 * Shared cleanup after an install outcome. It reads this app's status entry, refreshes the
	 * download notification with it, persists the whole status map, removes the running task and,
	 * when a path is given, deletes the package file. Callers passing null have no file left to
	 * delete.
	 */
	private void installAfter(App app,Context context,String filePath){
		AppDownloadStatus appDownloadStatus = EMMDownloadService
				.getAppDownloadStatusMap().get(app.getAppcode());
		AppStoreNotifyManage.getInstance().downloadedRefresh(appDownloadStatus);
		AppStoreDataUtil.saveDownloadStatusMap(context.getApplicationContext(), EMMDownloadService.getAppDownloadStatusMap());

		if (EMMDownloadService.getAppDownloadTaskMap() != null) {
			EMMDownloadService.getAppDownloadTaskMap().remove(app.getAppcode());
		}
		if(!TextUtils.isEmpty(filePath)){
			File file = new File(filePath);
			if(file.exists()){
				file.delete();
			}
		}
	}
	@Override
	public boolean isNeedStartDownload(Context context,App app){

		return VirtualAppInstallUtil.getInstance(context).isNeedStartDownload(app);
	}

	@Override
	public void refreshView(Context context) {
	}

	/**
	 * Returns a fresh list, empty rather than null when context is null or the store list is
	 * empty.
	 */
	@Override
	public List<App> getInstalledApp(Context context) {
		List<App> myApps = new ArrayList<App>();
		if(context==null){
			return myApps;
		}

		List<App> mAppList = AppStoreDataUtil.getAppStoreLists(context.getApplicationContext());
		if (null != mAppList && !mAppList.isEmpty()) {
			for (App app : mAppList) {
				if(app==null){
					continue;
				}
				// Only publish types "1" and "7" are installable packages; for example, apps of
				// types "1", "4" and "7" keep the first and last for the install check.
				if (!"1".equals(app.getPublishtype()) && !"7".equals(app.getPublishtype()) ){//判定是安装类型才判断是否安装
					continue;
				}
				if(TextUtils.isEmpty(app.getAppcode())){
					DebugLogger.log(Log.DEBUG,EMMAppstoreControlmpl.class.getSimpleName(),"getMyAppList TextUtils.isEmpty(app.getAppcode()):"+app.getAppname());
					continue;
				}
				boolean isInstalled = false;//用于记录安装状态，未安装的不显示
				// Reinforced apps are checked in the sandbox, not the system package manager. An
				// exception leaves isInstalled false, so that app is left out instead of the whole
				// call failing.
				if("1".equals(app.getIreinforcetype())){//如果是加固应用,进行加固判断
					try {
						isInstalled = VirtualAppPackageUtil.isInstalled(context, app.getAppcode());
					} catch (Exception e) {
						DebugLogger.log(Log.DEBUG,EMMAppstoreControlmpl.class.getSimpleName(),"getMyAppList",e);
					}
				}else{//普通应用

					try {
						isInstalled = PackageUtil.isInstalled(context, app
								.getAppcode());
					} catch (Exception e) {
						DebugLogger.log(Log.DEBUG,EMMAppstoreControlmpl.class.getSimpleName(),"getMyAppList",e);
					}
				}
				if(isInstalled){
					myApps.add(app);
				}
			}
		}
		
		return myApps;
	}

	@Override
	public String getInetAddress(String host) {
		return EMMAppStoreUtil.getInetAddress(host);
	}

	@Override
	public App getExtendAttendtionedApp(Context context, String downloadUrl) {
		List<App> mExtendList = AppStoreDataUtil.getExtendList(context);
		
		if (null != mExtendList && !mExtendList.isEmpty()) {
			for (App eachApp : mExtendList) {
				// Returns the first entry whose URL contains the given one and whose status is
				// "1". With matches of status "1" then "0" it returns the first, while
				// isExtendAttendtioned, following the last match, gives false.
				if (eachApp.getDownloadurl().contains(downloadUrl)) {
					if(eachApp.getAppstatus().equals("1")){
						return eachApp;
					}
				}
			}
		}
		return null;
	}
	/**
	 *@desc: 关于应用打开
	 */
	@Override
	public void openApp(final Context context, final App fApp, Map<String, String> DefaultParmsMap) {
		if (fApp != null) {
			final String publishType = fApp.getPublishtype();
			// With the device manager inactive, the method returns without opening any app.
			if (!DeviceManagerUtil.checkDeviceManagerActivate(context)) { // 判断设备管理自身是否激活和其他信息
				// 若没激活，则不让进入应用
				return;
			}
			// Routing by publish type: "1" opens as a third-party app, "7" as an independent app,
			// "4" as a browser plugin, "6" as an extend app with the caller's default parameters,
			// and anything else as a light app.
			if (publishType.equals("1") || "7".equals(fApp.getPublishtype())) {// 看是否是独立型应用,一个独立型应用

					if (publishType.equals("1")) {
						EMMThirdpartAppUtil.openThirdpartApp(context, fApp,null);
					}else{
						EMMThirdpartAppUtil.openIndependentApp(context, fApp);
					}
				
			} else if (fApp.getPublishtype().equals("4")) {// 看是否是插件应用
				EMMBrowserUtil.openPluginApp(context, fApp);
			} else if (fApp.getPublishtype().equals("6")) {
				EMMThirdpartAppUtil.openExtendApp(context, fApp,DefaultParmsMap);
			} else{
				EMMBrowserUtil.openLightApp(context, fApp);
			}
		}
	}
}
