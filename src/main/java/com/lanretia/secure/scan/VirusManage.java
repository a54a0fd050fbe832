/*
 * Runs app scans and virus-repository updates on background threads and reports them to a
 * VirusHandler. Workers post Messages whose what is an event constant and whose obj is an argument
 * map; innerHandler unpacks them and calls the matching callback on its own thread. A scan hashes
 * each installed app's first signature with MD5, checks it through VirusService's
 * checkLocalSoftware, calls checkRemoteSoftware only when the local type is unknown, and files the
 * app as safe or virus. isStop, scanId, scanThread and cacheSoftware support stop, pause and
 * continue: a new scan joins the previous thread, and continuing skips packages already cached.
 */
package com.lanretia.secure.scan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.sandbox.util.MD5FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 病毒管理类
 */
public class VirusManage {
	private static final String TAG = "VirusManage";

	private final VirusHandler handler;
	private final Context context;
	/**
	 * Read by the scan loop before each app; stop and pause set it, while scanInstalledSoftware
	 * and continue clear it.
	 */
	private boolean isStop;

	private List<PackageInfo> safeSoftware; // 安全程序
	private List<PackageInfo> virusSoftware; // 病毒程序
	/**
	 * Holds packages already handled, classified or failed, so a continued scan can skip them.
	 */
	private Vector<String> cacheSoftware; // 扫描缓存(非继续扫描前需要清空)
	private VirusService virusService;
	/**
	 * Each scan start increments it; a loop that sees a newer value returns, so only the latest
	 * scan runs to completion.
	 */
	private volatile int scanId; // 当前扫描编号
	/**
	 * The next scan joins this thread before working, so two loops never edit the shared lists at
	 * once.
	 */
	private Thread scanThread; // 最近一次扫描线程

	private static final int NETWORK_INTERRUPTION = 1; // 网络中断
	private static final int TIME_OUT = 2; // 超时
	private static final int BEFORE_SCAN = 3; // 扫描前
	private static final int SCANING_VIRUS = 4; // 扫描中:病毒
	private static final int SCANING_SAFE = 5; // 扫描中:安全
	private static final int AFTER_SCAN = 6; // 扫描后
	private static final int PROCESS_SCAN = 7;// 处理
	private static final int AFTER_UPDATE = 8;// 升级后
	private static final int SCANING_STOP = 9; // 扫描停止
	private static final int SCANING_PAUSE = 10; // 扫描暂停
	private static final int SCANING_CONTINUE = 11;// 扫描继续

	private static final String SAFE_SOFT = "0"; // 安全
	/**
	 * Any other non-empty ivirustype, including UNKNOWN_SOFT when it comes back from the remote
	 * check, counts as a virus.
	 */
	private static final String UNKNOWN_SOFT = "-1";// 未知

	private Handler innerHandler;

