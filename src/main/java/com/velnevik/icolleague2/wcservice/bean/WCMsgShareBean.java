package com.velnevik.icolleague2.wcservice.bean;

public class WCMsgShareBean {

    /**
     * shareMsgId : 100796
     * content : 这是摘要
     * shareUrl :
     * from : 工作口令
     * createAt : 2017-07-10 17:25:27
     * shareTitle : [工作例会口令] 沉淀汇报口令因素 完成井深剖面 第2遍 有交叉质量会 
     * createBy : 100343
     * shareMsgType : content_photo_note
     */

    public String shareLogoUrl;
    /**
     * shareMsgId is a long; createAt is a plain string such as 2017-07-10 17:25:27.
     */
    public long shareMsgId;
    public String content;
    public String shareUrl;
    public String from;
    public String createAt;
    public String shareTitle;
    public int createBy;
    public String shareMsgType;
    public String shareTitleStr;

}
