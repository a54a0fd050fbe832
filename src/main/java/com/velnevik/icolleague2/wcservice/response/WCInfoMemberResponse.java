/*
 * Response body holding a list of WCMemberBean entries as its data field.
 */
package com.velnevik.icolleague2.wcservice.response;

import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.wcservice.bean.WCMemberBean;

import java.util.List;

/**
 * 圈子信息圈子成员
 */

public class WCInfoMemberResponse extends BaseResponse {

    public List<WCMemberBean> data;

}
