/*
 * A singleton that answers two questions from the SECURE_CHECK policy fetched through
 * EMMPolicyUtil: whether the OS version falls in the policy's insecure scope, and how the
 * connected Wi-Fi relates to the policy's Wi-Fi list. The instance keeps only the application
 * context, so holding it in a static field does not pin an activity. Each check fetches the policy
 * again when it is called.
 */
package com.velnevik.icolleague2.emmmine.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.PolicyLogType;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.net.EMMWifiManager;

import java.util.List;

public class EMMSecureCheckUtil {

    private static volatile EMMSecureCheckUtil mInstance;
    private Context mContext;

    private EMMSecureCheckUtil(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field creates a single instance; the context from the
     * first call is the one kept, and later contexts are ignored.
     */
    public static EMMSecureCheckUtil getInstance(Context context) {
        if (null == mInstance) {
            synchronized (EMMSecureCheckUtil.class) {
                if (null == mInstance) {
                    mInstance = new EMMSecureCheckUtil(context);
                }
            }
        }

        return mInstance;
    }

    public Boolean isNotSecure() {
        SecpolicyBean.SecpolicylistEntity entity = EMMPolicyUtil.getInstance(mContext).getPolicy(PolicyType.SECURE_CHECK.getValue());
        // With no SECURE_CHECK policy, the device is reported as secure.
        return entity != null ? EMMPolicyUtil.isNotSecureVersion(entity.mobileSecurityOSScope) : false;
    }

    /**
     * 0: nothing to check or current WIFI unknown, 1: current WIFI matches a type "2" entry,
     * 2: current WIFI matches a type "1" entry, 3: type "2" entries exist but none matches.
     */
    public int wifiBlackListCheck() {
        SecpolicyBean.SecpolicylistEntity wifipolicy = EMMPolicyUtil.getInstance(mContext).getPolicy(PolicyType.SECURE_CHECK.getValue());
        List<SecpolicyBean.SecpolicylistEntity.MobileWifiEntity> mobileWifiEntityList = wifipolicy != null ? wifipolicy.mobileCheckWiFiList : null;
        PolicyCheckResult policyCheckResult = new PolicyCheckResult();
        policyCheckResult.setResult(true);
        if (mobileWifiEntityList == null || mobileWifiEntityList.isEmpty()) {
            return 0;
        }
        EMMWifiManager emmWifiManager = EMMWifiManager.getInstance(mContext);
        // A scan is started before the connection details are read. The SSID comes back wrapped in
        // double quotes, which are stripped so it compares equal to the policy's plain SSID
        // strings.
        emmWifiManager.startScan();
        String currentSSID = emmWifiManager.getCurrentSSID();
        currentSSID = currentSSID.replaceAll("\"", "");
        WifiConfiguration wifiConfiguration = emmWifiManager.isExsits(currentSSID);
        String bssid = emmWifiManager.getBSSID();
        int flag = 0;
        // If the current SSID has no saved configuration, no entry is checked and the result stays
        // 0.
        if (wifiConfiguration != null) {
            int security = emmWifiManager.getSecurity(wifiConfiguration);  //当前连接的WIFI的加密方式
            for (SecpolicyBean.SecpolicylistEntity.MobileWifiEntity mobileWifiEntity : mobileWifiEntityList) {
                boolean isSameSsid = mobileWifiEntity.strSSID.equals(currentSSID);
                boolean isSameSecurity = Integer.parseInt(mobileWifiEntity.iSafe) == security;
                boolean isCurrentWifiSafe = isSameSsid && isSameSecurity;
                // An entry names the current network when both SSID and security type match, or
                // when its MAC alone equals the connected BSSID.
                boolean isCurrentWifi = isCurrentWifiSafe || TextUtils.equals(bssid, mobileWifiEntity.strwifimac);
                // Entry order matters: a matching "2" or "1" entry ends the loop, while a
                // non-matching "2" sets 3, which a later match can overwrite. For the list [type 2
                // A, type 1 B] while connected to B, the flag goes to 3 and then to 2.
                if ("2".equals(mobileWifiEntity.iType)) {
                    if (isCurrentWifi) {
                        flag = 1;
                        break;
                    }
                    flag = 3;
                } else if ("1".equals(mobileWifiEntity.iType) && isCurrentWifi) {
                    policyCheckResult.setErrorLogType(PolicyLogType.WIFI_CHECK);
                    policyCheckResult.setCheckType(PolicyCheckType.WIFI_CHECK);
                    policyCheckResult.setResult(false);
                    flag = 2;
                    break;
                }
            }
        }

        if (flag == 3) {
            policyCheckResult.setErrorLogType(PolicyLogType.WIFI_CHECK);
            policyCheckResult.setCheckType(PolicyCheckType.WIFI_CHECK);
            policyCheckResult.setResult(false);
            flag = 3;
        }
        return flag;

    }

}
