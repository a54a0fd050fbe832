package com.lanretia.base.entity;

import java.io.Serializable;

/**
 * 应用的 Socket 网关设置（应用列表返回）。
 */
public class SocketGatewaySet implements Serializable {

    private String stridentitykey;

    public String getStridentitykey() {
        return stridentitykey;
    }
}
