package com.lanretia.tools.entity;

/**
 * 扫码允许访问的地址
 */
public class QRCodeAccessUrl {
    private String straccessurl;

    public String getStraccessurl() {
        return straccessurl;
    }
}
