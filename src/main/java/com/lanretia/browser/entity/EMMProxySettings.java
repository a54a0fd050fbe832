package com.lanretia.browser.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 浏览器代理：代理类名（EMMProxy 的子类）及其参数
 */
public class EMMProxySettings implements Serializable {
    private String className;
    private Map<String, Object> proxyParamsMap;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Map<String, Object> getProxyParamsMap() {
        return proxyParamsMap;
    }

    public void setProxyParamsMap(Map<String, Object> proxyParamsMap) {
        this.proxyParamsMap = proxyParamsMap;
    }
}
