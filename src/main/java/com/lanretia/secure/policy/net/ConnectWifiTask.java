/*
 * Connects to a chosen Wi-Fi network off the UI thread and reports the outcome. onPreExecute shows
 * a progress dialog when a UI action is configured; doInBackground asks EMMWifiManager to connect
 * and then polls until the target SSID is connected or 30 seconds pass. onPostExecute hides the
 * dialog, shows a toast and calls the callback. The fields toastReuslt and isConnected carry the
 * result from the background step to the UI step, and success also saves the credentials to the
 * "wifi" SharedPreferences through EMMConfigUtils.
 */
package com.lanretia.secure.policy.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanretia.base.action.IEMMUIAction;
import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMResourcesUtil;

import java.util.HashMap;
import java.util.Map;

public class ConnectWifiTask extends AsyncTask<String, Void, Boolean> {
	EMMWiFiConnectCallback callback;
	String SSID;
	String name;
	String password;
	Context context;
	/**
	 * Starts as the completion text set in the constructor and is replaced with the timeout text
	 * only when the wait runs out; isConnected likewise starts true and turns false only then.
	 */
	String toastReuslt = "";
	boolean isConnected = true;

	public ConnectWifiTask(Context context, String ssid, EMMWiFiConnectCallback callback) {
		this.SSID = ssid;
		this.context = context;
		this.callback = callback;
		toastReuslt = EMMResourcesUtil.getString(context, "emm_securepolicy_connection_complete");
	}

	@Override
	protected void onPreExecute() {
		if(EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction() != null) {
			IEMMUIAction iemmuiActionm = EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction();
			iemmuiActionm.showProgressDialog(context, EMMResourcesUtil.getString(context,
							"emm_securepolicy_connecting"));
		}
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		//选中某个Wi-Fi后的账号密码	 
		name = params[0];
		password = params[1];

	    // start is taken before opening and connecting, so the 30-second limit also counts the
	    // time those calls and the first 650 ms pause take.
	    long start = System.currentTimeMillis();
		int WifiType = EMMWifiManager.getInstance(context).getWifiTypeBySSID(SSID);
		EMMWifiManager.getInstance(context).openWifi();
		EMMWifiManager.getInstance(context).connectWifi(SSID, "[Y]" + name, password, WifiType);
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wait up to 30 seconds for the Wi-Fi to connect.
		
		try {
			Thread.sleep(650);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		WifiManager wifiMgr = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		NetworkInfo netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Polls every 100 ms until the Wi-Fi network reports CONNECTED and the current SSID
		// matches the target; being connected to a different network does not end the wait.
		while (netInfo.getState() != NetworkInfo.State.CONNECTED || !isTargetSsid(wifiMgr)) {
			if (System.currentTimeMillis() - start > 30 * 1000) {
				// Connection attempt timed out.
				toastReuslt = EMMResourcesUtil.getString(context, "emm_securepolicy_connection_timedout");
				isConnected = false;
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}
		// Credentials are saved only on success, under keys that match the EMMConfigUtils
		// constants; the numeric type is stored as text, e.g. a type of 3 becomes "3".
		if (isConnected ) {
			Map<String,String> config = new HashMap<>();
			config.put("wifiSSID", SSID);
			config.put("wifiUserName", name);
			config.put("wifiPassword", password);
			config.put("wifiSecureType", WifiType + "");
			EMMConfigUtils.saveConfig2SharePreference(context,config);
		}
		return isConnected;
	}

	private boolean isTargetSsid(WifiManager wifiMgr) {
		WifiInfo info = wifiMgr.getConnectionInfo();
		String current = info == null ? null : info.getSSID();
		// WifiInfo.getSSID can return the name wrapped in double quotes, so quotes are stripped on
		// both sides: a quoted "Office" and a plain Office compare equal.
		return current != null && current.replace("\"", "").equals(SSID.replace("\"", ""));
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction() != null) {
			EMMInitSettingUtil.getInstance().getInitSettings().getIEMMUIAction().cancelProgressDialog();
		}
		
		Toast.makeText(context, toastReuslt,
				Toast.LENGTH_SHORT).show();
		
		if (result ) {
			EMMWifiManager.getInstance(context).selectedSSID = SSID;
			if (callback != null) {
				callback.onSuccess(SSID);
			}
		} else {
			if (callback != null) {
				callback.onFailure(SSID);
			}
		}
	}
}
