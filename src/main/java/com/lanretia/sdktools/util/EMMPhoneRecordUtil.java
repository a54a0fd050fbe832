package com.lanretia.sdktools.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;

/**
 * 围栏策略中的联系人白名单
 */
public class EMMPhoneRecordUtil {

    /**
     * 白名单中的号码（逗号分隔），没有白名单时为空字符串
     */
    public static String isWhiteListNumber(Context context) {
        SecpolicyBean.SecpolicylistEntity policy = EMMPolicyDataUtil.getPolicy(context, PolicyType.FENCE_CHECK.getValue());
        if (policy == null || policy.contactWhiteList == null) {
            return "";
        }
        StringBuilder numbers = new StringBuilder();
        for (SecpolicyBean.ContactWhiteListEntity contact : policy.contactWhiteList) {
            if (contact == null || TextUtils.isEmpty(contact.phonenumber)) {
                continue;
            }
            if (numbers.length() > 0) {
                numbers.append(",");
            }
            numbers.append(contact.phonenumber);
        }
        return numbers.toString();
    }
}
