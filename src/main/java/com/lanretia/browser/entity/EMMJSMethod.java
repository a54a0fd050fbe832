package com.lanretia.browser.entity;

import java.io.Serializable;

/**
 * 网页调用的 js 接口：接口名、成功/失败回调函数名、参数(json)、调用标识
 */
public class EMMJSMethod implements Serializable {
    private String apiname;
    private String oncallback;
    private String errorcallback;
    private String param;
    private String invokeID;

    public EMMJSMethod(String apiname, String oncallback, String errorcallback, String param, String invokeID) {
        this.apiname = apiname;
        this.oncallback = oncallback;
        this.errorcallback = errorcallback;
        this.param = param;
        this.invokeID = invokeID;
    }

    public String getApiname() {
        return apiname;
    }

    public String getOncallback() {
        return oncallback;
    }

    public String getErrorcallback() {
        return errorcallback;
    }

    public String getParam() {
        return param;
    }

    public String getInvokeID() {
        return invokeID;
    }
}
