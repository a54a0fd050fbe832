/*
 * Response body holding a list of TopicBean entries as its data field.
 */
package com.velnevik.icolleague2.wcservice.response;

import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;

import java.util.List;

/**
 * 话题TOPIC
 */

public class WCTopicResonse extends BaseResponse {

    public List<TopicBean> data;
}
