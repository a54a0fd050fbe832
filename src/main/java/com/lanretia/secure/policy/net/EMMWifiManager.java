/*
 * Wraps the system WifiManager in a singleton that scans, builds WifiConfiguration objects for
 * open, WEP, PSK and TTLS/PAP EAP networks, connects, disconnects and removes networks, and checks
 * or shuts the hotspot through reflection. startScan fills the cached scan list and saved-network
 * list that connectWifi, connectWifiByBSSID and isWifiConfigurationSaved read, so a scan with
 * location permission has to come first. init splits the stored Wi-Fi policy list into two static
 * maps keyed by SSID, which isConnectInnerWifi and getWifiTypeBySSID consult. The connect methods
 * normally pass the new network id to connect, which drops the current network before enabling the
 * new one.
 */
package com.lanretia.secure.policy.net;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lanretia.log.DebugLogger;
import com.lanretia.tools.entity.EMMWifiInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统一管理wifi
 */
public class EMMWifiManager {
    public static String TAG = "WifiMgr";
    /**
     * Entries whose type is anything other than OFFICE_SSID, keyed by SSID. init assigns a new map
     * each time, so a reference held from before a refresh keeps the old contents.
     */
    public static Map<String, EMMWifiInfo> blackWifiInfoBeans;
    /**
     * Entries whose type equals OFFICE_SSID, keyed by SSID. A later entry with the same SSID
     * overwrites an earlier one. The constructor calls init, so this map is set once the singleton
     * exists.
     */
    public static Map<String, EMMWifiInfo> wifiInfoBeans;
    //wifi加密认证方式
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    private WifiManager mWifiManager;
    /**
     * Holds the last scan results. It stays null until startScan runs with both location
     * permissions granted.
     */
    private List<ScanResult> mWifiList;
    /**
     * Captured only once, in the constructor. The getters below test it only for null and read
     * fresh connection info on each call.
     */
    private WifiInfo mWifiInfo;
    private Context mContext;
    /**
     * Saved networks cached by startScan. connectConfiguration and isWifiConfigurationSaved read
     * this cache instead of querying the system again.
     */
    private List<WifiConfiguration> mWifiConfiguration;
    /**
     * acquireWifiLock replaces this with a new lock on every call, so releaseWifiLock acts only on
     * the most recent one.
     */
    WifiManager.WifiLock mWifiLock;
    public String selectedSSID;
    private static final String REPAIR_SSID = "2"; //修复区连接的wifi
    /**
     * init compares getItype against this value. Every other value, including REPAIR_SSID, sends
     * the entry to blackWifiInfoBeans.
     */
    private static final String OFFICE_SSID = "1"; //办公区连接的wifi

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile EMMWifiManager mInstance;
    /**
     * Runs init, so building the singleton also reads the stored policy list and rebuilds both
     * static maps.
     */
    private EMMWifiManager(Context context) {
        this.mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        //实例初始化的时候更新一次wifi信息
        init();
    }

    private EMMWifiManager() {
    }

