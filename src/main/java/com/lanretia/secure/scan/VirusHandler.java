/*
 * Callbacks through which VirusManage reports scan progress, scan state changes and repository
 * updates; VirusManage calls them from its internal Handler, so they run on the thread that
 * constructed it.
 */
package com.lanretia.secure.scan;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * 病毒扫描事件处理接口
 */
public interface VirusHandler {

	public void networkInterruptionHandler(Context context);

	public void timeoutHandler(Context context);

	/**
	 * VirusManage passes the app as safeSoftware or as virusSoftware and leaves the other null;
	 * currentCount is the 1-based position among maxCount installed apps.
	 */
	public void scanningHandler(int maxCount, int currentCount,
			PackageInfo safeSoftware, PackageInfo virusSoftware,
			Context context);

	public void beforeScanHandler(List<PackageInfo> installedSoftware,
			Context context);

	public void afterScanHandler(List<PackageInfo> safeSoftware,
			List<PackageInfo> virusSoftware, Context context);

	public void processVirusSoftwareHandler(List<PackageInfo> safeSoftware,
			List<PackageInfo> virusSoftware, Context context);

	public void afterUpdateRepositoryHandler(Context context);

	/**
	 * VirusManage posts stop and pause with an empty argument map, so both lists arrive null.
	 */
	public void stopScanHandler(List<PackageInfo> safeSoftware,
			List<PackageInfo> virusSoftware, Context context);

	public void pauseScanHandler(List<PackageInfo> safeSoftware,
			List<PackageInfo> virusSoftware, Context context);

	public void continueScanHandler(Context context);
}
