package com.lanretia.pin.service.response;

/**
 * 帮助信息中的常见问题。
 */
public class EMMProblemInfo {

    private String strtitle;

    private String strcontent;

    public String getStrtitle() {
        return strtitle;
    }

    public String getStrcontent() {
        return strcontent;
    }
}
