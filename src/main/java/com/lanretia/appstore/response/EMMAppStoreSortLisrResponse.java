package com.lanretia.appstore.response;

import com.lanretia.base.entity.App;
import com.lanretia.https.entity.EMMBaseResponse;

import java.util.List;

/**
 * 按排序条件查询的应用列表：{status:2000, apptype:[App]}
 */
public class EMMAppStoreSortLisrResponse extends EMMBaseResponse {
    public List<App> apptype;
}
