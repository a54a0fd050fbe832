package com.velnevik.icolleague2.wcservice.bean;

/**
 * Each date comes twice: a raw string such as 2017-06-21 00:00:00 and a display string such as
 * 2017.06.21 周三.
 */
public class WCMsgActiveBean {

    /**
     * startDate : 2017-06-21 00:00:00
     * startDateStr : 2017.06.21 周三
     * activityContent : 再次申请
     * notjoinCount : 0
     * closeDate : 2017-06-26 00:01:00
     * endDate : 2017-06-26 00:01:00
     * closeDateStr : 2017.06.26 周一
     * notsureCount : 0
     * activityPlace : 南
     * isJoin : 1
     * joinCount : 1
     * endDateStr : 2017.06.26 周一
     */

    public String startDate;
    public String startDateStr;
    public WCMsgActiveResultBean activityResult;
    public String activityContent;
    public int notjoinCount;
    public String closeDate;
    public String endDate;
    public String closeDateStr;
    public int notsureCount;
    public String activityPlace;
    /**
     * isJoin is an int flag, 1 in the sample.
     */
    public int isJoin;
    public int joinCount;
    public String endDateStr;



}
