/*
 * Works like the blacklist task turned around: it flags the first checked app whose package is
 * missing from the policy whitelist. loadWhiteList builds the lookup, then check() gathers
 * non-system device apps (excluding this app's own package) plus virtual-control apps and looks
 * each one up. A miss fills a failed PolicyCheckResult with sign 7 and the app's label, then adds
 * it to the manager's shared list. On EXIT_APP the list is cut down to that result, the queue is
 * stopped and message 7 is sent.
 */
package com.lanretia.secure.policy.task;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.lanretia.base.entity.EMMInstalledAppInfo;
import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.base.util.EMMModuleControlManager;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.entity.BasicPolicyTask;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.PolicyLogType;
import com.lanretia.secure.policy.entity.SecpolicyBean.SecpolicylistEntity.MobilecheckapplistEntity;
import com.lanretia.secure.policy.entity.SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity;
import com.lanretia.secure.policy.util.FormatPolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用白名单检测
 */
public class AppWhiteListCheckTask extends BasicPolicyTask {

	/**
	 * 白名单
	 */
	private Map<String, MobilecheckapplistEntity> whiteList;

	public AppWhiteListCheckTask(Context context,
			EMMPolicyTaskManager emmPolicyTaskManager,
			MobilesecuritycheckitemEntity mData) {
		super(context, emmPolicyTaskManager, mData);
	}
	
	/**
	 * Keeps entries whose itype is "4" and whose idevicetype passes
	 * FormatPolicyInfo.isHasAndroidMask. A null or empty argument leaves the previous map in
	 * place. There is no per-entry guard, so an exception from one entry leaves the map holding
	 * only the entries read before it.
	 */
	public void loadWhiteList(List<MobilecheckapplistEntity> whitelistbean) {
		if (whitelistbean == null || whitelistbean.isEmpty()) {
			return;
		}
		whiteList = new HashMap<String, MobilecheckapplistEntity>();
		for (MobilecheckapplistEntity entity : whitelistbean) {
			if (entity.itype.equals("4") && FormatPolicyInfo.isHasAndroidMask(entity.idevicetype)) {
				whiteList.put(entity.strpackagename, entity);
			}
		}
	}

	@Override
	public boolean check() {
		PolicyCheckResult result = new PolicyCheckResult();
		result.setResult(true);
		if (whiteList == null || whiteList.isEmpty()) {
			return false;
		}
		List<PackageInfo> installedPackages = new ArrayList<PackageInfo>();
		List<PackageInfo> sys = mContext.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < sys.size(); i++) {
			PackageInfo packageInfo = sys.get(i);
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				// The app's own package is skipped, so it is never reported as missing from the
				// whitelist.
				if(!packageInfo.packageName.equals(mContext.getPackageName())) {
					installedPackages.add(packageInfo);
				}
			}
		}
		try {
			Map<String, EMMInstalledAppInfo> installedApps = EMMModuleControlManager
					.getInstance().getAppVirtualControl()
					.getInstalledApps(0);
			for (String key : installedApps.keySet()) {
				PackageInfo packageInfo = installedApps.get(key).getPackageInfo(
						0);
				// Virtual-control apps are added without the system-flag or own-package filters;
				// only the media provider is excluded. If this lookup fails, the error is logged
				// and the device apps are still checked.
				if (!"com.android.providers.media"
						.equals(packageInfo.packageName)) {
					installedPackages.add(packageInfo);
				}
			}
		} catch (Exception e) {
			DebugLogger.log(3, "AppWhiteListCheckTask", e);
		}
		if (!installedPackages.isEmpty()) {
			PackageInfo packageInfo = null;
			for (PackageInfo info : installedPackages) {
				packageInfo = info;
				String packageName = info.packageName;
				// Any package absent from the map counts as a violation. So the whitelist must
				// name every checked app, and the loop stops at the first one missing.
				if (whiteList.get(packageName) == null) {
					// An iwhilecontrol of "1" selects EXIT_APP; any other value, null included,
					// selects ONLY_LOG.
					if ("1".equals(mData.iwhilecontrol)) {
						result.setActionType(PolicyActionType.EXIT_APP);
					} else {
						result.setActionType(PolicyActionType.ONLY_LOG);
					}
					String appName = PackageUtil
							.getApplicationNameByPackageName(mContext,
									packageName);
					result.setAppName(appName);
					result.setErrorLogType(PolicyLogType.WHITE_LIST);
					result.setCheckType(PolicyCheckType.WHITE_LIST);
					result.setResult(false);
					result.setSign(7);
					// The message uses the label from the package manager, since an app that is
					// not listed has no policy entry to take a name from.
					result.setMsg(packageInfo.applicationInfo.loadLabel(
							mContext.getPackageManager()).toString());// 白名单检测
					break;
				}
			}
		}
		DebugLogger.log(1, "AppWhiteListCheckTask", "result：" + result.toString());
		// Returns true only when a log-only violation was added. EXIT_APP violations, passes and a
		// null shared list all return false.
		if (!result.isResult()) {
			List<PolicyCheckResult> packageList = EMMPolicyTaskManager
					.getInstance(mContext).getList();
			if (packageList != null) {
				if(result.getActionType() == PolicyActionType.EXIT_APP){
					packageList.clear();
					packageList.add(result);
					EMMPolicyTaskManager.getInstance(mContext).getQueue().stop();
					EMMPolicyTaskManager.getInstance(mContext).getHandler().sendEmptyMessage(7);
					return false;
				}
				packageList.add(result);
				return true;
			}
		}
		return false;
	}
}