	protected VirusManage(Context context, VirusHandler handler) {
		this.context = context;
		this.isStop = false;
		this.handler = handler;
		this.virusService = new VirusService(this.context);
		this.safeSoftware = new ArrayList<PackageInfo>();
		this.virusSoftware = new ArrayList<PackageInfo>();
		this.cacheSoftware = new Vector<String>();
		// The no-argument Handler binds to the constructing thread's Looper, so VirusManage must
		// be created on a thread that has one, and every callback runs there.
		this.innerHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				switch (msg.what) {
				case NETWORK_INTERRUPTION:
					handler.networkInterruptionHandler(context);
					break;
				case TIME_OUT:
					handler.timeoutHandler(context);
					break;
				case BEFORE_SCAN:
					handler.beforeScanHandler((List<PackageInfo>) map.get("installedSoftware"), context);
					break;
				case SCANING_VIRUS:
					handler.scanningHandler((Integer) map.get("max"), (Integer) map.get("count"), null, (PackageInfo) map.get("software"), context);
					break;
				case SCANING_SAFE:
					handler.scanningHandler((Integer) map.get("max"), (Integer) map.get("count"), (PackageInfo) map.get("software"), null, context);
					break;
				case AFTER_SCAN:
					handler.afterScanHandler((List<PackageInfo>) map.get("safeSoftware"), (List<PackageInfo>) map.get("virusSoftware"), context);
					break;
				case PROCESS_SCAN:
					handler.processVirusSoftwareHandler((List<PackageInfo>) map.get("safeSoftware"), (List<PackageInfo>) map.get("virusSoftware"), context);
					break;
				case AFTER_UPDATE:
					handler.afterUpdateRepositoryHandler(context);
					break;
				case SCANING_STOP:
					handler.stopScanHandler((List<PackageInfo>) map.get("safeSoftware"), (List<PackageInfo>) map.get("virusSoftware"), context);
					break;
				case SCANING_PAUSE:
					handler.pauseScanHandler((List<PackageInfo>) map.get("safeSoftware"), (List<PackageInfo>) map.get("virusSoftware"), context);
					break;
				case SCANING_CONTINUE:
					handler.continueScanHandler(context);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 停止扫描
	 */
	protected void stopScanInstalledSoftware() {
		// The running loop returns at its next isStop check without posting AFTER_SCAN; the stop
		// event is posted at once rather than after the loop ends.
		this.isStop = true;
		Message msg = Message.obtain();
		Map<String, Object> map = new HashMap<String, Object>();
		msg.what = SCANING_STOP;
		msg.obj = map;
		innerHandler.sendMessage(msg);
	}

	/**
	 * 暂停扫描
	 */
	protected void pauseScanInstalledSoftware() {
		// Same as stop apart from the event; whether cacheSoftware survives depends only on
		// whether the next start is a continue or a fresh scan.
		this.isStop = true;
		Message msg = Message.obtain();
		Map<String, Object> map = new HashMap<String, Object>();
		msg.what = SCANING_PAUSE;
		msg.obj = map;
		innerHandler.sendMessage(msg);
	}

	/**
	 * 继续扫描
	 */
	protected void continueScanInstalledSoftware() {
		this.isStop = false;
		Message msg = Message.obtain();
		Map<String, Object> map = new HashMap<String, Object>();
		msg.what = SCANING_CONTINUE;
		msg.obj = map;
		innerHandler.sendMessage(msg);
		// isStop is cleared first, or the new loop would return at its first check; true keeps
		// cacheSoftware so handled apps are skipped.
		scanInstalledSoftware(true);
	}

	/**
	 * 扫描应用
	 */
	protected void scanInstalledSoftware() {
		this.isStop = false;
		scanInstalledSoftware(false);
	}

	/**
	 * 更新本地仓库
	 */
	protected void updateVirusRepository() {
		new Thread() {
			public void run() {
				if (!isNetworkConnected(context)) {
					Message msg = Message.obtain();
					Map<String, Object> map = new HashMap<String, Object>();
					msg.what = NETWORK_INTERRUPTION;
					msg.obj = map;
					innerHandler.sendMessage(msg);
					return;
				}

				// 首次更新没有病毒库
				if (!virusService.isExistLocalSoftware()) {
					Map<String, String> bindvalue = new HashMap<String, String>();
					List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
					for (PackageInfo app : apps) {
						// GET_SIGNATURES fills signatures; only the first is hashed.
						String feature = MD5FileUtil.getMD5String(app.signatures[0].toCharsString());
						bindvalue.clear();
						bindvalue.put("strfeaturecode", feature);
						bindvalue.put("strapppackage", app.packageName);
						virusService.checkLocalSoftware(bindvalue);// 在本地创建值
					}
				}

				// On failure the network is checked again to choose between interruption and
				// timeout; AFTER_UPDATE is posted afterwards in every run that passed the first
				// network check.
				boolean isUpdate = virusService.updateLocalSoftwareRepository();
				if (!isUpdate) {
					if (!isNetworkConnected(context)) {
						Message msg = Message.obtain();
						Map<String, Object> map = new HashMap<String, Object>();
						msg.what = NETWORK_INTERRUPTION;
						msg.obj = map;
						innerHandler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						Map<String, Object> map = new HashMap<String, Object>();
						msg.what = TIME_OUT;
						msg.obj = map;
						innerHandler.sendMessage(msg);
					}
				}

				Message msg = Message.obtain();
				Map<String, Object> map = new HashMap<String, Object>();
				msg.what = AFTER_UPDATE;
				msg.obj = map;
				innerHandler.sendMessage(msg);
			}
		}.start();
	}

	protected void scanInstalledSoftware(final boolean isContinue) {
		final int id = ++scanId;
		final Thread previous = scanThread;
		scanThread = new Thread() {
			public void run() {
				// Waits for the previous scan to finish; if interrupted while waiting, this scan
				// ends without any event.
				if (previous != null) {
					try {
						previous.join();
					} catch (InterruptedException e) {
						return;
					}
				}
				List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
				int max = apps.size();
				Message msg = Message.obtain();
				Map<String, Object> map = new HashMap<String, Object>();
				msg.what = BEFORE_SCAN;
				map.put("installedSoftware", apps);
				msg.obj = map;
				innerHandler.sendMessage(msg);

				// Offline, the scan continues on local data as long as the local store has
				// software.
				if (!isNetworkConnected(context)) {
					Message msgs = Message.obtain();
					Map<String, Object> maps = new HashMap<String, Object>();
					msgs.what = NETWORK_INTERRUPTION;
					msgs.obj = maps;
					innerHandler.sendMessage(msgs);
					if (!virusService.isExistLocalSoftware())
						return;
				}

				// count also advances for skipped apps, so it tracks position in apps: with 5 apps
				// and the first two cached, the first checked app is reported as 3 of 5.
				int count = 1;
				// 第一次扫描或者停止并扫描
				if (!isContinue) {
					cacheSoftware.clear();
				}

				// Cleared on continue too, so after resuming the lists hold only apps checked in
				// this run.
				virusSoftware.clear();
				safeSoftware.clear();

				Map<String, String> bindvalue = new HashMap<String, String>();
				for (PackageInfo app : apps) {
					if (isStop || id != scanId)
						return;
					// 如果这次缓冲有记录，那么跳过
					if (!cacheSoftware.isEmpty() && cacheSoftware.contains(app.packageName)) {
						count++;
						continue;
					}

					String feature = MD5FileUtil.getMD5String(app.signatures[0].toCharsString());
					bindvalue.clear();
					bindvalue.put("strfeaturecode", feature);
					bindvalue.put("strapppackage", app.packageName);

					List<Map<String, String>> virusList = virusService.checkLocalSoftware(bindvalue);
					// checkLocalSoftware must return at least one row; that local row replaces
					// bindvalue and is what gets written back below.
					bindvalue = virusList.get(0);
					String type = virusList.get(0).get("ivirustype");
					// Only an unknown local type triggers the remote lookup; otherwise virusList
					// stays the local result and the comparison below finds no change.
					if (UNKNOWN_SOFT.equals(type)) {
						virusList = virusService.checkRemoteSoftware(feature);
					}

					// A result counts only if its first row has a non-empty type; otherwise an
					// interruption or timeout is reported, and the app is cached and counted but
					// put in neither list.
					if (virusList != null && !virusList.isEmpty() && !TextUtils.isEmpty(virusList.get(0).get("ivirustype"))) {
						Map<String, String> remoteMap = virusList.get(0);
						// A type differing from the local row is saved through
						// updateLocalSoftwareByID, so the local store keeps the latest type.
						if (!remoteMap.get("ivirustype").equals(bindvalue.get("ivirustype"))) {
							bindvalue.put("ivirustype", remoteMap.get("ivirustype"));
							virusService.updateLocalSoftwareByID(bindvalue);
						}

						if (SAFE_SOFT.equals(remoteMap.get("ivirustype"))) {
							safeSoftware.add(app);
							Message msgs = Message.obtain();
							Map<String, Object> maps = new HashMap<String, Object>();
							msgs.what = SCANING_SAFE;
							maps.put("software", app);
							maps.put("max", max);
							maps.put("count", count);
							msgs.obj = maps;
							innerHandler.sendMessage(msgs);
						} else {
							virusSoftware.add(app);
							Message msgs = Message.obtain();
							Map<String, Object> maps = new HashMap<String, Object>();
							msgs.what = SCANING_VIRUS;
							maps.put("software", app);
							maps.put("max", max);
							maps.put("count", count);
							msgs.obj = maps;
							innerHandler.sendMessage(msgs);
						}

						cacheSoftware.add(app.packageName);
						Log.i(TAG, cacheSoftware.size() + ":" + app.packageName);
						count++;
						try {
							// Pauses 20 ms after each classified app; an interrupt here is only
							// logged.
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						if (!isNetworkConnected(context)) {
							Message msgs = Message.obtain();
							Map<String, Object> maps = new HashMap<String, Object>();
							msgs.what = NETWORK_INTERRUPTION;
							msgs.obj = maps;
							innerHandler.sendMessage(msgs);
						} else {
							Message msgs = Message.obtain();
							Map<String, Object> maps = new HashMap<String, Object>();
							msgs.what = TIME_OUT;
							msgs.obj = maps;
							innerHandler.sendMessage(msgs);
						}

						cacheSoftware.add(app.packageName);
						Log.i(TAG, cacheSoftware.size() + ":" + app.packageName);
						count++;
					}
				}

				Message msgs = Message.obtain();
				Map<String, Object> maps = new HashMap<String, Object>();
				msgs.what = AFTER_SCAN;
				// The live lists are posted, not copies, and the next scan clears them.
				maps.put("safeSoftware", safeSoftware);
				maps.put("virusSoftware", virusSoftware);
				msgs.obj = maps;
				innerHandler.sendMessage(msgs);
			}
		};
		scanThread.start();
	}

	/**
	 * 处理病毒软件
	 */
	protected void processVirusSoftware() {
		// Posts the current lists from a new thread; the callback still runs on innerHandler's
		// thread.
		new Thread() {
			public void run() {
				Message msgs = Message.obtain();
				Map<String, Object> maps = new HashMap<String, Object>();
				msgs.what = PROCESS_SCAN;
				maps.put("safeSoftware", safeSoftware);
				maps.put("virusSoftware", virusSoftware);
				msgs.obj = maps;
				innerHandler.sendMessage(msgs);
			}
		}.start();
	}

	/**
	 * 判断是否有网络
	 */
	public static boolean isNetworkConnected(Context context) {
		// False for a null context or no active network; otherwise the active network's
		// isAvailable decides.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
