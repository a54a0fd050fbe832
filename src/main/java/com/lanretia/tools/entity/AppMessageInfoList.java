package com.lanretia.tools.entity;

import com.lanretia.base.entity.EMMEntity;

import java.util.List;

/**
 * 已安装应用及其消息开关：{status:2000, apptype:[{apptypename, applist:[App]}]}
 */
public class AppMessageInfoList extends EMMEntity {
    private List<AppType> apptype;

    public List<AppType> getApptype() {
        return apptype;
    }
}
