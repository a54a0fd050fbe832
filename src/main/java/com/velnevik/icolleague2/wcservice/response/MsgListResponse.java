/*
 * Turns a JSON reply about circle messages into WCMsgBean objects held in data, along with the
 * code, message and optional groupName fields. The string constructor and parserList read a list
 * reply through parserWCBean, while parserDetail reads a single object under data into a list of
 * at most one message. Each kept message passes through parserMsgContentBean, which fills the
 * lists common to every type and then one sub-object chosen by the message type. Several parsers
 * take a parent bean as a second argument and write summary fields onto it, such as like and
 * collect flags, task counts and end time, and vote results. The three entry points catch and
 * print any exception, so a bad reply leaves the object partly filled instead of throwing.
 */
package com.velnevik.icolleague2.wcservice.response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveResultBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgContentBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgPriaseBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgShareBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskResultBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTextBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgVoteBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgVoteResultBean;
import com.velnevik.icolleague2.wcservice.bean.WCWebShareBean;
import com.velnevik.icolleague2.wcservice.util.MsgType;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子消息列表
 */

public class MsgListResponse extends BaseResponse{

    /**
     * Parsed messages; only messages of the six handled types are kept, so its size can be smaller
     * than the reply's array.
     */
    public List<WCMsgBean> data;

    /**
     * Set only when the reply has a non-null top-level groupName; otherwise it keeps its prior
     * value, which is null for a new object.
     */
    public String groupName;

    /**
     * Leaves every field unset; parserList or parserDetail can fill it afterwards.
     */
    public MsgListResponse(){
    }

