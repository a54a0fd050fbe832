package com.lanretia.appstore.entity;

import com.lanretia.base.entity.App;

import java.io.Serializable;
import java.util.List;

/**
 * 应用分类：分类名称及其下的应用列表
 */
public class AppType implements Serializable {
    private String apptypename;
    private String remark;
    private List<App> applist;

    public String getApptypename() {
        return apptypename;
    }

    public void setApptypename(String apptypename) {
        this.apptypename = apptypename;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<App> getApplist() {
        return applist;
    }

    public void setApplist(List<App> applist) {
        this.applist = applist;
    }
}
