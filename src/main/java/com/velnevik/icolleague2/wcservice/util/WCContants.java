/*
 * Fixed input limits for the work-circle screens: a circle name of 30, a description of 2, a topic
 * of 60, vote and task items of 60 each, an activity address of 500, and 10000 for vote, task,
 * activity, comment and message text. The comments call these character lengths, except the one
 * for WC_LINE_COUNT.
 */
package com.velnevik.icolleague2.wcservice.util;

/**
 * Holds only constants, each public static final. Changing a value changes every place that reads
 * it.
 */
public class WCContants {

    /**
     * 表示圈名称默认字符可以填写的长度
     */
    public static final int WC_NAME_COUNT = 30;

    /**
     * 表示圈说明默认字符可以填写的长度
     */
    public static final int WC_LINE_COUNT = 2;
    /**
     * 表示圈加空格提示信息字符可以填写的长度
     */
    public static final int WC_SPACE_COUNT = 11;

    /**
     * 话题 请输入
     */
    public static final int WC_TOPIC_COUNT = 60;

    /**
     * 投票话题可以填写的长度
     */
    public static final int MSG_VOTE_TOPIC_COUNT = 10000;

    /**
     * 任务话题可以填写的长度
     */
    public static final int MSG_TAST_TOPIC_COUNT = 10000;

    /**
     * 表示投票列表中投票item的字符串
     */
    public static final int MSG_VOTE_ITEM_COUNT = 60;

    /**
     * 表示任务列表中任务item的字符串
     */
    public static final int MSG_TAST_ITEM_COUNT = 60;

    //活动输入话题可以填写的长度
    public static final int MSG_ACIICE_TOPIC_COUNT = 10000;

    //表示活动的地址栏可以填写的信息
    public static final int MSG_ACIICE_ADDRESS_COUNT = 500;

    //表示活动的内容可以填写的长度
    public static final int MSG_ACIICE_CONTENT_COUNT = 10000;

    //表示评论的话题可以填写的内容
    public static final int MSG_COMMEND_CONTENT_COUNT = 10000;

    //表示话题的文本可以填写的内容
    public static final int MSG_TEXT_CONTENT_COUNT = 10000;
}
