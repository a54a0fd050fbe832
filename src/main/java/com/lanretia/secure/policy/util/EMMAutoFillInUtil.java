package com.lanretia.secure.policy.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 强制填写密码策略（PolicyType.FILL_PASSWORD）：把策略名单内应用已保存的账号密码交给第三方应用自动填充
 */
public class EMMAutoFillInUtil {

    /**
     * 名单内应用的填充数据：[{"appcode":..,"username":..,"password":..}]，没有策略时为 null
     */
    public static String getThirdpartFillInData(Context context) {
        List<SecpolicyBean.SecpolicylistEntity> policies = EMMPolicyDataUtil.getPolicyList(context, PolicyType.FILL_PASSWORD.getValue());
        if (policies.isEmpty()) {
            return null;
        }
        try {
            JSONArray array = new JSONArray();
            for (SecpolicyBean.SecpolicylistEntity policy : policies) {
                if (policy.mobilecheckapplist == null) {
                    continue;
                }
                for (SecpolicyBean.SecpolicylistEntity.MobilecheckapplistEntity app : policy.mobilecheckapplist) {
                    if (app == null || TextUtils.isEmpty(app.strpackagename)) {
                        continue;
                    }
                    String username = EMMInternalUtil.getAppFillInUsername(context, app.strpackagename);
                    String password = EMMInternalUtil.getAppFillInPassword(context, app.strpackagename);
                    if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
                        continue;
                    }
                    JSONObject item = new JSONObject();
                    item.put("appcode", app.strpackagename);
                    item.put("username", username == null ? "" : username);
                    item.put("password", password == null ? "" : password);
                    array.put(item);
                }
            }
            return array.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
