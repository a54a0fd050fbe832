/*
 * Serializable comment on a message: its author, the text in content and contentFormat, its
 * createTime, and the msgId it belongs to, plus attachment and auser lists.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.io.Serializable;
import java.util.List;

public class WCMsgCommentBean implements Serializable {

    /**
     * commentId : 102731
     * attachList : []
     * createBy : 100343
     * content : 挺好啊
     * auserList : []
     * type : comment
     * contentFormat : 挺好啊
     * createTime : 1498289422000
     * msgId : 100122
     * relateId : 0
     * commentUserId : 0
     * commentUserName :
     */

    public int commentId;
    public int createBy;
    public String content;
    public String creator;
    public String type;
    public String contentFormat;
    /**
     * A long, because values such as the sample 1498289422000 exceed int range.
     */
    public long createTime;
    public String msgId;
    /**
     * relateId and msgId are strings even though the sample shows numbers such as 0 and 100122.
     */
    public String relateId;
    public int commentUserId;
    public String commentUserName;
    public List<AttachBean> attachList;
    public List<UserBean> auserList;

}
