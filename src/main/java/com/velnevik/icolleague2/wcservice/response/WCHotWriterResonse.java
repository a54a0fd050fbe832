/*
 * Response body carrying one WCHotWriterBean as its data field.
 */
package com.velnevik.icolleague2.wcservice.response;

import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.wcservice.bean.WCHotWriterBean;

public class WCHotWriterResonse extends BaseResponse {


    public WCHotWriterBean data;
}
