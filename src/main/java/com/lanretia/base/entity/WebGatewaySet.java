package com.lanretia.base.entity;

import java.io.Serializable;

/**
 * 应用的 Web 网关设置（应用列表返回）。
 */
public class WebGatewaySet implements Serializable {

    private String stridentitykey;
    /**
     * "1" 表示按关键字转发
     */
    private String iforwardkeyword;
    /**
     * "1" 为 https，其他为 http
     */
    private String iprotocoltype;

    public String getStridentitykey() {
        return stridentitykey;
    }

    public String getIforwardkeyword() {
        return iforwardkeyword;
    }

    public String getIprotocoltype() {
        return iprotocoltype;
    }
}
