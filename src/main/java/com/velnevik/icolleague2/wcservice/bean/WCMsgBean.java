package com.velnevik.icolleague2.wcservice.bean;

/**
 * creatTime holds epoch milliseconds as a String, such as 1497961800000; creatTimeStr is the date
 * form.
 */
public class WCMsgBean {

    /**
     * creatTime : 1497961800000
     * wcId : 11
     * title : 审核啊
     * msgId : 100122
     * wcName : 我去测试啊
     * type : activity
     * createBy : 100343
     * creatTimeStr : 2017.06.21
     */

    public String creatTime;
    public WCMsgContentBean content;
    public int wcId;
    public String creator;
    public String title;
    public long msgId;
    public String wcName;
    public String type;
    public int createBy;
    public String creatTimeStr;

}
