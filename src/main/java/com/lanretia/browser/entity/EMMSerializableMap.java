package com.lanretia.browser.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 可序列化的 Map（如下载请求头）
 */
public class EMMSerializableMap implements Serializable {
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
