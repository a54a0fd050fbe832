/*
 * Response body holding a list of AttachBean entries as its data field.
 */
package com.velnevik.icolleague2.wcservice.response;

import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;

import java.util.List;

/**
 * 话题的文件列表
 */

public class WCTopicFileListResonse extends BaseResponse {

    public List<AttachBean> data;
}
