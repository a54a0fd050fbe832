/*
 * Decides where to send the user each time this blank screen resumes, based on the EMM policy
 * flags and a stored default home app. onCreate reads whether a system home app should be started,
 * and onResume runs initData. If the launcher policy is off and the stored home app is unusable,
 * initData gathers home-capable apps and filters them. With one candidate it launches that app and
 * stores it. With several it shows a non-cancelable picker dialog and returns without finishing.
 * Otherwise it may open the EMM launcher or lock screen, then finishes.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretia.base.rom.RomUtils;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.util.EMMDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 空白启动的activity,主要用于判断EMM下发的配置信息
 */
public class EmptyActivity extends LauncherBaseActivity {
	/**
	 * Intent extra key. When the extra is absent the flag defaults to true.
	 */
	public static final String IS_NEED_START_SYS_HOME = "isNeedStartSysHome";
	private Dialog dialog;
	private boolean isNeedStartSysHome;
	/**
	 * Number of rows added to the picker. The dialog is shown only when this is above zero, and
	 * onCloseDialog resets it.
	 */
	private int mCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isNeedStartSysHome = intent.getBooleanExtra(IS_NEED_START_SYS_HOME, true);
	}

	/**
	 * Runs on every resume, so it runs again after the user comes back from a launched home app or
	 * from the picker.
	 */
	private void initData() {
		boolean isLauncher = EMMPolicyDataUtil.isOpenLauncher(this);
		boolean deviceLocker = EMMPolicyDataUtil.isOpenDeviceLockLauncher(this);
		// The system-home branch runs only when the caller allows it and the EMM launcher policy
		// is off.
		if(isNeedStartSysHome && !isLauncher) {
			String packageName = EMMLoginDataUtil.getInstance(this).getDefaultLauncherPackage();
			String className = EMMLoginDataUtil.getInstance(this).getDefaultLauncherClass();
			DebugLogger.log(Log.DEBUG, "EmptyActivity", "缓存 packageName:" + packageName + ",className:" + className);
			// Falls back to discovery when the stored package or class is empty, or when the
			// stored package is no longer installed.
			if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className) || (!TextUtils.isEmpty(packageName) && !PackageUtil.isInstalled(this, packageName))) {
				List<String> packageNames = new ArrayList<>();
				List<String> classNames = new ArrayList<>();
				List<String> names = new ArrayList<>();

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				
				Intent intent2 = new Intent();
				intent2.setAction(Intent.ACTION_MAIN);
				intent2.addCategory(Intent.CATEGORY_MONKEY);
				List<ResolveInfo> laucherInfos = getPackageManager().queryIntentActivities(intent2, PackageManager.MATCH_DEFAULT_ONLY);
				// Apps in the MONKEY category are merged into the HOME results, so one package can
				// appear more than once until the check at 83.
				if (laucherInfos != null && !laucherInfos.isEmpty()) {
					if(resolveInfos == null) {
						resolveInfos = new ArrayList<>();
					}
					resolveInfos.addAll(laucherInfos);
				}

				// Activities answering this action count as EMM launchers, and their packages are
				// excluded below.
				Intent intent3 = new Intent("android.intent.action.emm.laucnher");
				List<ResolveInfo> emmlauncherInfos = getPackageManager().queryIntentActivities(intent3, PackageManager.MATCH_DEFAULT_ONLY);

				for (int i = 0; i < resolveInfos.size(); i++) {
					String pkgName = resolveInfos.get(i).activityInfo.packageName;
					// Skips this app's own package, EMM launchers, and any package whose name
					// contains one of these substrings.
					if (pkgName.equals(getPackageName()) || isContainsEMMLauncher(emmlauncherInfos, pkgName) || pkgName.contains("settings") || pkgName.contains("vdrive") || pkgName.contains("googlequicksearchbox") || pkgName.contains("street") || pkgName.contains("phone")) {
						continue;  //暂时过滤EMM 自有的以及一些系统应用
					}
					// Keeps only the first activity found for each package, so the package, class
					// and label for one app share the same index.
					if(!packageNames.contains(pkgName)) {
						packageNames.add(pkgName);
						classNames.add(resolveInfos.get(i).activityInfo.name);
						PackageManager pkgManger = getPackageManager();
						try {
							ApplicationInfo appInfo = pkgManger.getApplicationInfo(resolveInfos.get(i).activityInfo.packageName, PackageManager.GET_META_DATA);
							names.add(pkgManger.getApplicationLabel(appInfo).toString());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
				// Acts only when at least one candidate remains and the ROM is not a Google ROM.
				// Otherwise nothing is launched here and control falls through to the policy
				// checks.
				if (packageNames.size() > 0 && classNames.size() > 0 && !RomUtils.checkIsGoogleRom()) {
					if (packageNames.size() > 1) {
						// The dialog is built once and cached, so later resumes reuse it until
						// onCloseDialog clears it.
						if (dialog == null) {
							dialog = new Dialog(EmptyActivity.this, R.style.customDialog);
							LinearLayout contentView = new LinearLayout(EmptyActivity.this);
							contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							contentView.setOrientation(LinearLayout.VERTICAL);
							contentView.setBackgroundColor(getResources().getColor(R.color.white));

							for (int i = 0; i < packageNames.size(); i++) {
								final String selectPackageName = packageNames.get(i);
								final String selectClassName = classNames.get(i);
								if(selectPackageName.contains("settings") || selectPackageName.contains("vdrive") || selectPackageName.contains("googlequicksearchbox") || selectPackageName.contains("street") || selectPackageName.contains("phone"))  //暂时过滤EMM自有的以及一些系统应用
									continue;
								mCount = mCount + 1;
								View laucnherItem = LayoutInflater.from(EmptyActivity.this).inflate(R.layout.emm_item_launcher_select, null);
								TextView nameView = laucnherItem.findViewById(R.id.emm_item_launcher_name_tv);

								nameView.setText(names.get(i));
								// Saves the chosen package and class before launching, so the next
								// resume takes the direct path at 163.
								laucnherItem.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										onCloseDialog();
										EMMLoginDataUtil.getInstance(EmptyActivity.this).setDefaultLauncherPackage(selectPackageName);
										EMMLoginDataUtil.getInstance(EmptyActivity.this).setDefaultLauncherClass(selectClassName);
										ComponentName cn = new ComponentName(selectPackageName, selectClassName);
										Intent intent = new Intent();
										intent.setComponent(cn);
										startActivity(intent);

										DebugLogger.log(1, "EmptyActivity", "packageName:" + selectPackageName + ",className:" + selectClassName);
										if (RomUtils.checkIsMiuiRom()) {
											onClean();
										}
									}
								});
								contentView.addView(laucnherItem);
							}
							dialog.setContentView(contentView);
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
						}
						if(dialog != null && !dialog.isShowing() && mCount > 0) {
							dialog.show();
						}
						// Skips closeActivity, so this activity stays underneath the dialog until
						// the user picks an app.
						return;
					} else {
						// Handles a single candidate. Example: if the stored package was
						// uninstalled, the candidate's package is used and className is set to
						// null, so 148 also takes the candidate's class. If the stored package is
						// valid and only the class is empty, only the class is replaced.
						if (TextUtils.isEmpty(packageName) || !PackageUtil.isInstalled(this, packageName)) {
							packageName = packageNames.get(0);
							EMMLoginDataUtil.getInstance(this).setDefaultLauncherPackage(packageName);
							className = null;
						}
						if (TextUtils.isEmpty(className)) {
							className = classNames.get(0);
							EMMLoginDataUtil.getInstance(this).setDefaultLauncherClass(className);
						}
						ComponentName cn = new ComponentName(packageName, className);
						Intent launchIntent = new Intent();
						launchIntent.setComponent(cn);
						startActivity(launchIntent);

						if (RomUtils.checkIsMiuiRom()) {
							onClean();
						}
					}
				}
			} else {
				// Both stored values are present and the package is installed, so the app is
				// launched without a query.
				ComponentName cn = new ComponentName(packageName, className);
				Intent intent = new Intent();
				intent.setComponent(cn);
				startActivity(intent);

				if (RomUtils.checkIsMiuiRom()) {
					onClean();
				}

			}
		}

		// With the launcher policy on, the EMM launcher starts first, and the lock screen is
		// started after it when device lock is also on.
		if (isLauncher) { //如果开启了自定义桌面
			onStartHome(false);
			EMMDataUtil.getInstance(this).setIsFirstStart(false);
			if(deviceLocker){
				onStartHome(true);
			}
		} else {   //如果没有开启EMM自定义桌面
			if (deviceLocker) {
				onStartHome(true);
			}else{
				// With neither EMM screen active, a logged-in session records the current time as
				// its offline time.
				if (EMMInternalUtil.isLoginEMM(getApplicationContext())) {
					EMMPolicyDataUtil.setOfflineTime(getApplicationContext(), System.currentTimeMillis());
				}
			}
		}
		closeActivity();
	}

	/***
	 * 是否包含 EMM Launcher
	 * @param emmlauncherInfos
	 * @param pkgName
	 */
	private boolean isContainsEMMLauncher(List<ResolveInfo> emmlauncherInfos, String pkgName){
		if (emmlauncherInfos != null && !emmlauncherInfos.isEmpty()){
			for (ResolveInfo resolveInfo : emmlauncherInfos){
				if (TextUtils.equals(resolveInfo.activityInfo.packageName, pkgName)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 临时禁用本组件后重新发起桌面 Intent，再恢复本组件
	 */
	private void onClean() {

		// Disables this component, fires a home intent, then enables the component again. While it
		// is disabled, that home intent cannot resolve to this activity.
		PackageManager pm = getPackageManager();
		ComponentName cn = new ComponentName(this, com.velnevik.icolleague2.emmmain.activity.EmptyActivity.class);
		pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * True opens the lock screen activity and false opens the EMM launcher activity.
	 */
	private void onStartHome(boolean isDeviceLocker) {
		Intent intent = isDeviceLocker ? new Intent(this, EMMDeviceLockScreenActivity.class) : new Intent(this, EMMLauncherActivity.class);
		startActivity(intent);
	}
	
	private void closeActivity() {
		// Avoids calling finish again on an activity that is already finishing.
		if (!isFinishing()) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	@Override
	public void onBackPressed(){
		// Back finishes the activity if either policy is off. When both are on, back does nothing.
		boolean isLauncher = EMMPolicyDataUtil.isOpenLauncher(this);
		if (!isLauncher) {
			finish();
		}

		boolean isDeviceLocker = EMMPolicyDataUtil.isOpenDeviceLockLauncher(this);
		if (!isDeviceLocker) {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses a picker that is still showing when the activity is destroyed.
		onCloseDialog();
	}

	private void onCloseDialog(){
		// Clears state only for a dialog that is showing, so the next initData builds a fresh one.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
			mCount = 0;
		}
	}
}
