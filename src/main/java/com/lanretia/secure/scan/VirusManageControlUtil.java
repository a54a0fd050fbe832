/*
 * Static front for one shared VirusManage: initVirusManage creates the virus table through
 * TableVirus on the EMMDBHelperUtil database and builds the instance, and every other method
 * forwards to it.
 */
package com.lanretia.secure.scan;

import android.content.Context;

import com.lanretia.secure.db.EMMDBHelperUtil;
import com.lanretia.secure.scan.db.TableVirus;

/**
 * 病毒控制类
 */
public class VirusManageControlUtil {
	private static VirusManage virusManage;

	/**
	 * 初始化病毒库
	 */
	public static void initVirusManage(Context context, VirusHandler handler) {
		TableVirus.createTable(EMMDBHelperUtil.getDatabase(context), true);
		// Must run before any other method here, which would otherwise hit a null field, and on a
		// thread with a Looper, since VirusManage builds its Handler in the constructor; calling
		// it again replaces the instance.
		virusManage = new VirusManage(context, handler);
	}

	/**
	 * 更新本地仓库
	 */
	public static void updateVirusRepository() {
		virusManage.updateVirusRepository();
	}

	/**
	 * 扫描应用
	 */
	public static void scanInstalledSoftware() {
		virusManage.scanInstalledSoftware();
	}

	/**
	 * 处理病毒软件
	 */
	public static void processVirusSoftware() {
		virusManage.processVirusSoftware();
	}

	/**
	 * 停止扫描
	 */
	public static void stopScanInstalledSoftware() {
		virusManage.stopScanInstalledSoftware();
	}

	/**
	 * 暂停扫描
	 */
	public static void pauseScanInstalledSoftware() {
		virusManage.pauseScanInstalledSoftware();
	}

	/**
	 * 继续扫描
	 */
	public static void continueScanInstalledSoftware() {
		virusManage.continueScanInstalledSoftware();
	}
}
