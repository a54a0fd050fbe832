/*
 * Detects whether any non-system app on the device, or any app reported by the virtual app
 * control, is on the policy blacklist. loadBlackList must run first to build a lookup keyed by
 * package name. check() then gathers packages, stops at the first blacklisted one, and records a
 * failed PolicyCheckResult in the list shared through EMMPolicyTaskManager. When the policy
 * demands an exit, that list is cut down to this one result, the task queue is stopped and message
 * 8 is sent to the manager's handler.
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
 * 应用黑名单检测任务
 */
public class AppBlackListCheckTask extends BasicPolicyTask {

	/**
	 * 黑名单
	 */
	private Map<String, MobilecheckapplistEntity> blackList;

	public AppBlackListCheckTask(Context context,
			EMMPolicyTaskManager emmPolicyTaskManager,
			MobilesecuritycheckitemEntity mData) {
		super(context, emmPolicyTaskManager, mData);
	}

	/**
	 * Keeps only entries whose itype is "3" and whose idevicetype passes
	 * FormatPolicyInfo.isHasAndroidMask. A null or empty argument returns before the map is
	 * replaced, so check() goes on using the previous blacklist. If two entries share a package
	 * name, the later one wins.
	 */
	public void loadBlackList(List<MobilecheckapplistEntity> result) {
		if (result == null || result.isEmpty()) {
			return;
		}
		blackList = new HashMap<String, MobilecheckapplistEntity>();
		for (MobilecheckapplistEntity entity : result) {
			// Each entry is guarded on its own, so an entry that throws (for example one with a
			// null itype) is printed and skipped while the rest still load.
			try {
				if (entity.itype.equals("3")
						&& FormatPolicyInfo.isHasAndroidMask(entity.idevicetype)) {
					blackList.put(entity.strpackagename, entity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}

	@Override
	public boolean check() {
		PolicyCheckResult result = new PolicyCheckResult(); // 检测结果对象
		result.setResult(true);

		// With no blacklist loaded, nothing is scanned and false is returned, the same value a
		// passing check gives.
		if (blackList == null || blackList.isEmpty()) {
			return false;
		}
		List<PackageInfo> packageInfos = new ArrayList<PackageInfo>();
		List<PackageInfo> installedPackages = mContext.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < installedPackages.size(); i++) {
			PackageInfo packageInfo = installedPackages.get(i);
			// Only apps without FLAG_SYSTEM are checked, so preinstalled system packages can never
			// match.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				packageInfos.add(packageInfo);
			}
		}
		// Apps from the virtual control are appended to the same list, except the media provider.
		// If this lookup fails, it is logged and the check goes on with the device apps alone.
		try {
			Map<String, EMMInstalledAppInfo> installedApps = EMMModuleControlManager
					.getInstance().getAppVirtualControl()
					.getInstalledApps(0);
			for (String key : installedApps.keySet()) {
				PackageInfo packageInfo = installedApps.get(key).getPackageInfo(
						0);
				if (!"com.android.providers.media"
						.equals(packageInfo.packageName)) {
					packageInfos.add(packageInfo);
				}
			}
		} catch (Exception e) {
			DebugLogger.log(3, "AppBlackListCheckTask", e);
		}
		if (!packageInfos.isEmpty()) {
			for (PackageInfo packageInfo : packageInfos) {
				String packageName = packageInfo.packageName;
				// The first match breaks the loop, so each run records at most one violation even
				// when several blacklisted apps are installed.
				if (blackList.get(packageName) != null) {
					// An iblackcontrol of "1" selects EXIT_APP; any other value, null included,
					// selects ONLY_LOG.
					if ("1".equals(mData.iblackcontrol)) {
						result.setActionType(PolicyActionType.EXIT_APP);
					} else {
						result.setActionType(PolicyActionType.ONLY_LOG);
					}
					String appName = PackageUtil
							.getApplicationNameByPackageName(mContext,
									packageName);
					result.setAppName(appName);
					result.setErrorLogType(PolicyLogType.BLACK_LIST);
					result.setCheckType(PolicyCheckType.BLACK_LIST);
					result.setResult(false);
					result.setSign(8);
					result.setMsg(blackList.get(packageName).strappname);// 黑名单检测
					break;
				}
			}
		}
		DebugLogger.log(1, "AppBlackListCheckTask", "result：" + result.toString());
		// Returns true only when a log-only violation was added to the shared list. EXIT_APP
		// violations and passes return false, and so does a violation when getList() yields null,
		// in which case it is not recorded at all.
		if (!result.isResult()) {
			List<PolicyCheckResult> packageList = EMMPolicyTaskManager
					.getInstance(mContext).getList();
			if (packageList != null) {
				if(result.getActionType() == PolicyActionType.EXIT_APP){
					// The list is cleared before adding, so the result handled after message 8 is
					// the only entry.
					packageList.clear();
					packageList.add(result);
					EMMPolicyTaskManager.getInstance(mContext).getQueue().stop();
					EMMPolicyTaskManager.getInstance(mContext).getHandler().sendEmptyMessage(8);
					return false;
				}
				packageList.add(result);
				return true;
			}
		}
		return false;
	
	}

}
