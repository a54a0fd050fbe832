package com.lanretia.tools.entity;

import java.util.List;

/**
 * 消息设置中的应用分类
 */
public class AppType {
    private String apptypename;
    private List<App> applist;

    public String getApptypename() {
        return apptypename;
    }

    public List<App> getApplist() {
        return applist;
    }
}
