package com.velnevik.icolleague2.emmmain.util;

import android.content.Context;

import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.lanretia.secure.policy.entity.SecpolicyBean;

import java.util.ArrayList;
import java.util.List;

/**
 * EMM 桌面工具
 */
public class EMMLauncherUtils {

    /**
     * 获取策略中配置的联系人白名单（电话、短信只允许与白名单中的号码往来）
     *
     * @param policyType 策略类型，如 PolicyType.FENCE_CHECK
     * @return 没有策略或未配置白名单时为空列表
     */
    public static List<SecpolicyBean.ContactWhiteListEntity> getLauncherWhiteList(Context context, String policyType) {
        SecpolicyBean.SecpolicylistEntity entity = EMMPolicyDataUtil.getPolicy(context, policyType);
        if (entity == null || entity.contactWhiteList == null) {
            return new ArrayList<>();
        }
        return entity.contactWhiteList;
    }
}
