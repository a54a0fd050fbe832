/*
 * Response body carrying a single WCDetailBean as its data field.
 */
package com.velnevik.icolleague2.wcservice.response;

import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.wcservice.bean.WCDetailBean;

public class WCDetailResponse extends BaseResponse {

   // 详情
    public WCDetailBean data;

}
