/*
 * Checks the connected Wi-Fi network against the policy's whitelist and blacklist entries, after
 * saving those entries with EMMPolicyDataUtil and asking EMMWifiManager to start a scan. An entry
 * matches when its SSID and security type both equal the current network's, or when its MAC equals
 * the current BSSID. A DISABLE_USE failure replaces the manager's result list, stops its queue and
 * sends message 9; a TIP failure is appended to the list and makes check return true.
 */
package com.lanretia.secure.policy.task;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;
import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.EMMPolicyTaskManager;
import com.lanretia.secure.policy.entity.BasicPolicyTask;
import com.lanretia.secure.policy.entity.PolicyCheckResult;
import com.lanretia.secure.policy.entity.PolicyLogType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.net.EMMWifiManager;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;

import java.util.List;

/**
 * wifi黑白名单检测
 *
 */
public class WifiListCheckTask extends BasicPolicyTask {
    private List<SecpolicyBean.SecpolicylistEntity.MobileWifiEntity> wifiEntities;

    /**
     * Null or empty lists are ignored and any earlier list is kept, so this must be called with
     * entries before check does anything.
     */
    public void setWifiEntities(List<SecpolicyBean.SecpolicylistEntity.MobileWifiEntity> wifiEntities) {
        if (wifiEntities != null && !wifiEntities.isEmpty()) {
            this.wifiEntities = wifiEntities;
        }
    }

    public WifiListCheckTask(Context context, EMMPolicyTaskManager manager, SecpolicyBean.SecpolicylistEntity.MobilesecuritycheckitemEntity data) {
        super(context, manager, data);
    }

    @Override
    public boolean check() {
        PolicyCheckResult result = new PolicyCheckResult();
        result.setResult(true);
        if (wifiEntities == null || wifiEntities.isEmpty()) {
            return false;
        }
        EMMPolicyDataUtil.savePolicyWifiList(mContext, wifiEntities);
        EMMWifiManager instance = EMMWifiManager.getInstance(mContext);
        instance.startScan();
        String SSID = instance.getCurrentSSID().replaceAll("\"", "");
        // When no saved configuration matches the current SSID, the comparison is skipped and the
        // check passes.
        WifiConfiguration config = instance.isExsits(SSID);
        //bssid
        String bssid = instance.getBSSID();
        if (config != null) {
            int encry = instance.getSecurity(config);
            boolean isBlacklist = false;
            boolean isWhitelist = false;
            // The loop stops at the first whitelist or blacklist match. Example: whitelist entries
            // A and B with security 2, current network B with security 2 and another BSSID: A sets
            // isWhitelist true and continues, B sets it false and breaks, so the check passes.
            for (SecpolicyBean.SecpolicylistEntity.MobileWifiEntity item : wifiEntities) {
                boolean isConnect = item.strSSID.equals(SSID);    //SSID与当前一致
                // iSafe must be numeric, or parseInt throws and nothing here catches it.
                boolean sameSafe = (Integer.parseInt(item.iSafe) == encry);//安全性一致
                if ("2".equals(item.iType)) {//白名单
                    // TextUtils.equals treats two nulls as equal, so an entry without a MAC
                    // matches when the BSSID is also null.
                    isWhitelist = (!isConnect || !sameSafe) && (!TextUtils.equals(item.strwifimac, bssid));
                    if (isWhitelist) {
                        continue;
                    }
                    break;
                } else if ("1".equals(item.iType)) {//黑名单
                    isBlacklist = (isConnect && sameSafe) || TextUtils.equals(item.strwifimac, bssid);
                    if (isBlacklist) {
                        if ("1".equals(mData.iwifiblackcontrol)) {
                            result.setActionType(PolicyActionType.DISABLE_USE);
                        }else {
                            result.setActionType(PolicyActionType.TIP);
                        }
                        result.setErrorLogType(PolicyLogType.WIFI_CHECK);
                        result.setCheckType(PolicyCheckType.WIFI_CHECK);
                        result.setSign(9);
                        result.setResult(false);
                        break;
                    }
                }
            }
            // Holds the value from the last whitelist entry read: true when whitelist entries were
            // seen and none matched. It can stay true after a later blacklist match, and then the
            // whitelist action overwrites the blacklist one.
            if (isWhitelist) {
                if ("1".equals(mData.iwifiwhitecontrol)) {
                    result.setActionType(PolicyActionType.DISABLE_USE);
                }else {
                    result.setActionType(PolicyActionType.TIP);
                }
                result.setErrorLogType(PolicyLogType.WIFI_CHECK);
                result.setCheckType(PolicyCheckType.WIFI_CHECK);
                result.setSign(9);
                result.setResult(false);
            }
        }
        DebugLogger.log(1, "WifiListCheckTask", "result：" + result.toString());
        if (!result.isResult()) {
            List<PolicyCheckResult> list = EMMPolicyTaskManager.getInstance(mContext).getList();
            if (list != null) {
                if (result.getActionType() == PolicyActionType.DISABLE_USE) {
                    list.clear();
                    list.add(result);
                    EMMPolicyTaskManager.getInstance(mContext).getQueue().stop();
                    EMMPolicyTaskManager.getInstance(mContext).getHandler().sendEmptyMessage(9);
                    return false;
                } else {
                    list.add(result);
                    // A TIP result joins earlier results without clearing them, and only this path
                    // returns true.
                    return true;
                }
            }
        }
        return false;
    }
}
