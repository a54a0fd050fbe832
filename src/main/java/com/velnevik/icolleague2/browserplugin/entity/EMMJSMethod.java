package com.velnevik.icolleague2.browserplugin.entity;

/**
 * 页面调用的 JS 方法：emm-services://?apiname=X&oncallback=f&errorcallback=g&invokeID=id&param=..
 */
public class EMMJSMethod {

    private String apiname;//接口名

    private String oncallback;//成功回调的 js 方法名

    private String errorcallback;//失败回调的 js 方法名

    private String param;//参数

    private String invokeID;//调用 id，回调时原样带回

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
