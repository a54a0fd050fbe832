package com.lanretia.secure.event.entity;

import java.io.Serializable;

/**
 * 事件中的应用（黑名单或必须安装的应用）
 */
public class MobileEventAppInfo implements Serializable {
    private String strappname;
    private String strpackagename;

    public String getStrappname() {
        return strappname;
    }

    public String getStrpackagename() {
        return strpackagename;
    }
}
