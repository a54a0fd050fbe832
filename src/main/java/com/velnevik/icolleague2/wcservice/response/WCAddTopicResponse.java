/*
 * Response body holding a list of TopicBean entries as its data plus an integer id.
 */
package com.velnevik.icolleague2.wcservice.response;

import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;

import java.util.ArrayList;

/**
 * 查询圈子所有话题
 */

public class WCAddTopicResponse extends BaseResponse {

    public ArrayList<TopicBean> data;
    public int id;

}
