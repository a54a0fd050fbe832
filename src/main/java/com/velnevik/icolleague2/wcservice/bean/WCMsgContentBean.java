/*
 * Body of one message, where activity, text, task, vote, share and shareWeb hold the kind-specific
 * part, next to comment, like, collect and topic lists and the isLike and isCollected flags with
 * their ids.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.util.ArrayList;

public class WCMsgContentBean {
    public WCMsgActiveBean activity;
    public WCMsgTextBean text;
    public ArrayList<AttachBean> attachList;
    public ArrayList<UserBean> auserList;
    public WCWebShareBean shareWeb;
    public ArrayList<WCMsgCommentBean> commentList;
    public boolean isCollected;
    public ArrayList<WCMsgPriaseBean> likeList;
    public int isCollectId;
    public WCMsgTaskBean task;
    public ArrayList<TopicBean> topicList;
    public boolean isLike;
    public ArrayList<WCMsgPriaseBean> collectList;
    public int isLikeId;
    public WCMsgVoteBean vote;
    public WCMsgShareBean share;
}
