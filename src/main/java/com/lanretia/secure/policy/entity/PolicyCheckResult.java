package com.lanretia.secure.policy.entity;

import com.lanretia.base.entity.PolicyActionType;
import com.lanretia.base.entity.PolicyCheckType;

/**
 * 一项策略检测的结果
 */
public class PolicyCheckResult {
    /** 是否合规 */
    private boolean result = true;
    private PolicyActionType actionType;
    private PolicyCheckType checkType;
    private PolicyLogType errorLogType;
    private String appName;
    private String msg;
    /** 结果对应的处理消息号 */
    private int sign;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public PolicyActionType getActionType() {
        return actionType;
    }

    public void setActionType(PolicyActionType actionType) {
        this.actionType = actionType;
    }

    public PolicyCheckType getCheckType() {
        return checkType;
    }

    public void setCheckType(PolicyCheckType checkType) {
        this.checkType = checkType;
    }

    public PolicyLogType getErrorLogType() {
        return errorLogType;
    }

    public void setErrorLogType(PolicyLogType errorLogType) {
        this.errorLogType = errorLogType;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        return "PolicyCheckResult{result=" + result + ", actionType=" + actionType + ", checkType=" + checkType
                + ", errorLogType=" + errorLogType + ", appName=" + appName + ", msg=" + msg + ", sign=" + sign + "}";
    }
}
