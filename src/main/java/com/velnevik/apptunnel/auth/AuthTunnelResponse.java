/*
 * Holds one authentication result. The request code fills it, and both task classes read it to
 * decide between success and error. httpCode stays 0 unless set, which the tasks treat as a
 * non-200 failure.
 */
package com.velnevik.apptunnel.auth;

import com.velnevik.apptunnel.entity.DomainConfig;
import com.velnevik.apptunnel.entity.GatewayConfig;

import java.io.Serializable;
import java.util.List;

public class AuthTunnelResponse implements Serializable {
    private String msg;
    private int GatewayPort;
    private int httpCode;
    private int errorCode;
    /**
     * Server-reported type; the tasks map 1100, 6004 and 6001 to device-disabled, app-disabled and
     * session-failure messages.
     */
    private int type;
    /**
     * Gateway entries that the tasks key by server name; null or empty means the authentication is
     * treated as failed.
     */
    private List<GatewayConfig> GatewayConfig;
    /**
     * Set when the request threw. A 200 response without gateway configs that carries one is
     * reported as error 10006.
     */
    private Exception exception;
    /**
     * Logged together with the HTTP code at the start of each task's handleResponse.
     */
    private String rawData;
    private List<DomainConfig> EMMDomain;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getGatewayPort() {
        return GatewayPort;
    }

    public void setGatewayPort(int gatewayPort) {
        this.GatewayPort = gatewayPort;
    }

    public List<GatewayConfig> getGatewayConfig() {
        return GatewayConfig;
    }

    public void setGatewayConfig(List<GatewayConfig> gatewayConfig) {
        GatewayConfig = gatewayConfig;
    }


    public String getRawData() {
        return rawData;
    }

    public void setHttpCode(int httpcode) {
        this.httpCode = httpcode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setRawData(String data) {
        this.rawData = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int code) {
        this.errorCode = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }


    public List<DomainConfig> getEMMDomain() {
        return EMMDomain;
    }

    public void setEMMDomain(List<DomainConfig> domainConfig) {
        this.EMMDomain = domainConfig;
    }

    /**
     * Leaves out exception and EMMDomain, so logged responses show neither.
     */
    @Override
    public String toString() {
        return "AuthTunnelResponse{" +
                "msg='" + msg + '\'' +
                ", httpCode=" + httpCode +
                ", errorCode=" + errorCode +
                ", type=" + type +
                ", GatewayPort=" + GatewayPort +
                ", GatewayConfig=" + GatewayConfig +
                ", rawData='" + rawData + '\'' +
                '}';
    }
}
