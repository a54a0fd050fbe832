/*
 * Shows today's per-app mobile and Wi-Fi data usage in a list, under two header totals passed in
 * through the intent. Loading starts only once the phone-state permission is held or granted.
 * getAppStateWay then picks a loader by Android version: from 6.0 it queries NetworkStatsManager
 * for each launcher app, and below that it takes the results from TrafficUtils. Each loader fills
 * allApp and bytes on a new thread, then sends a message to a Handler created on the UI thread.
 * The handler chooses a scale of 100, 500 or 1000 from the largest byte count and attaches a new
 * adapter.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretia.log.DebugLogger;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMDataAdapter;
import com.velnevik.icolleague2.emmmine.bean.AppStatistics;
import com.velnevik.icolleague2.emmmine.util.TrafficUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class EMMStatisticsActivity extends BaseActivity {
	private static final String TAG = "EMMStatisticsActivity";
	private ListView appDataList;
	private TextView mMoblieData;
	private TextView mWifiData;
	private String moblieData;
	private String wifiData;
	private EMMDataAdapter adapter;
	private LinearLayout mRootLayout;
	private Toolbar mToolbar;
	private TextView waiting;
	/**
	 * Replaced by each loader before its worker thread starts; the worker sends its completion
	 * message through it.
	 */
	private Handler handler = null;
	/**
	 * Written on the worker thread and read in handleMessage. The pre-6.0 loader replaces it,
	 * while the 6.0+ loader appends to it.
	 */
	private ArrayList<AppStatistics> allApp = new ArrayList<AppStatistics>();
		
	/**
	 * Used only to choose the scale. The 6.0+ path adds two entries per app (mobile, then Wi-Fi);
	 * the older path replaces it with TrafficUtils.getBytes().
	 */
	private List<Long> bytes = new ArrayList<Long>();
	/**
	 * Upper bound of the usage scale in MiB, given to EMMDataAdapter: 100, 500 or 1000.
	 */
	private int maxValue =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emm_activity_statistics);
		showBackButton();
		initView();
		initData();
		// Loading waits for the phone-state permission; the answer arrives in
		// onRequestPermissionsResult under request code 1009.
		if (!PermissionUtil.hasPermission(this,PermissionUtil.PHONE_STATE)) {
			// 请求打开权限
			PermissionUtil.requestPermission(this,PermissionUtil.PHONE_STATE, 1009);
		} else {
			getAppStateWay();
		}
	}

	/**
	 * NetworkStatsManager exists only from Android 6.0 (API 23), so older devices take the
	 * TrafficUtils route.
	 */
	private void getAppStateWay(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getAppUsesStateOverAndroidM();//大于等于6.0
		} else {
			getAppUsesStateUnderAndroidM();//小6.0
		}
	}
	private void getAppUsesStateUnderAndroidM() {
		// The list stays hidden and the waiting text stays shown until handleMessage swaps them
		// back.
		appDataList.setVisibility(View.GONE);
		waiting.setVisibility(View.VISIBLE);
		// 创建一个Runnable子类对象
		Runnable runnable = new Runnable() {
			public void run() {
				// 加载数据
				loadAppsUnderAndroidM();
				// handler发送消息，在handleMessage()中处理消息
				Message message = handler.obtainMessage();
				message.what = 0;
				handler.sendMessage(message);
			}
		};

		try {
			// 创建一个线程与之关联
			Thread thread = new Thread(runnable);
			// Assigned before thread.start(), so the worker's handler.obtainMessage() reaches this
			// instance. A Handler built without a Looper binds to the current thread, here the UI
			// thread, so the view updates in handleMessage run there.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					int what = msg.what;
					switch (what) {
						case 0:
							bytes = TrafficUtils.getBytes();
							// Largest byte count in whole MiB (1048576 = 1024 × 1024, integer
							// division). For example, 314572800 bytes gives BF 300, which falls in
							// 101..500 and sets maxValue 500.
							int BF = (int) ((long)Collections.max(bytes)/1048576);
							if(BF<=100){
								maxValue = 100;
							}else if(BF>100 &BF <=500){
								maxValue = 500;
							}else {
								maxValue = 1000;
							}
							adapter = new EMMDataAdapter(EMMStatisticsActivity.this, allApp,maxValue);
							appDataList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							appDataList.setVisibility(View.VISIBLE);
							waiting.setVisibility(View.GONE);
							break;
					}
				};
			};
			// 启动线程，执行任务
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.log(3, TAG, e.getMessage());
		}
	}

	private void loadAppsUnderAndroidM(){
		allApp = TrafficUtils.getTrafficInfo(EMMStatisticsActivity.this);

	}

	private void getAppUsesStateOverAndroidM() {
		appDataList.setVisibility(View.GONE);
		waiting.setVisibility(View.VISIBLE);
		// 创建一个Runnable子类对象
		Runnable runnable = new Runnable() {
			public void run() {
				// 加载数据
				loadAppsOverAndroidM();
				// handler发送消息，在handleMessage()中处理消息
				Message message = handler.obtainMessage();
				message.what = 1;
				handler.sendMessage(message);
			}
		};

		try {
			// 创建一个线程与之关联
			Thread thread = new Thread(runnable);
			handler = new Handler() {
				public void handleMessage(Message msg) {
					int what = msg.what;
					switch (what) {
					case 1:
						// Same scale choice as the older path, with an empty list treated as 0
						// MiB, which gives maxValue 100.
						int BF = bytes.isEmpty() ? 0 : (int) ((long)Collections.max(bytes)/1048576);
						if(BF<=100){
							maxValue = 100;
						}else if(BF>100 &BF <=500){
							maxValue = 500;
						}else {
							maxValue = 1000;
						}

						adapter = new EMMDataAdapter(EMMStatisticsActivity.this,allApp,maxValue);
						appDataList.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						appDataList.setVisibility(View.VISIBLE);
						waiting.setVisibility(View.GONE);
						break;
					}
				};
			};
			// 启动线程，执行任务
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.log(3, TAG, e.getMessage());
		}

	}

	private List<ResolveInfo> apps = new ArrayList<ResolveInfo>();


	/**
	 * Each activity that answers MAIN with CATEGORY_LAUNCHER is visited, so an app with several
	 * launcher entries gets one row per entry.
	 */
	private void loadAppsOverAndroidM() {
		Intent lanchIntent = new Intent(Intent.ACTION_MAIN, null);
		lanchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PackageManager pm = getPackageManager();
		apps = pm.queryIntentActivities(lanchIntent, 0);

		for (int i = 0; i < apps.size(); i++) {
			ResolveInfo reInfo = apps.get(i);
			Drawable icon = reInfo.activityInfo.loadIcon(getPackageManager());
			String name = (String) reInfo.activityInfo
					.loadLabel(getPackageManager());
			String packageName = reInfo.activityInfo.packageName;
			// Yields -1 when the package lookup fails.
			int uid = getUidByPackageName(EMMStatisticsActivity.this,
					packageName);
			getAppUseData(icon, name, uid);
		}
	}

	/**
	 * Sums today's received and sent bytes for one uid on mobile and on Wi-Fi, then appends one
	 * AppStatistics to allApp and the two totals to bytes. Any exception is printed and that app
	 * is left out.
	 */
	private void getAppUseData(Drawable icon, String name, int uid) {
		long mobileRx = 0;
		long mobileTx = 0;
		long mobile = 0;
		long wifi = 0;
		long wifiRx = 0;
		long wifiTx = 0;	
		try {
			// 获取用户标识及网络统计服务
			TelephonyManager mTelephonyManager = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			// The subscriber ID selects which mobile subscription's stats are queried; reading it
			// needs the phone-state permission requested in onCreate.
			String tmISI = mTelephonyManager.getSubscriberId();

			NetworkStatsManager manager = (NetworkStatsManager) this
					.getSystemService(NETWORK_STATS_SERVICE);

			NetworkStats.Bucket bucketMobile = new NetworkStats.Bucket();
			NetworkStats.Bucket bucketWifi = new NetworkStats.Bucket();
			NetworkStats networkStatsMobile = null;
			NetworkStats networkStatsWifi = null;
			try {
				// Both summaries span from local midnight today until now, so the figures are
				// today's usage only.
				networkStatsMobile = manager.querySummary(
						ConnectivityManager.TYPE_MOBILE, tmISI,
						getTodayZero(), System.currentTimeMillis());
				networkStatsWifi = manager.querySummary(
						ConnectivityManager.TYPE_WIFI, tmISI,
						getTodayZero(), System.currentTimeMillis());
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			// querySummary can return several buckets for one uid, for example per foreground or
			// background state, so every bucket matching the uid is added up and others are
			// skipped.
			while (true) {
				networkStatsMobile.getNextBucket(bucketMobile);
				if (uid == bucketMobile.getUid()) {
					mobileRx += bucketMobile.getRxBytes();
					mobileTx += bucketMobile.getTxBytes();
				}
				if (!networkStatsMobile.hasNextBucket()) {
					break;
				}
			}
			while (true) {
				networkStatsWifi.getNextBucket(bucketWifi);
				if (uid == bucketWifi.getUid()) {
					wifiRx += bucketWifi.getRxBytes();
					wifiTx += bucketWifi.getTxBytes();
				}
				if (!networkStatsWifi.hasNextBucket()) {
					break;
				}
			}
			AppStatistics appStatistics = new AppStatistics();
			appStatistics.setAppLogo(icon);
			appStatistics.setAppName(name);
			// Each network's total is received plus sent bytes.
			mobile = mobileRx + mobileTx;
			appStatistics.setMobileData( mobile);
			wifi = wifiRx +wifiTx;
			appStatistics.setWifiData( wifi);
			allApp.add(appStatistics);
			bytes.add( mobile);
			bytes.add( wifi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int getUidByPackageName(Context context, String packageName) {
		// Stays -1 when the package is not found; the exception is swallowed.
		int uid = -1;
		PackageManager pm = context.getPackageManager();

		try {
			ApplicationInfo ai = pm.getPackageInfo(packageName,
					PackageManager.GET_META_DATA).applicationInfo;
			uid = ai.uid;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return uid;
	}

	/**
	 * Midnight of the current day in the device's time zone. At UTC+8, 02:00 UTC gives 16:00 UTC
	 * of the previous day, which is 00:00 local time.
	 */
	public static long getTodayZero() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	private void initData() {
		// Header totals arrive as ready-made strings in the launching intent, under the keys
		// moblieData and wifiData.
		moblieData = getIntent().getStringExtra("moblieData");
		wifiData = getIntent().getStringExtra("wifiData");
		mMoblieData.setText(moblieData);
		mWifiData.setText(wifiData);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mRootLayout = (LinearLayout) findViewById(R.id.emm_statistics_root_layout);
		setTitle(getResources().getString(R.string.emm_mine__statistics));
		appDataList = (ListView) findViewById(R.id.emm_statistics_lv_listview);
		mMoblieData = (TextView) findViewById(R.id.emm_statistics_mobile_data);
		mWifiData = (TextView) findViewById(R.id.emm_statistics_wifi_data);
		waiting = (TextView) findViewById(R.id.emm_statistics_waiting);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1009) {
			// 0 is PackageManager.PERMISSION_GRANTED. On denial a missing-permission dialog is
			// shown and no usage data is loaded.
			if (grantResults.length > 0 && grantResults[0] == 0) {
				//电话状态权限
				getAppStateWay();
			} else {
				PermissionUtil.showMissingPermissionDialog(this,getString(R.string.base_dialog_permission_phone_state_text),true, false);
			}
		}
	}

}
