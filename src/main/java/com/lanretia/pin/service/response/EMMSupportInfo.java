package com.lanretia.pin.service.response;

/**
 * 帮助信息中的技术支持说明。
 */
public class EMMSupportInfo {

    private String strvalue;

    public String getStrvalue() {
        return strvalue;
    }
}
