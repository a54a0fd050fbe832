/*
 * Response body holding a list of WCSelectBean entries as its data field.
 */
package com.velnevik.icolleague2.wcservice.response;

import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;

import java.util.List;

public class WCSelectResponse extends BaseResponse {

    public List<WCSelectBean> data;
}
