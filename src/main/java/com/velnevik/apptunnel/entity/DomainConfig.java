package com.velnevik.apptunnel.entity;

import java.io.Serializable;

/**
 * 域名配置（认证返回的 EMMDomain 项）
 * Domain configuration (an item of EMMDomain in the auth response)
 */
public class DomainConfig implements Serializable {
    private String domain;
    private String address;
    private String type;
    private String port;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPort(String port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "DomainConfig{domain='" + domain + "', address='" + address + "', type='" + type + "', port='" + port + "'}";
    }
}
