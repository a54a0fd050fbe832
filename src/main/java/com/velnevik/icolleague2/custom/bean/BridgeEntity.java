/*
 * Holds one message that a web page posts through the JavaScript bridge, filled by Gson from JSON:
 * function selects the action, params carries its arguments, and the two callback fields name
 * JavaScript functions that receive results.
 */
package com.velnevik.icolleague2.custom.bean;

import java.util.Map;

/**
 * Gson sets the private fields directly, so JSON keys must match the field names exactly, for
 * example successCallBack.
 */
public class BridgeEntity {
    /**
     * 调用的类名
     */
    private String className;
    /**
     * 调用的方法名
     */
    private String function;
    /**
     * 调用的参数
     */
    private Map<String, Object> params;
    /**
     * 成功回调
     */
    private String successCallBack;
    /**
     * 失败回调
     */
    private String failCallBack;

    /**
     * The string getters return an empty string instead of null, so callers can test or switch on
     * them without a null check.
     */
    public String getClassName() {
        return className == null ? "" : className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getFunction() {
        return function == null ? "" : function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public String getSuccessCallBack() {
        return successCallBack == null ? "" : successCallBack;
    }

    public void setSuccessCallBack(String successCallBack) {
        this.successCallBack = successCallBack;
    }

    public String getFailCallBack() {
        return failCallBack == null ? "" : failCallBack;
    }

    public void setFailCallBack(String failCallBack) {
        this.failCallBack = failCallBack;
    }

    /**
     * Returned as is, so it is null when the JSON has no params; nested numbers arrive from Gson
     * as Double.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "BridgeEntity{" +
                "className='" + className + '\'' +
                ", function='" + function + '\'' +
                ", params=" + params +
                ", successCallBack='" + successCallBack + '\'' +
                ", failCallBack='" + failCallBack + '\'' +
                '}';
    }
}
