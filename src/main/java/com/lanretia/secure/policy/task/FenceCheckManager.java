/*
 * Applies an area-fence policy through a process-wide singleton. setPolicyData stores the context
 * and policy lists. startCheck then either registers a circular fence with GeoFenceManager, built
 * from the first fence entry, or turns fencing off when there are no entries. Enter and leave
 * events come back through a main-looper handler, which calls applyFenceState and notifies the
 * callback. applyFenceState switches camera, mobile data, Wi-Fi, Bluetooth, mute, preset Wi-Fi,
 * launcher and screenshot controls according to the "1" flags on that first entry.
 */
package com.lanretia.secure.policy.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.log.DebugLogger;
import com.lanretia.mdm.MDMUtils;
import com.lanretia.mdm.device.DeviceManager;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.util.P12Util;
import com.lanretia.secure.policy.callback.PolicyCheckCallback;
import com.lanretia.secure.policy.entity.EMMWiFi;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.entity.SecpolicyBean.AreaFencingCheckEntity;
import com.lanretia.secure.policy.entity.SecpolicyBean.ContactWhiteListEntity;
import com.lanretia.secure.policy.entity.SecpolicyBean.CustomizeDesktopAppEntity;
import com.lanretia.secure.policy.entity.SecpolicyBean.SecpolicylistEntity.MobileSecurityControlItemEntity;
import com.lanretia.secure.policy.geofence.GeoFenceManager;
import com.lanretia.secure.policy.launcher.EMMLauncherUtil;
import com.lanretia.secure.policy.net.EMMWifiManager;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.lanretia.secure.policy.util.EMMPolicyUIActionManager;
import com.google.gson.Gson;

import it.sauronsoftware.base64.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 
 * 围栏管理类
 */
public class FenceCheckManager {
	private final static String TAG = FenceCheckManager.class.getSimpleName();
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private volatile static FenceCheckManager instance;