    /**
     * 反序列化数据
     * @param result
     */
    public MsgListResponse(String result){
        // Fields are assigned in the order code, message, data, groupName; an exception at any
        // step leaves the later ones unassigned.
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            code = jsonObject.getString("code");
            message = jsonObject.getString("message");
            data = parserWCBean(jsonObject.getJSONArray("data"));
            if(jsonObject.get("groupName")!=null) groupName = jsonObject.getString("groupName");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void parserList(String result){
        // Same steps as the string constructor but on an existing object, so fields not reached
        // after an exception keep their previous values.
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            code = jsonObject.getString("code");
            message = jsonObject.getString("message");
            data = parserWCBean(jsonObject.getJSONArray("data"));
            if(jsonObject.get("groupName")!=null) groupName = jsonObject.getString("groupName");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 解析详情
     * @param result
     */
    public void parserDetail(String result){
        try {
            JSONObject jsonObject = JSONObject.parseObject(result);
            code = jsonObject.getString("code");
            message = jsonObject.getString("message");
            // data is replaced with a fresh list before the detail is read, so a reply without a
            // data object, or with an unhandled type, yields an empty list rather than null.
            data = new ArrayList<>();
            WCMsgBean wcMsgBean = new WCMsgBean();
            // Unlike the list reply, data here is a single object, not an array.
            JSONObject detailObj = jsonObject.getJSONObject("data");
            if(detailObj!=null){
                wcMsgBean.msgId = detailObj.getLongValue("msgId");
                wcMsgBean.createBy = detailObj.getIntValue("createBy");
                wcMsgBean.creator = detailObj.getString("creator");
                wcMsgBean.creatTime = detailObj.getString("createAt");
                wcMsgBean.creatTimeStr = DateUtil.getStringTimeResult(wcMsgBean.creatTime);
                wcMsgBean.wcId = detailObj.getIntValue("wcId");
                wcMsgBean.wcName = detailObj.getString("groupName");
                wcMsgBean.title = detailObj.getString("title");
                wcMsgBean.type = detailObj.getString("type");
                // Same type filter as parserWCBean: a detail of any other type is not added.
                if(TextUtils.equals(wcMsgBean.type, MsgType.Text.getValue()) ||
                        TextUtils.equals(wcMsgBean.type, MsgType.Active.getValue()) ||
                        TextUtils.equals(wcMsgBean.type, MsgType.Vote.getValue()) ||
                        TextUtils.equals(wcMsgBean.type, MsgType.Task.getValue())  ||
                        TextUtils.equals(wcMsgBean.type, MsgType.ShareWeb.getValue())  ||
                        TextUtils.equals(wcMsgBean.type, MsgType.Share.getValue())){
                    wcMsgBean.content = parserMsgContentBean(wcMsgBean.type, detailObj.getJSONObject("content"));
                    data.add(wcMsgBean);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds one WCMsgBean per non-null element, copying header fields and the parsed content; a
     * null array gives an empty list. Elements are cast to JSONObject, so a non-object element
     * throws and the caller's catch abandons the rest of the parse.
     */
    public List<WCMsgBean> parserWCBean(JSONArray wcArray){
        List<WCMsgBean> wcList = new ArrayList<>();
        if(wcArray!=null){
            for(int i = 0; i < wcArray.size(); i++){
                WCMsgBean wcMsgBean = new WCMsgBean();
                JSONObject wcObject = (JSONObject)wcArray.get(i);
                if(wcObject!=null){
                    // Missing numeric keys such as msgId, createBy and wcId read as 0 through
                    // fastjson's getLongValue and getIntValue.
                    wcMsgBean.msgId = wcObject.getLongValue("msgId");
                    wcMsgBean.createBy = wcObject.getIntValue("createBy");
                    wcMsgBean.creator = wcObject.getString("creator");
                    wcMsgBean.creatTime = wcObject.getString("createAt");
                    wcMsgBean.creatTimeStr = DateUtil.getStringTimeResult(wcMsgBean.creatTime);
                    wcMsgBean.wcId = wcObject.getIntValue("wcId");
                    // The per-message group name comes from the groupName key and is stored in
                    // wcName.
                    wcMsgBean.wcName = wcObject.getString("groupName");
                    wcMsgBean.title = wcObject.getString("title");
                    wcMsgBean.type = wcObject.getString("type");
                    // Messages whose type matches none of the six MsgType values are skipped
                    // entirely, so their content is never parsed.
                    if(TextUtils.equals(wcMsgBean.type, MsgType.Text.getValue()) ||
                            TextUtils.equals(wcMsgBean.type, MsgType.Active.getValue()) ||
                            TextUtils.equals(wcMsgBean.type, MsgType.Vote.getValue()) ||
                            TextUtils.equals(wcMsgBean.type, MsgType.Task.getValue())  ||
                                TextUtils.equals(wcMsgBean.type, MsgType.ShareWeb.getValue())  ||
                            TextUtils.equals(wcMsgBean.type, MsgType.Share.getValue())) {
                        wcMsgBean.content = parserMsgContentBean(wcMsgBean.type, wcObject.getJSONObject("content"));
                        wcList.add(wcMsgBean);
                    }
                }
            }
        }
        return wcList;
    }


    /**
     * Fills the lists common to every type first, then exactly one type-specific field picked by
     * type; the other type fields stay unset. A null content object gives an empty bean with
     * default values.
     */
    public WCMsgContentBean parserMsgContentBean(String type, JSONObject wcContentObj){
        WCMsgContentBean wcMsgContentBean = new WCMsgContentBean();
        if(wcContentObj!=null){
            // The collect and like parsers receive the bean itself so they can set isCollected,
            // isCollectId, isLike and isLikeId on it.
            wcMsgContentBean.collectList = parserCollectList(wcContentObj.getJSONArray("collectList"), wcMsgContentBean);
            wcMsgContentBean.likeList = parserPriaseList(wcContentObj.getJSONArray("likeList"), wcMsgContentBean);
            wcMsgContentBean.commentList = parserCommentList(wcContentObj.getJSONArray("commentList"));
            wcMsgContentBean.auserList = parserUserList(wcContentObj.getJSONArray("auserList"));
            wcMsgContentBean.attachList = parserAttachList(wcContentObj.getJSONArray("attachList"));
            wcMsgContentBean.topicList = parserTopicList(wcContentObj.getJSONArray("topicList"));

            // The branches test the same type values as the list filter, so each kept message gets
            // its matching sub-object, empty if its key is absent.
            if(TextUtils.equals(type, MsgType.Text.getValue())){
                wcMsgContentBean.text = parserMsgText(wcContentObj.getJSONObject("text"));
            }else if(TextUtils.equals(type, MsgType.Active.getValue())){
                wcMsgContentBean.activity = parserMsgActive(wcContentObj.getJSONObject("activity"));
            }else if(TextUtils.equals(type, MsgType.Task.getValue())){
                wcMsgContentBean.task = parserMsgTask(wcContentObj.getJSONObject("task"));
            }else if(TextUtils.equals(type, MsgType.Vote.getValue())){
                wcMsgContentBean.vote = parserMsgVote(wcContentObj.getJSONObject("vote"));
            }else if(TextUtils.equals(type, MsgType.Share.getValue())){
                wcMsgContentBean.share = parserMsgShare(wcContentObj.getJSONObject("share"));
            }else if(TextUtils.equals(type, MsgType.ShareWeb.getValue())){
                wcMsgContentBean.shareWeb = parserWebShare(wcContentObj.getJSONObject("shareWeb"));
            }
        }
        return wcMsgContentBean;
    }

    /**
     * 文本 or base
     * @param textObject
     * @return
     */
    public WCMsgTextBean parserMsgText(JSONObject textObject){
        WCMsgTextBean textBean = new WCMsgTextBean();
        if(textObject!=null){
            // Only the attachment list is read from the text object; a null text object gives a
            // bean whose attachList is left at its default.
            textBean.attachList = parserAttachList(textObject.getJSONArray("attachList"));
        }
        return textBean;
    }

    /**
     * Wraps parserMsgTaskResult, which both returns the full item list and writes the split lists,
     * counts and end time onto taskBean.
     */
    public WCMsgTaskBean parserMsgTask(JSONObject taskObject){
        WCMsgTaskBean taskBean = new WCMsgTaskBean();
        if(taskObject!=null){
            taskBean.taskResultList = parserMsgTaskResult(taskObject.getJSONArray("taskItemList"), taskBean);
        }
        return taskBean;
    }

    /**
     * Walks taskItemList once, adding each item object to the full list and to either the finished
     * or the unfinished list. Example: statuses 1, 0, 1 give finishCount 2, totalCount 3, and only
     * the middle item in taskUnFinishResultList.
     */
    public ArrayList<WCMsgTaskResultBean> parserMsgTaskResult(JSONArray taskArray, WCMsgTaskBean taskBean){
        ArrayList<WCMsgTaskResultBean> taskResultList = new ArrayList<>();
        ArrayList<WCMsgTaskResultBean> finishResultList = new ArrayList<>();
        ArrayList<WCMsgTaskResultBean> unFinishResultList = new ArrayList<>();
        // Seeded with "0" so endTime is never empty; if no item has a finishAt, taskBean.endTime
        // ends up as "0".
        String endTime = "0";
        if(taskArray!=null){
            for(int i = 0 ; i < taskArray.size(); i++){
                WCMsgTaskResultBean taskObj = new WCMsgTaskResultBean();
                WCMsgTaskResultBean finishTask = null;
                WCMsgTaskResultBean unfinishTask = null;
                JSONObject jsonObject = (JSONObject)taskArray.get(i);
                if(jsonObject!=null){
                    if(jsonObject!=null) {
                        // num is the 1-based position in the reply array as a string, e.g. "3" for
                        // the third element; null elements still use up a position.
                        taskObj.num = "" + (i + 1);
                        taskObj.itemId = jsonObject.getIntValue("itemId");
                        taskObj.itemName = jsonObject.getString("itemName");
                        taskObj.leaderId = jsonObject.getIntValue("leaderId");
                        taskObj.status = jsonObject.getIntValue("status");
                        taskObj.finishAt = jsonObject.getString("finishAt");
                        taskObj.finishor = jsonObject.getString("finishor");
                        taskObj.realFinishAt = jsonObject.getString("realFinishAt");
                        // Both display dates share one try: if finishAt is missing or not numeric,
                        // realFinishAtStr is skipped too, while a failure on realFinishAt alone
                        // still leaves finishAtStr set.
                        try {
                            taskObj.finishAtStr = DateUtil.getYearMonDayTime(Long.parseLong(taskObj.finishAt));
                            taskObj.realFinishAtStr = DateUtil.getYearMonDayTime(Long.parseLong(taskObj.realFinishAt));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        taskObj.realFinishor = jsonObject.getString("realFinishor");
                        // Only status 1 counts as finished; any other value, including a missing
                        // status read as 0, goes to the unfinished list.
                        if(taskObj.status==1){
                            finishTask = taskObj;
                            finishResultList.add(finishTask);
                        }else {
                            unfinishTask = taskObj;
                            unFinishResultList.add(unfinishTask);
                        }
                        taskResultList.add(taskObj);
                        // 顶部显示的结束时间
                        if(!TextUtils.isEmpty(taskObj.finishAt)) {
                            int diffTime = DateUtil.getCompareTimeResult(endTime, taskObj.finishAt);
                            // The candidate is carried across iterations: each finishAt is
                            // compared with the value kept so far, starting from "0", and replaces
                            // it when DateUtil's result is below 1.
                            if (diffTime < 1) {
                                endTime = taskObj.finishAt;
                            }
                        }
                    }
                }
            }

        }
        // With a null taskBean only the returned list is produced; no counts, split lists or end
        // time are written.
        if(taskBean!=null){
            taskBean.taskUnFinishResultList = unFinishResultList;
            taskBean.taskFinishResultList = finishResultList;
            taskBean.finishCount =  finishResultList.size();

            try {
                if(!TextUtils.isEmpty(endTime)){
                    taskBean.endTime = endTime;
                    // endTime is stored before Long.parseLong runs, so a non-numeric finishAt
                    // chosen above leaves endTimeStr unset while endTime keeps the raw value.
                    taskBean.endTimeStr = DateUtil.getYearMonDayTime(Long.parseLong(endTime));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // totalCount counts every non-null item, finished or not.
            taskBean.totalCount = taskResultList.size();
        }
        return taskResultList;
    }

    public WCMsgShareBean parserMsgShare(JSONObject shareObj){
        WCMsgShareBean shareBean = new WCMsgShareBean();
        if(shareObj!=null){
            shareBean.shareMsgId = shareObj.getLongValue("shareMsgId");
            shareBean.shareMsgType = shareObj.getString("shareMsgType");
            shareBean.shareTitle = shareObj.getString("shareTitle");
            // shareTitleStr is the display form of shareTitle made by
            // BaseUtil.getFormatUserToName, the same formatter used for comment content.
            shareBean.shareTitleStr = BaseUtil.getFormatUserToName(shareBean.shareTitle);
            shareBean.content = shareObj.getString("content");
            shareBean.createAt = shareObj.getString("createAt");
            shareBean.createBy = shareObj.getIntValue("createBy");
        }
        return shareBean;
    }

    /**
     * 网页分享
     * @param shareObj
     * @return
     */
    public WCWebShareBean parserWebShare(JSONObject shareObj){
        WCWebShareBean shareBean = new WCWebShareBean();
        if(shareObj!=null){
            shareBean.shareLogoUrl = shareObj.getString("shareLogoUrl");
            shareBean.shareUrl = shareObj.getString("shareUrl");
            shareBean.shareFrom = shareObj.getString("shareFrom");
            shareBean.shareTitle = shareObj.getString("shareTitle");
            // The shareDes key goes into shareContent, while the separate content key goes into
            // content.
            shareBean.shareContent = shareObj.getString("shareDes");
            shareBean.originatorId = shareObj.getString("originatorId");
            shareBean.content = shareObj.getString("content");
            shareBean.createBy = shareObj.getIntValue("createBy");
        }
        return shareBean;
    }

    /**
     * 投票
     * @param voteObj
     * @return
     */
    public WCMsgVoteBean parserMsgVote(JSONObject voteObj){
        WCMsgVoteBean voteBean = new WCMsgVoteBean();
        if(voteObj!=null){
            voteBean.startAt = voteObj.getString("startAt");
            voteBean.endAt = voteObj.getString("endAt");
            voteBean.startAtStr = DateUtil.getStringTimeMinuteFormatResult(voteBean.startAt);
            voteBean.endAtStr = DateUtil.getStringTimeMinuteFormatResult(voteBean.endAt);
            voteBean.title = voteObj.getString("title");
            voteBean.isModify = voteObj.getIntValue("isModify");
            voteBean.voteType = voteObj.getIntValue("voteType");
            voteBean.minSelect = voteObj.getIntValue("minSelect");
            voteBean.maxSelect = voteObj.getIntValue("maxSelect");
            // totalCount is read from the select key, and is 0 when that key is missing.
            voteBean.totalCount = voteObj.getIntValue("select");
            // parserMsgVoteResult returns the item list for voteContentList and also writes
            // voteResultList and hasVoted onto voteBean.
            voteBean.voteContentList = parserMsgVoteResult(voteObj.getJSONArray("voteItemList"), voteBean);
        }
        return voteBean;
    }

    /**
     * Builds two lists from the same elements with distinct but equal-valued objects, so
     * voteContentList and voteResultList never share item instances.
     */
    public List<WCMsgVoteResultBean> parserMsgVoteResult(JSONArray voteArray, WCMsgVoteBean voteBean){
        List<WCMsgVoteResultBean> voteResultList = new ArrayList<>();
        List<WCMsgVoteResultBean> countVoteResultList = new ArrayList<>();
        if(voteArray!=null){
            for(int i = 0 ; i < voteArray.size(); i++){
                WCMsgVoteResultBean voteObj = new WCMsgVoteResultBean();
                WCMsgVoteResultBean countObj = new WCMsgVoteResultBean();
                JSONObject jsonObject = (JSONObject)voteArray.get(i);
                if(jsonObject!=null){
                    if(jsonObject!=null){
                        voteObj.itemId = jsonObject.getIntValue("itemId");
                        voteObj.itemName = jsonObject.getString("itemName");
                        voteObj.selected = jsonObject.getIntValue("selected");
                        voteObj.count = jsonObject.getIntValue("count");
                        // hasVoted is only ever set to true here: one item with selected 1 is
                        // enough, and later unselected items do not clear it.
                        if(voteObj.selected==1){
                            if(voteBean!=null) {
                                voteBean.hasVoted = true;
                            }
                        }
                        countObj.itemId = jsonObject.getIntValue("itemId");
                        countObj.itemName = jsonObject.getString("itemName");
                        countObj.selected = jsonObject.getIntValue("selected");
                        countObj.count = jsonObject.getIntValue("count");
                        voteResultList.add(voteObj);
                        countVoteResultList.add(countObj);
                    }
                }
            }
        }

        // With a null voteBean the second list is built and then dropped.
        if(voteBean!=null){
            voteBean.voteResultList = countVoteResultList;
        }
        return voteResultList;
    }

    /**
     * The three dates are expected as numeric strings: a missing or non-numeric value leaves only
     * its formatted field unset.
     */
    public WCMsgActiveBean parserMsgActive(JSONObject activityObject){
        WCMsgActiveBean activityBean = new WCMsgActiveBean();
        if(activityObject!=null){
            activityBean.startDate = activityObject.getString("startDate");
            activityBean.endDate = activityObject.getString("endDate");
            activityBean.closeDate = activityObject.getString("closeDate");
            try {
                activityBean.startDateStr = DateUtil.getYearTime(Long.parseLong(activityBean.startDate));
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                activityBean.endDateStr = DateUtil.getYearTime(Long.parseLong(activityBean.endDate));
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                activityBean.closeDateStr = DateUtil.getYearTime(Long.parseLong(activityBean.closeDate));
            }catch (Exception e){
                e.printStackTrace();
            }
            activityBean.activityPlace = activityObject.getString("activityPlace");
            activityBean.activityContent = activityObject.getString("activityContent");
            // The three counts and isJoin read as 0 when their keys are missing.
            activityBean.joinCount = activityObject.getIntValue("joinCount");
            activityBean.notjoinCount = activityObject.getIntValue("notjoinCount");
            activityBean.notsureCount = activityObject.getIntValue("notsureCount");
            activityBean.isJoin = activityObject.getIntValue("isJoin");
            activityBean.activityResult = parserMsgActiveResult(activityObject.getJSONObject("activityResult"));
        }
        return activityBean;
    }

    /**
     * Each of the three groups becomes its own list; a missing key gives an empty list, while a
     * null object leaves all three unset.
     */
    public WCMsgActiveResultBean parserMsgActiveResult(JSONObject activeResultObject){
        WCMsgActiveResultBean activeResultBean = new WCMsgActiveResultBean();
        if(activeResultObject!=null){
            activeResultBean.join = parserUserList(activeResultObject.getJSONArray("join"));
            activeResultBean.notjoin = parserUserList(activeResultObject.getJSONArray("notjoin"));
            activeResultBean.notsurejoin = parserUserList(activeResultObject.getJSONArray("notsurejoin"));

        }
        return activeResultBean;
    }


    /**
     * Builds like entries and marks the content as liked when an entry's createBy equals the
     * current user id from WCCacheUtil; with several matches, isLikeId holds the commentId of the
     * last one. A null contentBean only skips the marking.
     */
    public ArrayList<WCMsgPriaseBean> parserPriaseList(JSONArray priaseArray, WCMsgContentBean contentBean){
        ArrayList<WCMsgPriaseBean> priaseList = new ArrayList<>();
        if(priaseArray!=null){
            for(int i = 0 ; i < priaseArray.size(); i++){
                WCMsgPriaseBean praiseObj = new WCMsgPriaseBean();
                JSONObject jsonObject = (JSONObject)priaseArray.get(i);
                if(jsonObject!=null){
                    if(jsonObject!=null){
                        praiseObj.createBy = jsonObject.getIntValue("createBy");
                        praiseObj.commentId = jsonObject.getIntValue("commentId");
                        praiseObj.creator = jsonObject.getString("creator");
                        priaseList.add(praiseObj);
                        if(praiseObj.createBy == WCCacheUtil.getInstance().getWcUserId()){
                            if(contentBean!=null){
                                contentBean.isLike = true;
                                contentBean.isLikeId = praiseObj.commentId;
                            }
                        }
                    }
                }
            }
        }
        return priaseList;
    }

    /**
     * 收藏列表
     * @param collectArray
     * @return
     */
    public ArrayList<WCMsgPriaseBean> parserCollectList(JSONArray collectArray, WCMsgContentBean contentBean){
        // Mirrors parserPriaseList for collections: a matching createBy sets isCollected and
        // isCollectId, with the last match winning.
        ArrayList<WCMsgPriaseBean> collctList = new ArrayList<>();
        if(collectArray!=null){
            for(int i = 0 ; i < collectArray.size(); i++){
                WCMsgPriaseBean collectObj = new WCMsgPriaseBean();
                JSONObject jsonObject = (JSONObject)collectArray.get(i);
                if(jsonObject!=null){
                    if(jsonObject!=null){
                        collectObj.createBy = jsonObject.getIntValue("createBy");
                        collectObj.commentId = jsonObject.getIntValue("commentId");
                        collectObj.creator = jsonObject.getString("creator");
                        collctList.add(collectObj);
                        if(collectObj.createBy == WCCacheUtil.getInstance().getWcUserId()){
                            contentBean.isCollected = true;
                            contentBean.isCollectId = collectObj.commentId;
                        }
                    }
                }
            }
        }
        return collctList;
    }

    /**
     * 评论列表
     * @param commentArray
     * @return
     */
    public ArrayList<WCMsgCommentBean> parserCommentList(JSONArray commentArray){
        ArrayList<WCMsgCommentBean> commentList = new ArrayList<>();
        if(commentArray!=null){
            for(int i = 0 ; i < commentArray.size(); i++){
                WCMsgCommentBean commentObj = new WCMsgCommentBean();
                JSONObject jsonObject = (JSONObject)commentArray.get(i);
                if(jsonObject!=null){
                    if(jsonObject!=null){

                        // The comment's msgId is read as a string, unlike the long msgId of a
                        // message.
                        commentObj.msgId = jsonObject.getString("msgId");
                        commentObj.type = jsonObject.getString("type");
                        commentObj.commentId = jsonObject.getIntValue("commentId");
                        commentObj.createBy = jsonObject.getIntValue("createBy");
                        commentObj.creator = jsonObject.getString("creator");
                        commentObj.content = jsonObject.getString("content");
                        // commentAt is read with getLong, which gives a boxed Long that is null
                        // when the key is missing.
                        commentObj.createTime = jsonObject.getLong("commentAt");
                        commentObj.relateId = jsonObject.getString("relateId");
                        commentObj.commentUserId = jsonObject.getIntValue("commentUserId");
                        commentObj.commentUserName = jsonObject.getString("commentUserName");

                        commentObj.auserList = parserUserList(jsonObject.getJSONArray("auserList"));
                        commentObj.attachList = parserAttachList(jsonObject.getJSONArray("attachList"));
                        // contentFormat is the display form of the raw content, made by the same
                        // BaseUtil formatter used for share titles.
                        commentObj.contentFormat = BaseUtil.getFormatUserToName(commentObj.content);
                        // When the reply lists no mentioned users, they are recovered from the
                        // content text by BaseUtil.getFormatContentToUserList, replacing a null or
                        // empty list with a new one.
                        if(commentObj.auserList==null || commentObj.auserList.size()==0) {
                            List<ContactVo> commentUserlist = BaseUtil.getFormatContentToUserList(commentObj.content);
                            commentObj.auserList = new ArrayList<>();
                            for(ContactVo vo : commentUserlist){
                                // A contactId that is not an integer leaves userId at 0, and the
                                // user is still added.
                                int userId = 0;
                                try {
                                    userId = Integer.parseInt(vo.contactId);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // The same id and contact name are passed for both pairs of
                                // constructor arguments.
                                UserBean user = new UserBean(userId, vo.contactName, userId, vo.contactName);
                                commentObj.auserList .add(user);
                            }
                        }
                        commentList.add(commentObj);
                    }
                }
            }
        }
        return commentList;
    }

    /**
     * Builds AttachBean entries from each non-null element; a missing size reads as 0 and a null
     * array gives an empty list.
     */
    public ArrayList<AttachBean> parserAttachList(JSONArray attachArray){
        ArrayList<AttachBean> attachList = new ArrayList<>();
        if(attachArray!=null){
            for(int i = 0 ; i < attachArray.size(); i++){
                AttachBean attachObj = new AttachBean();
                JSONObject jsonObject = (JSONObject)attachArray.get(i);
                if(jsonObject!=null){
                    if(jsonObject!=null){
                        attachObj.attachId = jsonObject.getString("attachId");
                        attachObj.type = jsonObject.getString("type");
                        attachObj.url = jsonObject.getString("url");
                        attachObj.name = jsonObject.getString("name");
                        attachObj.size = jsonObject.getLongValue("size");
                        // width and height are set only when their keys exist, so absent keys keep
                        // the bean's defaults; an exception here also skips smallPicUrl, but the
                        // attachment is still added.
                        try {
                            if (jsonObject.containsKey("width"))
                                attachObj.width = jsonObject.getInteger("width");
                            if (jsonObject.containsKey("height"))
                                attachObj.height = jsonObject.getInteger("height");
                            attachObj.smallPicUrl = jsonObject.getString("smallPicUrl");
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        attachList.add(attachObj);
                    }
                }
            }
        }
        return attachList;
    }

    /**
     * Maps each non-null element to a UserBean with auserId, userId and both names; missing ids
     * read as 0 and a null array gives an empty list.
     */
    public ArrayList<UserBean> parserUserList(JSONArray userArray){
        ArrayList<UserBean> userList = new ArrayList<>();
        if(userArray!=null){
            for(int i = 0 ; i < userArray.size(); i++){
                UserBean userObj = new UserBean();
                JSONObject jsonObject = (JSONObject)userArray.get(i);
                if(jsonObject!=null){
                    if(jsonObject!=null){
                        userObj.auserId = jsonObject.getIntValue("auserId");
                        userObj.userId = jsonObject.getIntValue("userId");
                        userObj.auserName = jsonObject.getString("auserName");
                        userObj.userName = jsonObject.getString("userName");
                        userList.add(userObj);
                    }
                }
            }
        }
        return userList;
    }

    /**
     * Maps each non-null element to a TopicBean with its id and name; a missing id reads as 0 and
     * a null array gives an empty list.
     */
    public ArrayList<TopicBean> parserTopicList(JSONArray topicArray){
        ArrayList<TopicBean> topicList = new ArrayList<>();
        if(topicArray!=null){
            for(int i = 0 ; i < topicArray.size(); i++){
                TopicBean topicObj = new TopicBean();
                JSONObject jsonObject = (JSONObject)topicArray.get(i);
                if(jsonObject!=null){
                    if(jsonObject!=null){
                        topicObj.topicId = jsonObject.getIntValue("topicId");
                        topicObj.topicName = jsonObject.getString("topicName");
                        topicList.add(topicObj);
                    }
                }
            }
        }
        return topicList;
    }



}
