/*
 * Shows Wi-Fi login dialogs and reports the device's online or offline state to a RADIUS back end,
 * picking the path from the current SSID. Both request methods read the SSID through WifiUtil and
 * strip any surrounding quotes. When isNacc matches ("0", "1" or "2"), they post device details to
 * the notify endpoint through EMMHttpsUtil. When is802 matches ("3"), they reconnect through
 * EMMWifiManager with a flagged username instead. The dialogs pass the typed credentials and the
 * caller's callback to WifiUtil.connectWifi, and the MAC, IP and device-name helpers fill the
 * posted parameters; no state is kept between calls.
 */
package com.velnevik.icolleague2.emmmine.nac;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.util.StringUtil;
import com.lanretia.secure.policy.net.EMMConfigUtils;
import com.lanretia.secure.policy.net.EMMWiFiConnectCallback;
import com.lanretia.secure.policy.net.EMMWifiManager;
import com.lanretia.secure.policy.net.WifiUtil;
import com.velnevik.icolleague2.emmmine.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EMMWifiManagerUtil {

    /**
     * 弱认证登录dialog
     *
     * @param context
     */
    public static void showConnect_802_WifiDialog(final Context context, final String ssid, final EMMWiFiConnectCallback callback) {
            // Passes no target fields, so the typed credentials are used only for the connection
            // and are not copied back anywhere.
            showConnect_802_WifiDialog(context, null, null, ssid, callback);
    }

    /**
     * 弱认证登录dialog
     *
     * @param context
     */
    public static void showConnect_802_WifiDialog(final Context context, final EditText mNameET, final EditText mPasswordET, final String ssid, final EMMWiFiConnectCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.wifi_login_dialog, null);
        final EditText et_username = (EditText) view.findViewById(R.id.dialog_username_edit);
        final EditText et_password = (EditText) view.findViewById(R.id.dialog_password_edit);
        TextView tv_select_wifi_name = (TextView) view.findViewById(R.id.dialog_selected_wifi);
        tv_select_wifi_name.setText(ssid);
        // One listener serves both buttons: the negative button goes straight to dismiss, while
        // the positive button validates first.
        android.view.View.OnClickListener o = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.dialog_wifi_positive) {
                    String username = et_username.getText().toString();
                    String password = et_password.getText().toString();
                    // An empty username or password shows a toast and returns before dismiss, so
                    // the dialog stays open for correction.
                    if (TextUtils.isEmpty(password) ||
                            TextUtils.isEmpty(username)) {
                        Toast.makeText(context, context.getResources().getString(R.string.emm_securepolicy_username_password_notempty), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The connection is started first, then the entered values are copied into
                        // the caller's optional fields, each of which is skipped when null.
                        WifiUtil.connectWifi(context, ssid, username, password, callback);
                        //返回密码
                        if(mNameET != null){
                            mNameET.setText(username);
                        }
                        if(mPasswordET != null){
                            mPasswordET.setText(password);
                        }
                    }
                }
                // Reached after cancel or after a connection attempt has been started.
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.dialog_wifi_positive).setOnClickListener(o);
        view.findViewById(R.id.dialog_wifi_negative).setOnClickListener(o);
        dialog.setView(view);
        dialog.show();
    }

    /**
     * 准入登录dialog
     *
     * @param context
     */
    public static void showConnect_nacc_WifiDialog(final Context context, final String ssid, final EMMWiFiConnectCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.wifi_login_dialog, null);
        // This variant collects only a password; the username field is hidden and an empty
        // username is sent.
        view.findViewById(R.id.dialog_username_edit).setVisibility(View.GONE);
        final EditText et_password = (EditText) view.findViewById(R.id.dialog_password_edit);
        TextView tv_select_wifi_name = (TextView) view.findViewById(R.id.dialog_selected_wifi);
        tv_select_wifi_name.setText(ssid);
        android.view.View.OnClickListener o = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = "";
                if (v.getId() == R.id.dialog_wifi_positive) {
                    String password = et_password.getText().toString();
                    // An empty password returns early, so the dialog stays open.
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(context, context.getResources().getString(R.string.emm_securepolicy_password_notempty), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        WifiUtil.connectWifi(context, ssid, username, password, callback);
                    }
                }
                dialog.dismiss();
            }
        };
        view.findViewById(R.id.dialog_wifi_positive).setOnClickListener(o);
        view.findViewById(R.id.dialog_wifi_negative).setOnClickListener(o);
        dialog.setView(view);
        dialog.show();
    }


    /**
     * True only for the exact SSID "3"; null gives false because the literal is the receiver of
     * equals.
     */
    public static boolean is802(String ssid) {
        boolean result = false;
        if ("3".equals(ssid)) {
            result = true;
        }
        return result;
    }

    /**
     * Null or empty gives false; otherwise the SSID must equal "0", "1" or "2" exactly.
     */
    public static boolean isNacc(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        return ssid.equals("0") || ssid.equals("1") || ssid.equals("2");
    }




    /**
     * 向radius上线
     */
    public static void requestRadiusOnline(final Context context, final String desc, final String username) {
        // The SSID returned here must be non-null, since startsWith is called on it directly.
        String currentSSID = WifiUtil.getCurrentSSID(context);
        // A quoted SSID such as "2" wrapped in double quotes is unwrapped to 2 before matching; an
        // unquoted value is used as is.
        if (currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
            currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
        }
        if(isNacc(currentSSID)){
                // Only the strnaccip entry of this stored config is used.
                Map<String,String> map = EMMConfigUtils.getConfigFromData(context);

                Map<String, String> params = new HashMap<>();
                params.put("tokenid", EMMInternalUtil.getToken(context));
                params.put("loginname", EMMInternalUtil.getUsername(context));
                params.put("uidmobiledevid",EMMInternalUtil.getDeviceID(context));
                params.put("devicetype", "android_phone");
                params.put("strip", getWifiDevIP(context));
                // getWifiMac switches Wi-Fi on if it is off, so building this request can change
                // the radio state.
                params.put("strmac",getWifiMac(context));
                params.put("strdevname",getDevName());// 设备名称
                params.put("desc",desc);
                params.put("strnaccip",map.get("strnaccip"));
                params.put("strusername", username);
                // Going online sends both result flags as "Y"; the offline request sends "N" and
                // fewer fields.
                params.put("strauthresult", "Y");
                params.put("result","Y");
                String url = URLBuilder.buildURL(context) + "/emm-api/notify/callUniMobileNAC.json";
                // The callbacks only log, so the caller gets no success or failure signal from
                // this post.
                EMMHttpsUtil.post(context, url, params, new ResponseCallback() {
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(String result) {
                        Log.e("向radius发送成功", "向radius发送成功 :  online");

                    }

                    @Override
                    public void onError(int code) {
                        Log.e("向radius发送失败", "错误码 :" + code);

                    }
                });

        }else  if (is802(currentSSID)) {
            // The 802 path makes no HTTP call; the online state is signalled by reconnecting with
            // a "[Y]" username prefix.
            requestRadiusFor802(context, "Y");
        }
    }


    /**
     * 向radius下线
     */

    public static void requestRadiusOffline(final Context context) {
        // Same quote stripping and non-null requirement as the online request.
        String currentSSID = WifiUtil.getCurrentSSID(context);
        if (currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
            currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
        }
        if(isNacc(currentSSID)){

            Map<String,String> map = EMMConfigUtils.getConfigFromData(context);

            // Unlike going online, this omits MAC, device name, desc, strusername and
            // strauthresult, and sends result "N".
            Map<String, String> params = new HashMap<>();
            params.put("tokenid", EMMInternalUtil.getToken(context));
            params.put("loginname", EMMInternalUtil.getUsername(context));
            params.put("uidmobiledevid",EMMInternalUtil.getDeviceID(context));
            params.put("devicetype", "android_phone");
            params.put("strip", getWifiDevIP(context));
            params.put("strnaccip",map.get("strnaccip"));
            params.put("result","N");

            String url = URLBuilder.buildURL(context) + "/emm-api/notify/callUniMobileNAC.json";
            EMMHttpsUtil.post(context, url, params, new ResponseCallback() {
                public void onStart() {
                }

                @Override
                public void onSuccess(String result) {
                    Log.e("向radius发送成功", "向radius发送成功 :  offline");

                }

                @Override
                public void onError(int code) {
                    Log.e("向radius发送失败", "错误码 :" + code);

                }
            });
        }else if (is802(currentSSID)) {
            // Same reconnect as going online, but flagged "[N]".
            requestRadiusFor802(context, "N");
        }

    }

    /**
     * Reconnects to the Wi-Fi stored in shared preferences, carrying the flag inside the username:
     * result "Y" and a stored user "user1" give "[Y]user1". Wi-Fi is opened first so the connect
     * can proceed. The stored wifiSecureType must be a decimal integer string, because
     * Integer.parseInt throws otherwise.
     */
    private static void requestRadiusFor802(final Context context, String result)  {

        EMMWifiManager emmWifiManager = EMMWifiManager.getInstance(context);
        emmWifiManager.openWifi();
        Set<String> key = new HashSet<String>();
        key.add("wifiSSID");
        key.add("wifiUserName");
        key.add("wifiPassword");
        key.add("wifiSecureType");
        Map<String,String> map =EMMConfigUtils.getConfigFromSharePreference(context,key);

        // 用户名前加上上线/下线标记
        emmWifiManager.connectWifi(map.get("wifiSSID"),
                "["+result+"]"+map.get("wifiUserName"),
                map.get("wifiPassword"),
                Integer.parseInt(map.get("wifiSecureType")));

    }



    /**
     * 获取wifi的mac地址
     * @param context
     * @return
     */
    public static String getWifiMac(Context context){

        // Turns Wi-Fi on if it is disabled before reading the connection info.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(!wifi.isWifiEnabled()){
            wifi.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        // A null MAC becomes the empty string; only non-blank values are upper-cased.
        String mac = wifiInfo.getMacAddress()!=null?wifiInfo.getMacAddress():"";
        if(StringUtil.isNotBlank(mac)){
            mac = mac.toUpperCase();
        }
        return mac;
    }


    /**
     * 获取wifi的ip地址
     * @param context
     * @return
     */
    public static String getWifiDevIP(Context context){
        String wifiAddr = "";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Returns the empty string when the service is null or Wi-Fi is off.
        if(null != wifi && wifi.isWifiEnabled()){
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            wifiAddr = intToIp(wifiInfo.getIpAddress());
        }
        return wifiAddr;
    }

    /**
     * WifiInfo stores the IPv4 address with the first octet in the lowest byte, so the bytes are
     * read low to high: 0x0100A8C0 gives 192.168.0.1.
     */
    private static String intToIp(int i) {
        return (i & 0xFF) +
                "." + ((i >> 8) & 0xFF) +
                "." + ((i >> 16) & 0xFF) +
                "." + ((i >> 24) & 0xFF);
    }

    public static String getDevName()
    {
        // Returns the manufacturer string, not a user-set device name.
        return Build.MANUFACTURER;
    }


   /**
    * Reads the live SSID with the same quote stripping as the request methods, then applies the
    * string check.
    */
   public static boolean is802(Context context){
       String currentSSID = WifiUtil.getCurrentSSID(context);
       if (currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
           currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
       }
       return is802(currentSSID);
   }


    public static boolean isNacc(Context context){
        String currentSSID = WifiUtil.getCurrentSSID(context);
        if (currentSSID.startsWith("\"") && currentSSID.endsWith("\"")) {
            currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
        }
        return isNacc(currentSSID);
    }


    /**
     * Only the 802 case disconnects; the NAC branch does nothing, and the result is true in every
     * case.
     */
    public  static boolean disConnect(Context context){
        if(is802(context)){
            EMMWifiManager.getInstance(context).disConnect();
        }else if(isNacc(context)){

        }
        return true;
    }
}
