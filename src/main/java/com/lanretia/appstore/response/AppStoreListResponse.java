package com.lanretia.appstore.response;

import com.lanretia.appstore.entity.AppType;
import com.lanretia.https.entity.EMMBaseResponse;

import java.util.List;

/**
 * 应用列表：{status:2000, apptype:[{apptypename, applist:[App]}]}
 */
public class AppStoreListResponse extends EMMBaseResponse {
    public List<AppType> apptype;

    public List<AppType> getApptype() {
        return apptype;
    }
}