	private Context context;
	private PolicyCheckCallback callback;
	/**
	 * Only the element at index 0 is ever read; any later fence entries have no effect.
	 */
	private volatile List<AreaFencingCheckEntity> fenceEntities;
	private List<CustomizeDesktopAppEntity> desktopApps;
	private List<ContactWhiteListEntity> contactWhiteList;
	private FenceCheckManager() {
		
	}
	public static FenceCheckManager getInstance() {
		if (instance == null) {
			synchronized (FenceCheckManager.class) {
				if (instance == null) {
					instance = new FenceCheckManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Nulling the static instance makes the next getInstance create a fresh object. The fence list
	 * is cleared in place, so the list the caller passed to setPolicyData is emptied as well.
	 * GeoFenceManager and the handler are left untouched.
	 */
	public void release() {
		if (instance != null) {
			instance = null;
		}
		if (fenceEntities != null && !fenceEntities.isEmpty()) {
			fenceEntities.clear();
		}
		if (context != null) {
			context = null;
		}
		if (callback != null) {
			callback = null;
		}
	}
	
	public void setCallback(PolicyCheckCallback callback) {
		this.callback = callback;
	}

	/**
	 * Must be called before startCheck; every later step uses the stored context.
	 */
	public void setPolicyData(Context context, List<AreaFencingCheckEntity> fences, List<CustomizeDesktopAppEntity> desktopApps, List<ContactWhiteListEntity> contact) {
		this.context = context;
		this.fenceEntities = fences;
		this.desktopApps = desktopApps;
		this.contactWhiteList = contact;
	}

	public void startCheck() {
		if (fenceEntities != null && !fenceEntities.isEmpty()) {
			AreaFencingCheckEntity areaFencingCheckEntity = fenceEntities.get(0);
			String time = areaFencingCheckEntity.icheckrate;
			String ixaxisStr = areaFencingCheckEntity.ixaxis;
			String iyaxisStr = areaFencingCheckEntity.iyaxis;
			String half = areaFencingCheckEntity.ihalf;
			DebugLogger.log(3, FenceCheckManager.class.getSimpleName(), "check()----> time:" + time + ",ixaxisStr:" + ixaxisStr + ",iyaxisStr:" + iyaxisStr + ",half:" + half);
			// If the check rate, either coordinate or the radius is missing, no fence is
			// registered and the controls are applied as though the device were inside the fence.
			if (TextUtils.isEmpty(time) || TextUtils.isEmpty(ixaxisStr) || TextUtils.isEmpty(iyaxisStr) || TextUtils.isEmpty(half)) {
				updateLauncherState();
				applyFenceState(true);
				return;
			}
			
			// icheckrate is in minutes: "5" gives 5 * 60 * 1000 = 300000 ms. The product is
			// computed in int before widening, so values above 35791 overflow. Non-numeric text
			// throws NumberFormatException.
			long interval = Integer.valueOf(time) * 60 * 1000;
			Double ixaxis = Double.parseDouble(areaFencingCheckEntity.ixaxis);
			Double iyaxis = Double.parseDouble(areaFencingCheckEntity.iyaxis);
			// ihalf is in kilometres: "0.5" gives a 500 m radius.
			float iradius = Float.valueOf(half) * 1000;
			GeoFenceManager fenceManager = GeoFenceManager.getInstance(context);
			// An active fence is removed first, so only one fence is registered at a time.
			if (fenceManager.isActive()) {
				fenceManager.removeFence();
			}
			
			DebugLogger.log(3, FenceCheckManager.class.getSimpleName(), "check()----> iyaxis:" + iyaxis + ",ixaxis:" + ixaxis + ",radius:" + iradius + ",millisecond:" + interval);
			// Registration returns at once; entering and leaving are reported later through
			// handler with what codes 1 and 2.
			fenceManager.addFence(iyaxis, ixaxis, iradius, interval,  handler);
		} else {
			// Here fenceEntities is empty, so applyFenceState returns straight away. The effective
			// steps are releasing the fence manager and closing the launcher.
			applyFenceState(false);
			GeoFenceManager.getInstance(context).release();
			updateLauncherState();
		}
	}

	private void updateLauncherState() {
		// The launcher opens only when the first entry's ienabledesk is "1"; with no entries it is
		// closed.
		boolean open = fenceEntities != null && !fenceEntities.isEmpty() && TextUtils.equals("1", fenceEntities.get(0).ienabledesk);
		Log.e(TAG, "isOpenLauncher: 142 " + open);
		EMMLauncherUtil.onOpenOrCloseLauncher(context, open);
	}

	// -1: 定位结果, 1: 进入围栏, 2: 离开围栏
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case -1:
				AMapLocation aMapLocation = (AMapLocation) msg.obj;
				break;
			// Entering and leaving both notify with IN_FENCE_CHECK and null arguments, so the
			// callback cannot tell the two apart from its arguments.
			case 1:
				Log.i(TAG, "进入围栏区域");
				applyFenceState(true);
				if (callback != null) {
					callback.action(PolicyCheckType.IN_FENCE_CHECK, null, null);
				}
				break;
			case 2:
				Log.i(TAG, "离开围栏区域");
				DebugLogger.log(3, EMMInternalUtil.class.getSimpleName(), "位置超出范围!");
				applyFenceState(false);
				if (callback != null) {
					callback.action(PolicyCheckType.IN_FENCE_CHECK, null, null);
				}
				break;
			}
		}
	};

	/**
	 * Entering (isOpen true) sets every control from its flag, one way or the other. Leaving only
	 * reverts controls whose flag is "1", and never touches mobile data or the preset Wi-Fi.
	 */
	public void applyFenceState(boolean isOpen) {
		if (fenceEntities == null || fenceEntities.isEmpty()) {
			return;
		}
		AreaFencingCheckEntity areaFencingCheckEntity = fenceEntities.get(0);
		if (areaFencingCheckEntity == null) {
			return;
		}
		
		if (isOpen) {
			// 相机控制
			if (!EMMPolicyDataUtil.isDisableCamera(context)) {
				if ("1".equals(areaFencingCheckEntity.ictrcamera)) {
					MDMUtils.disableCamera(context);
				} else {
					MDMUtils.enableCamera(context);
				}
			}
			
			// 网络控制
			if ("1".equals(areaFencingCheckEntity.ictrcellulardata)){
				EMMPolicyDataUtil.setDisableCelDataInfence(context, true);
				setMobileData(context, false);
			} else {
				EMMPolicyDataUtil.setDisableCelDataInfence(context, false);
				setMobileData(context, true);
			}
			
			if ("1".equals(areaFencingCheckEntity.ictrwifi)) {
				// Besides storing the flag, the current Wi-Fi is dropped through diableLastWifi.
				EMMPolicyDataUtil.setDisableWiFiInFence(context, true);
				EMMWifiManager.getInstance(context).diableLastWifi();
			} else {
				EMMPolicyDataUtil.setDisableWiFiInFence(context, false);
			}
			
			if ("1".equals(areaFencingCheckEntity.ictrbluetooth)) {
				EMMPolicyDataUtil.setDisableBluetoothInFence(context, true);
			} else {
				EMMPolicyDataUtil.setDisableBluetoothInFence(context, false);
			}
			
			if ("1".equals(areaFencingCheckEntity.ictrdevquiet)) {
				DeviceManager.isMuteEnable(context, true);
			} else {
				DeviceManager.isMuteEnable(context, false);
			}
			
			// The preset network needs both an SSID and isafe; isafe is parsed as the int security
			// type. The stored password is Base64-decoded as ISO-8859-1 and passed through
			// P12Util.invokeRC4, and an empty one becomes "". The SSID also fills the BSSID field.
			// The settings are saved as JSON.
			if ("1".equals(areaFencingCheckEntity.ipointwifi)) {
				String ssid = areaFencingCheckEntity.strssid;
				String pwd = areaFencingCheckEntity.strwifipwd;
				
				if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(areaFencingCheckEntity.isafe)) {
					String password = TextUtils.isEmpty(pwd) ? "" : P12Util.invokeRC4(Base64.decode(pwd, "ISO-8859-1"), "YOUR_RC4_KEY");
					Log.i("emmwifi", "wifi password decrypted");
					int type = Integer.valueOf(areaFencingCheckEntity.isafe);
					EMMWiFi emmWiFi = new EMMWiFi();
					emmWiFi.setSsid(ssid);
					emmWiFi.setBssid(ssid);
					emmWiFi.setPwd(password);
					emmWiFi.setType(type);
					EMMPolicyDataUtil.setAutoWifiContent(context, new Gson().toJson(emmWiFi));
					// Quotes are stripped from the current SSID before comparing, so no reconnect
					// happens when the device is already on that network.
					String currWifi = EMMWifiManager.getInstance(context).getSSID().replace("\"", "");
					if (!emmWiFi.getSsid().equals(currWifi)) {
						EMMWifiManager.getInstance(context).diableLastWifi();
						EMMWifiManager.getInstance(context).connectWifi(emmWiFi.getBssid(), "", emmWiFi.getPwd(), emmWiFi.getType());
					}
				}
			} else {
				EMMPolicyDataUtil.clearAutoWifiContent(context);
			}
			
			if ("1".equals(areaFencingCheckEntity.ienabledesk)) {
				EMMLauncherUtil.onOpenOrCloseLauncher(context, true);
			} else {
				Log.e(TAG, "changeState: 245 false");
				EMMLauncherUtil.onOpenOrCloseLauncher(context, false);
			}
			
			// 截屏控制
			if ("1".equals(areaFencingCheckEntity.ictrscreenshots)) {
				EMMPolicyUIActionManager.getInstance().notifyScreenshots(true, false);
			} else {
				SecpolicyBean.SecpolicylistEntity policy = EMMPolicyDataUtil.getPolicy(context,
						PolicyType.SECURE_CONTROL.getValue());
				if (policy == null) {
					EMMPolicyUIActionManager.getInstance().notifyScreenshots(false, false);
				} else {
					List<MobileSecurityControlItemEntity> mData = policy.tblmobilesecuritycontrolitem;
					if (mData == null || mData.size() <= 0) {
						EMMPolicyUIActionManager.getInstance().notifyScreenshots(false, false);
					} else {
						for (MobileSecurityControlItemEntity controlItemEntity : mData) {
							if (controlItemEntity.stritemname
									.equals("adAllowEMMScreenshots")) {
								if ("0".equals(controlItemEntity.iitemvalue)) {
									// These returns end applyFenceState; that is harmless because
									// screenshots are the last control handled.
									return;
								}
								EMMPolicyUIActionManager.getInstance()
										.notifyScreenshots(false, false);
								return;
							}
						}
					}

				}
			}
			
		} else {
			// As on entry, the camera is left alone while isDisableCamera reports true.
			if (!EMMPolicyDataUtil.isDisableCamera(context)) {
				if ("1".equals(areaFencingCheckEntity.ictrcamera))
					MDMUtils.enableCamera(context);
			}
			
			if ("1".equals(areaFencingCheckEntity.ictrwifi)) {
				EMMPolicyDataUtil.setDisableWiFiInFence(context, false);
			}
			
			if ("1".equals(areaFencingCheckEntity.ictrbluetooth)) {
				EMMPolicyDataUtil.setDisableBluetoothInFence(context, false);
			}
			
			if ("1".equals(areaFencingCheckEntity.ienabledesk)) {
				Log.e(TAG, "changeState: 298 false");
				EMMLauncherUtil.onOpenOrCloseLauncher(context, false);
			}
			
			if ("1".equals(areaFencingCheckEntity.ictrdevquiet)) {
				DeviceManager.isMuteEnable(context, false);
			}
			
			// Leaving repeats the same secure-control lookup as entering, but only when the fence
			// had controlled screenshots.
			if ("1".equals(areaFencingCheckEntity.ictrscreenshots)) {
				SecpolicyBean.SecpolicylistEntity policy = EMMPolicyDataUtil.getPolicy(context,
						PolicyType.SECURE_CONTROL.getValue());
				if (policy == null) {
					EMMPolicyUIActionManager.getInstance().notifyScreenshots(false, false);
				} else {
					List<MobileSecurityControlItemEntity> mData = policy.tblmobilesecuritycontrolitem;
					if (mData == null || mData.size() <= 0) {
						EMMPolicyUIActionManager.getInstance().notifyScreenshots(false, false);
					} else {
						for (MobileSecurityControlItemEntity controlItemEntity : mData) {
							if (controlItemEntity.stritemname
									.equals("adAllowEMMScreenshots")) {
								if ("0".equals(controlItemEntity.iitemvalue)) {
									return;
								}
								EMMPolicyUIActionManager.getInstance()
										.notifyScreenshots(false, false);
								return;
							}
						}
					}
				}
			}
		}
	}
	
	// 通过反射开关移动数据
	private void setMobileData(Context context, boolean IsEnable) {
		// Reads ConnectivityManager's non-public mService field and calls its setMobileDataEnabled
		// method by reflection. Any failure, such as a missing field or method or a denied call,
		// is printed and swallowed, so mobile data can stay unchanged without the caller knowing.
		try {
			ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Class connectClass = Class.forName(connect.getClass().getName());
			Field iConnectField = connectClass.getDeclaredField("mService");
			iConnectField.setAccessible(true);
			Object iConnect = iConnectField.get(connect);
			Class iConnectClass = Class.forName(iConnect.getClass().getName());
			Method setMobileDataEnabledMethod = iConnectClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnect, IsEnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
