package com.velnevik.base.xmasnet;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.JQEncrypt;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * xmas 网关请求的公共部分：地址、业务参数、自定义 header 与 body 实体
 */
public class BaseRequest {
    /** 请求地址：网关地址 + "/" + 方法名 */
    protected String requestUrl;
    /** 直接发送的请求体（已编码的表单串，如 "xmas-json=..."），为空时由业务参数组装 */
    protected String requestParam;
    /** xmas 会话，非空时作为 xmas-session header 发送 */
    protected String session;
    protected Map<String, String> mapHeaders;
    protected Map<String, Object> mapEntities;
    /** 业务参数，未添加时为 null */
    public JSONObject bizObj;

    private int requestCode;
    private Object webCallBack;
    private boolean needUrlEncode = true;
    private boolean bizEncrypted;

    /**
     * @param requestUrl 网关地址（或完整地址）
     * @param method 方法名，为空时 requestUrl 即完整地址
     */
    public BaseRequest(String requestUrl, String method) {
        if (TextUtils.isEmpty(method)) {
            this.requestUrl = requestUrl;
        } else if (requestUrl == null) {
            this.requestUrl = method;
        } else if (requestUrl.endsWith("/") || method.startsWith("/")) {
            this.requestUrl = requestUrl + method;
        } else {
            this.requestUrl = requestUrl + "/" + method;
        }
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getRequestParam() {
        return requestParam;
    }

    public void setRequestParam(String requestParam) {
        this.requestParam = requestParam;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public void setNeedUrlEncode(boolean needUrlEncode) {
        this.needUrlEncode = needUrlEncode;
    }

    /**
     * 业务参数是否已加密发送；是则网关的返回也是加密的
     */
    public boolean isBizEncrypted() {
        return bizEncrypted;
    }

    public void addBizParam(String key, Object value) {
        if (bizObj == null) {
            bizObj = new JSONObject();
        }
        try {
            bizObj.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Object getBizParam(String key) {
        if (bizObj == null) {
            return null;
        }
        return bizObj.opt(key);
    }

    public void addCustomsHeader(String key, String value) {
        if (mapHeaders == null) {
            mapHeaders = new HashMap<String, String>();
        }
        mapHeaders.put(key, value);
    }

    public void addCustomsEntity(String key, Object value) {
        if (mapEntities == null) {
            mapEntities = new HashMap<String, Object>();
        }
        mapEntities.put(key, value);
    }

    /**
     * 把业务参数放入 body 实体：xmas-json = {"biz": 加密后的业务参数}
     */
    public Map<String, Object> getCustomsEntities() {
        if (bizObj != null) {
            try {
                JSONObject xmasJson = new JSONObject();
                xmasJson.put("biz", JQEncrypt.encrypt(bizObj.toString()));
                addCustomsEntity("xmas-json", xmasJson.toString());
                bizEncrypted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mapEntities;
    }
}
