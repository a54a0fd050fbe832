package com.lanretia.appstore.response;

import com.lanretia.appstore.entity.EMMAppDetailPic;
import com.lanretia.https.entity.EMMBaseResponse;

import java.util.List;

/**
 * 应用详情截图：{status:2000, appDetail:[{strdetailimg}]}
 */
public class EMMAppDetailPicResponse extends EMMBaseResponse {
    public List<EMMAppDetailPic> appDetail;
}