    /**
     * 获取单例的写法
     *
     * @param context
     * @return
     */
    public static EMMWifiManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (EMMWifiManager.class) {
                if (mInstance == null) {
                    // The static field keeps only the first caller's context, and contexts passed
                    // in later calls are ignored.
                    mInstance = new EMMWifiManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 打开wifi，等待 STATE_ENABLING 结束
     */
    public void openWifi() {
        // Blocks the calling thread, polling every 100 ms while the state is ENABLING. If the
        // state has not yet switched to ENABLING when first read, the loop ends at once.
        // Interrupts are swallowed and polling continues.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
            while (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * 关闭wifi
     */
    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }

    /**
     * 返回当前wifi的状态
     *
     * @return
     */
    public int checkState() {
        return mWifiManager.getWifiState();
    }

    /**
     * 锁定wifiloack
     */
    private void acquireWifiLock() {
        creatWifiLock();
        if (mWifiLock != null) {
            mWifiLock.acquire();
        }
    }

    /**
     * 解锁
     */
    public void releaseWifiLock() {
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * 新建wifiloack
     */
    private void creatWifiLock() {
        mWifiLock = mWifiManager.createWifiLock("Test");
    }

    /**
     * 获取已保存的wifi配置
     *
     * @return
     */
    private List<WifiConfiguration> getConfiguration() {
        return mWifiManager.getConfiguredNetworks();
    }

    private void connectConfiguration(int index) {
        // Reads the cache that startScan fills, so startScan must have run first. An index past
        // the end is ignored without error.
        if (index >= mWifiConfiguration.size()) {
            return;
        }
        mWifiManager.enableNetwork(mWifiConfiguration.get(index).networkId, true);
    }

    /**
     * 扫描wifi，此处必须判断定位权限
     */
    public void startScan() {
        // Both location permissions must be granted. Otherwise nothing is scanned and the cached
        // lists keep their previous values, which are null on first use.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mWifiManager.startScan();
            // startScan is asynchronous, so this reads whatever results the system currently
            // holds, which may come from an earlier scan.
            mWifiList = mWifiManager.getScanResults();

            if (mWifiList != null) {
                for (ScanResult scanResult : mWifiList) {
                    Log.i("emmwifi", "ssid: " + scanResult.SSID + " bssid:" + scanResult.BSSID);
                }
            }
            // Refreshes the saved-network cache used by connectConfiguration and
            // isWifiConfigurationSaved.
            mWifiConfiguration = mWifiManager.getConfiguredNetworks();
        }
    }

    public List<ScanResult> getWifiList() {
        return mWifiList;
    }

    public StringBuilder lookUpScan() {
        StringBuilder stringBuilder = new StringBuilder();
        // Needs a prior successful startScan. Entries are numbered from 1, so the second scan
        // result is labelled Index_2.
        for (int i = 0; i < mWifiList.size(); i++) {
            stringBuilder.append("Index_" + new Integer(i + 1).toString() + ":");
            stringBuilder.append((mWifiList.get(i)).toString());
            stringBuilder.append("/n");
        }
        return stringBuilder;
    }

    public String getMacAddress() {
        return (mWifiInfo == null) ? "NULL" : mWifiManager.getConnectionInfo()
                .getMacAddress();
    }

    /**
     * 得到接入点的BSSID
     *
     * @return
     */
    public String getBSSID() {
        return (mWifiInfo == null) ? "NULL" : mWifiManager.getConnectionInfo()
                .getBSSID();
    }

    /**
     * 得到连接的ssid
     *
     * @return
     */
    public String getSSID() {
        return (mWifiInfo == null) ? "NULL" : mWifiManager.getConnectionInfo()
                .getSSID();
    }

    /**
     * 得到ip地址
     *
     * @return
     */
    public int getIPAddress() {
        return (mWifiInfo == null) ? 0 : mWifiManager.getConnectionInfo()
                .getIpAddress();
    }

    /**
     * 未连接为-1
     *
     * @return
     */
    public int getNetworkId() {
        // Returns 0, not -1, when the constructor got no connection info.
        return (mWifiInfo == null) ? 0 : mWifiManager.getConnectionInfo()
                .getNetworkId();
    }

    public String getWifiInfo() {
        return (mWifiInfo == null) ? "NULL" : mWifiManager.getConnectionInfo()
                .toString();
    }

    /**
     * 断开并且清除连接的wifi
     */
    public void disConnectAndClearWifi() {
        // Removes the current network and saves before disconnecting. The second getNetworkId call
        // reads the connection info again after the removal.
        releaseWifiLock();
        mWifiManager.removeNetwork(getNetworkId());
        mWifiManager.saveConfiguration();
        disConnectWifi(getNetworkId());
    }


    /**
     * 添加一个网络并连接
     *
     * @param wcg
     */
    @Deprecated
    public void addNetwork(WifiConfiguration wcg) {
        mWifiManager.disconnect();//首先断开当前wifi
        int wcgID = mWifiManager.addNetwork(wcg);//添加当前的网络
        mWifiManager.enableNetwork(wcgID, true);//连接无线网
        // Unlike connect, this path neither saves the configuration nor calls reconnect, and it
        // takes a Wi-Fi lock.
        acquireWifiLock();
    }

    /**
     * wifi连接
     *
     * @param SSID     wifi名
     * @param Password 密码
     * @param Type     加密方式 0 不加密 1 高级认证 WEP  2 高级认证 PSK 3 高级认证 EAP
     * @return
     */
    public boolean connectWifi(String SSID, String ident, String Password, int Type) {
        // Returns false before building anything when no scan list is cached. An empty list
        // passes, and the config is then built without a BSSID.
        List<ScanResult> result = getWifiList();
        if (result == null) {
            return false;
        }
        WifiConfiguration wifiConfig;
        String bbsid = null;
        if (result != null && !result.isEmpty()) {
            // There is no break, so when several access points share the SSID, the last one in
            // scan order supplies the BSSID.
            for (ScanResult res : result) {
                if (res.SSID.equals(SSID)) {
                    bbsid = res.BSSID;
                }
            }
        }
        wifiConfig = new WifiConfiguration();

        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();

        // Saved configurations store SSIDs in double quotes, and isExsits compares in the same
        // quoted form.
        wifiConfig.SSID = "\"" + SSID + "\"";
        if (!TextUtils.isEmpty(bbsid)) {
            wifiConfig.BSSID = bbsid;
        }
        // Example: Type 2 with password abc sets preSharedKey to the quoted password and allows
        // WPA_PSK with both TKIP and CCMP ciphers.
        if (Type == SECURITY_NONE) {// WIFICIPHER_NOPASS
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (Type == SECURITY_WEP) {// WIFICIPHER_WEP
            wifiConfig.wepKeys[0] = "\"" + Password + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        } else if (Type == SECURITY_PSK) {// WIFICIPHER_WPA
            wifiConfig.preSharedKey = "\"" + Password + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        } else if (Type == SECURITY_EAP) {// WIFICIPLER_WPA2EAD
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            // Only the EAP branch reads ident. It configures TTLS with PAP as the inner method.
            wifiConfig.enterpriseConfig.setIdentity(ident);
            wifiConfig.enterpriseConfig.setPassword(Password);
            wifiConfig.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
            wifiConfig.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
        }
        // An existing saved entry with this SSID is removed so that the fresh config replaces it.
        WifiConfiguration tempConfig = isExsits(SSID);

        if (tempConfig != null) {
            boolean remove = mWifiManager.removeNetwork(tempConfig.networkId);
            Log.i(TAG, SSID + " remove wifi:" + remove);
            mWifiManager.saveConfiguration();
            // When removal fails, the new config is discarded and the existing saved entry is
            // enabled as it stands. In that case the supplied password and type are not applied.
            if (!remove) {
                wifiConfig.networkId = tempConfig.networkId;
                return mWifiManager.enableNetwork(wifiConfig.networkId, true);
            }
        }
        // addNetwork returns -1 on failure, and connect turns that into false.
        int netID = mWifiManager.addNetwork(wifiConfig);
        return connect(netID);
    }

    /**
     * 连接 wifi 根据bssid连接
     *
     * @param bbssid
     * @param ident
     * @param Password
     * @param Type     0 不加密 1 高级认证 WEP  2 高级认证 PSK 3 高级认证 EAP
     * @return
     */
    public boolean connectWifiByBSSID(String bbssid, String ident, String Password, int Type) {
        // Unlike connectWifi, an empty scan list or an unseen BSSID returns false. The first
        // matching scan entry supplies both the SSID and the BSSID.
        List<ScanResult> result = getWifiList();
        String SSID = null;
        String bsid = null;
        if (result != null && !result.isEmpty()) {
            for (ScanResult res : result) {
                if (res.BSSID.equals(bbssid)) {
                    bsid = res.BSSID;
                    SSID = res.SSID;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(bsid)) {
            return false;
        }

        WifiConfiguration wifiConfig = new WifiConfiguration();

        wifiConfig.allowedAuthAlgorithms.clear();
        wifiConfig.allowedGroupCiphers.clear();
        wifiConfig.allowedKeyManagement.clear();
        wifiConfig.allowedPairwiseCiphers.clear();
        wifiConfig.allowedProtocols.clear();

        wifiConfig.SSID = "\"" + SSID + "\"";
        wifiConfig.BSSID = bsid;
        if (Type == SECURITY_NONE) {// WIFICIPHER_NOPASS
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (Type == SECURITY_WEP) {// WIFICIPHER_WEP
            wifiConfig.wepKeys[0] = "\"" + Password + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.wepTxKeyIndex = 0;
        } else if (Type == SECURITY_PSK) {// WIFICIPHER_WPA
            wifiConfig.preSharedKey = "\"" + Password + "\"";
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        } else if (Type == SECURITY_EAP) {// WIFICIPLER_WPA2EAD
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            wifiConfig.enterpriseConfig.setIdentity(ident);
            wifiConfig.enterpriseConfig.setPassword(Password);
            wifiConfig.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
            wifiConfig.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
        }
        // The lookup of an existing saved entry is by SSID, not BSSID, so any saved profile for
        // that SSID gets replaced.
        WifiConfiguration tempConfig = isExsits(SSID);
        if (tempConfig != null) {
            boolean remove = mWifiManager.removeNetwork(tempConfig.networkId);
            mWifiManager.saveConfiguration();
            if (!remove) {
                wifiConfig.networkId = tempConfig.networkId;
                return mWifiManager.enableNetwork(wifiConfig.networkId, true);
            }
        }
        int netID = mWifiManager.addNetwork(wifiConfig);
        return connect(netID);
    }

    public boolean connect(int netID) {
        // The current network is disabled and dropped before netID is checked. A failed addNetwork
        // (-1) therefore still leaves the device disconnected.
        disConnectWifi(getNetworkId());
        if (netID == -1) {
            return false;
        }
        // The result reports only whether enableNetwork accepted the request, not whether the
        // connection later succeeds.
        boolean b = mWifiManager.enableNetwork(netID, true);
        mWifiManager.saveConfiguration();
        mWifiManager.reconnect();
        return b;
    }

    /**
     * 断开连接
     *
     * @param netID
     */
    public void disConnectWifi(int netID) {
        mWifiManager.disableNetwork(netID);
        mWifiManager.disconnect();
    }

    /**
     * 根据ssid查询
     *
     * @param SSID
     * @return
     */
    public WifiConfiguration isExsits(String SSID) {
        List<WifiConfiguration> existingConfigs = getConfiguration();
        // Returns the first saved entry whose quoted SSID matches. It returns null when nothing
        // matches or the saved list is null.
        for (int i = 0; existingConfigs != null && i < existingConfigs.size(); i++) {
            if (existingConfigs.get(i).SSID.equals("\"" + SSID + "\"")) {
                return existingConfigs.get(i);
            }
        }
        return null;
    }

    /**
     * 根据bbsid查询
     *
     * @param bbsid
     * @return
     */
    public WifiConfiguration isExsitsBSSID(String bbsid) {
        List<WifiConfiguration> existingConfigs = getConfiguration();
        for (int i = 0; existingConfigs != null && i < existingConfigs.size(); i++) {
            // Calling equals on the argument keeps entries with a null BSSID from matching.
            if (bbsid.equals(existingConfigs.get(i).BSSID)) {
                return existingConfigs.get(i);
            }
        }
        return null;
    }


    public int getSecurity(WifiConfiguration wifi) {
        // The checks run in this order: PSK wins even when EAP flags are also set, then EAP or
        // 802.1X, then a WEP key in slot 0, and otherwise NONE.
        if (wifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return SECURITY_PSK;
        }
        if (wifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ||
                wifi.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return SECURITY_EAP;
        }
        return (wifi.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
    }


    /**
     * 判断当前wifi的状态
     *
     * @return 0 未打开 1 打开
     */
    public static int getWifiStatus(Context context) {
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.isWifiEnabled() ? 1 : 0;
    }

    /**
     * 停用当前的wifi
     */
    public void diableLastWifi() {
        int netId = getLastNetworkId();
        DebugLogger.log(1, TAG, "diableLastWifi:" + netId);
        // -1 is the id for no current network, so nothing is disabled in that case. A network that
        // is disabled stays saved.
        if (netId != -1) {
            boolean wifi = mWifiManager.disableNetwork(netId);
            DebugLogger.log(1, TAG, "disableNetwork:" + wifi);
        }
    }

    public int getLastNetworkId() {
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        return wifiInfo.getNetworkId();
    }

    /**
     * 判断是否接入安全区wifi
     */
    public boolean isConnectInnerWifi() {
        // Compares the current SSID, with quotes stripped, against the office map only. An SSID
        // found in blackWifiInfoBeans counts as not inner.
        if (!mWifiManager.isWifiEnabled()) {
            return false;
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return false;
        }
        String currentSSID = wifiInfo.getSSID().replace("\"", "");
        for (String key : wifiInfoBeans.keySet()) {
            if (key.equals(currentSSID)) {
                return true;
            }
        }
        return false;
    }

    public String getCurrentSSID() {
        if (!mWifiManager.isWifiEnabled()) {
            return "";
        }
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // Returns the SSID in the quoted form the system reports, unlike WifiUtil.getCurrentSSID,
        // which strips the quotes.
        return wifiInfo.getSSID();
    }

    public boolean disConnect() {
        releaseWifiLock();
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // Falls back to network id 0 when there is no connection info. The current network is
        // disabled, dropped, then deleted and saved. The method returns true whatever those calls
        // return.
        int networkId = wifiInfo == null ? 0 : wifiInfo.getNetworkId();
        mWifiManager.disableNetwork(networkId);
        mWifiManager.disconnect();
        mWifiManager.removeNetwork(networkId);
        mWifiManager.saveConfiguration();
        return true;
    }

    /**
     * 根据SSID 获取 wifi是否安全
     *
     * @param SSID
     * @return
     */
    public int getWifiTypeBySSID(String SSID) {
        // Only office entries are searched. The result is getIsafe parsed as an int, so a
        // non-numeric value throws NumberFormatException. An unknown SSID yields 2.
        for (String key : wifiInfoBeans.keySet()) {
            EMMWifiInfo wifiinfo = wifiInfoBeans.get(key);
            if (key.equals(SSID)) {
                return Integer.parseInt(wifiinfo.getIsafe());
            }
        }
        return 2;
    }

    /**
     * 将wifi 信息进行分类
     */
    public void init() {
        // Fresh maps are assigned before loading, so an empty or null stored list leaves both maps
        // empty instead of keeping stale entries.
        wifiInfoBeans = new HashMap<>();
        blackWifiInfoBeans = new HashMap<>();
        List<EMMWifiInfo> wifiInfos = EMMWifiDataUtil.getInstance(mContext).getWifiInfoList();
        if (wifiInfos != null && !wifiInfos.isEmpty()) {
            for (EMMWifiInfo wifiInfo : wifiInfos) {
                // Example: entries with types 1, 2 and 3 go to the office, black and black maps
                // respectively.
                if (OFFICE_SSID.equals(wifiInfo.getItype())) {
                    wifiInfoBeans.put(wifiInfo.getStrssid(), wifiInfo);
                    Log.i(TAG, "init: wifiInfoBeans wifiInfo的值："+wifiInfo.getItype());
                } else {
                    blackWifiInfoBeans.put(wifiInfo.getStrssid(), wifiInfo);
                    Log.i(TAG, "init:  blackWifiInfoBeans wifiInfo的值："+wifiInfo.getItype());
                }
            }
        }
    }

    /**
     * android m 连接已保存wifi
     *
     * @param ssid
     * @param password
     */
    public void addNetWorkAndConnectOnAndroidM(String ssid, String password) {
        // The password is only checked for emptiness and is never applied. Nothing happens unless
        // a saved entry for the SSID already exists.
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
            return;
        }
        WifiConfiguration wifiConfiguration = isWifiConfigurationSaved(ssid);
        if (wifiConfiguration != null) {
            mWifiManager.enableNetwork(wifiConfiguration.networkId, true);
        }
    }

    /**
     * android m 是否已保存当前wifi
     *
     * @param ssid
     */
    private WifiConfiguration isWifiConfigurationSaved(String ssid) {
        // Triggers a scan to fill the cache on first use. Without location permission the cache
        // stays null, and null is returned.
        if (mWifiConfiguration == null) {
            startScan();
        }
        if (mWifiConfiguration == null) {
            return null;
        }
        for (WifiConfiguration wifiConfiguration : mWifiConfiguration) {
            if (!TextUtils.isEmpty(wifiConfiguration.SSID)
                    && wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                return wifiConfiguration;
            }
        }
        return null;
    }
    /**
     * 通过反射调用 stopTethering 关闭热点
     */
    public void stopHotSpot() {
        try { //1、获取Connectivity Manager
            // stopTethering(int) is looked up with getDeclaredMethod, which finds it only if the
            // runtime ConnectivityManager class declares it itself. It is invoked with 0, and
            // every failure is only printed.
            ConnectivityManager classGetMgr = mContext.getApplicationContext().getSystemService(ConnectivityManager.class);


            //2、获取方法名
            Method stopTethering = classGetMgr.getClass().getDeclaredMethod("stopTethering", new Class[]{int.class});

            if (stopTethering != null) {
                //关闭热点
                stopTethering.invoke(classGetMgr, new Object[]{0});
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkPermision(Context activity, String permissionName) {
            // Only broadcasts a request naming one permission. Nothing here waits for the outcome
            // or checks it.
            Intent intent = new Intent();
            intent.setAction("com.lanretia.main.request_danger_permission");
            intent.putExtra("permissions", permissionName);
            activity.sendBroadcast(intent);
    }

    /**
     * 关闭wifi 热点
     */
    public void closeWifiAp() {
        // The broadcast goes out first, and the reflective call follows at once without waiting
        // for a grant. setWifiApEnabled is found with getMethod and called with a null config and
        // false.
        checkPermision(mContext, Manifest.permission.WRITE_SETTINGS);
        try {
            Method method1 = mWifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            method1.invoke(mWifiManager, null, false);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Runs even when the reflective call above failed, so both hotspot shutdown paths are
        // always tried.
        stopHotSpot();
    }

    public boolean isApOn() {
        boolean ret = false;
        // Any Throwable, including a missing method, makes this return false.
        try {
            // 通过反射获取 isWifiApEnabled()方法
            Method method = mWifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            // 调用isWifiApEnabled() ，获取返回值
            method.setAccessible(true);
            ret = (Boolean) method.invoke(mWifiManager);
        } catch (Throwable ignored) {
        }

        return ret;
    }
}
