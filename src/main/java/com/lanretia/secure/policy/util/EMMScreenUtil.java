package com.lanretia.secure.policy.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;

import java.util.List;

/**
 * 防截屏策略（PolicyType.APP_SCREEN）
 */
public class EMMScreenUtil {

    /**
     * 应用是否在防截屏策略的应用名单中
     */
    public static boolean isBanScreen(Context context, String appCode) {
        if (TextUtils.isEmpty(appCode)) {
            return false;
        }
        List<SecpolicyBean.SecpolicylistEntity> policies = EMMPolicyDataUtil.getPolicyList(context, PolicyType.APP_SCREEN.getValue());
        for (SecpolicyBean.SecpolicylistEntity policy : policies) {
            if (policy.mobilecheckapplist == null) {
                continue;
            }
            for (SecpolicyBean.SecpolicylistEntity.MobilecheckapplistEntity app : policy.mobilecheckapplist) {
                if (app != null && appCode.equals(app.strpackagename)) {
                    return true;
                }
            }
        }
        return false;
    }
}
