/*
 * Vote part of a message: title, type, start and end times as raw and formatted strings, minimum
 * and maximum selections, an isModify code, whether the user has voted, a total count, and two
 * lists of option rows.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.util.List;

public class WCMsgVoteBean {

    /**
     * minSelect : 1
     * startAt : 2017-06-21 00:00:00
     * hasVoted : false
     * isModify : 1
     * startAtStr : 2017.06.21 周三
     * title : 啊哈哈哈
     * vote : {"startAt":"2017-06-21 00:00:00","endAtStr":"2017.06.28 周三","maxSelect":3,"isModify":1,"hasVoted":false,"startAtStr":"2017.06.21 周三","totalCount":1,"voteResultList":[],"minSelect":1,"endAt":"2017-06-28 00:01:00","voteContentList":[{"itemName":"选项1(μ a-s)","itemId":1,"count":0,"selected":0},{"itemName":"选项2(μ b-t)","itemId":2,"count":0,"selected":0},{"itemName":"选项3","itemId":3,"count":0,"selected":0},{"itemName":"选项4","itemId":4,"count":2,"selected":1}],"title":"啊哈哈哈","voteType":1}
     * endAtStr : 2017.06.28 周三
     * endAt : 2017-06-28 00:01:00
     * voteContentList : [{"itemName":"选项1(μ a-s)","itemId":1,"count":0,"selected":0},{"itemName":"选项2(μ b-t)","itemId":2,"count":0,"selected":0},{"itemName":"选项3","itemId":3,"count":0,"selected":0},{"itemName":"选项4","itemId":4,"count":2,"selected":1}]
     * voteType : 1
     * totalCount : 1
     * voteResultList : []
     */
    public List<WCMsgVoteResultBean> voteContentList;
    /**
     * Both lists use one element type with an item id, name, count and selected code; in the
     * sample, voteResultList is empty while voteContentList holds four options, one of them
     * selected with a count of 2.
     */
    public List<WCMsgVoteResultBean> voteResultList;

    public int maxSelect;
    public String startAt;
    public boolean hasVoted;
    public int isModify;
    public String startAtStr;
    public String endAtStr;
    public String endAt;
    public int voteType;
    public int totalCount;
    public String title;
    public int minSelect;

}
