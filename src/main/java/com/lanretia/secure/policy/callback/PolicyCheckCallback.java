package com.lanretia.secure.policy.callback;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;

import java.util.HashMap;
import java.util.List;

/**
 * 策略请求与检测结果回调
 */
public interface PolicyCheckCallback {
    /**
     * 单项违规的处理
     */
    void action(PolicyCheckType checkType, PolicyActionType actionType, String message);

    /**
     * 多项违规的汇总提示，每项含 msg、actionType
     */
    void actionAllTip(PolicyCheckType checkType, PolicyActionType actionType, List<HashMap<String, String>> tipList);

    /**
     * 策略获取并检测完成
     */
    void checkSuccess();
}
