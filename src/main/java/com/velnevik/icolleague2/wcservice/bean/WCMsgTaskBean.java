/*
 * Task part of a message: an end time as raw and formatted strings, total and finished counts, and
 * three result lists for unfinished, finished and general task results.
 */
package com.velnevik.icolleague2.wcservice.bean;

import java.util.ArrayList;

public class WCMsgTaskBean {

    /**
     * totalCount : 1
     * endTime : 2017-07-08 00:01:00
     * finishCount : 0
     * taskUnFinishResultList : []
     * taskFinishResultList : []
     * endTimeStr : 2017.07.08 周六
     */

    public int totalCount;
    public String endTime;
    public int finishCount;
    public String endTimeStr;
    public ArrayList<WCMsgTaskResultBean> taskUnFinishResultList;
    public ArrayList<WCMsgTaskResultBean> taskFinishResultList;
    public ArrayList<WCMsgTaskResultBean> taskResultList;
}
