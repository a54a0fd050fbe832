package com.velnevik.icolleague2.wcservice.util;

import com.velnevik.icolleague2.utils.initdata.ServerConfig;

public class WCConfigUtil {

    private static WCConfigUtil configUtil;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static WCConfigUtil getInst() {
        if (configUtil == null) {
            configUtil = new WCConfigUtil();
        }
        return configUtil;
    }

    public String getWCHost() {
        // Returns the configured host exactly as stored.
        return ServerConfig.getInstance().imServer;
    }

    public String getWCPort() {
        // A null port becomes "", so the domain never contains the text "null" where the port
        // goes.
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    public String getWCDomain() {
        return ServerConfig.getInstance().netType + "://" + getWCHost() + ":" + getWCPort() + "/";
    }

    /**
     * 删除当前信息
     */
    public String getDeleteMsgUrl() {

        return getWCDomain() + "api-workcicle/deleteMsg-v1";
    }
    /**
     * 话题列表页面Url
     */
    public String getWCMsgListUrl() {

        // Lists circle messages without a topic filter. The method below adds a topic filter
        // through a different path.
        return getWCDomain() + "api-workcicle/queryWcMsg-v1";
    }

    /**
     * 话题列表页面Url
     */
    public String getWCMsgListByTopicUrl() {

        // Queries messages of one topic. Its doc comment matches the previous method's, but the
        // two paths differ.
        return getWCDomain() + "api-workcicle/queryMsgByTopic-v1";
    }

    /**
     * 话题详情页面Url
     */
    public String getWCMsgDetailUrl() {

        return getWCDomain() + "api-workcicle/queryDetail-v1";
    }

    /**
     * 创建工作圈的url
     *
     * @return
     */
    public String getCreateWCUrl() {
        // Creates a circle only. The next method uses a path that also adds members, and that path
        // has no version suffix.
        return getWCDomain() + "api-workcicle/createWc-v1";
    }

    public String getCreateWcAndAddMemberUrl() {
        return getWCDomain() + "api-workcicle/createWcAndAddMember";
    }

    /**
     * 删除工作圈的url
     */
    public String getDeleteWCUrl() {
        return getWCDomain() + "api-workcicle/deleteWc-v1";
    }

    /**
     * 修改工作圈名称接口
     */
    public String getEditWCNameUrl() {
        return getWCDomain() + "api-workcicle/modifyWc-v1";
    }

    /**
     * 退出工作圈的url
     */
    public String getQuitWCUrl() {
        return getWCDomain() + "api-workcicle/leaveWc-v1";
    }

    /**
     * 获取所有工作圈
     *
     * @return
     */
    public String getAllWCUrl() {
        return getWCDomain() + "api-workcicle/queryAllWc-v1";
    }

    /**
     * 获取我的工作圈
     *
     * @return
     */
    public String getMyWCUrl() {
        return getWCDomain() + "api-workcicle/queryMyWc-v1";
    }

    /**
     * 获取圈详情的url
     */
    public String getWCDetailUrl() {
        return getWCDomain() + "api-workcicle/queryWcDetailById-v1";
    }

    /**
     * 添加工作圈成员接口
     */
    public String getAddWCMemberUrl() {
        return getWCDomain() + "api-workcicle/addWcmember-v1";
    }

    /**
     * 删除工作圈成员接口
     */
    public String getDeleteWCMemberUrl() {
        return getWCDomain() + "api-workcicle/deleteWcmember-v1";
    }

    /**
     * 获取工作圈成员数据
     *
     * @return
     */
    public String getWCMemberUrl() {
        return getWCDomain() + "api-workcicle/queryWcMember-v1";
    }

    //投票结果的url
    public String getVoteUrl() {
        // Posts a vote.
        return getWCDomain() + "api-workcicle/vote-v1";
    }

    //任务的url
    public String getFinishTaskUrl() {
        return getWCDomain() + "api-workcicle/finishTask-v1";
    }

    /**
     * 活动
     *
     * @return
     */
    public String getApplyActivityUrl() {
        return getWCDomain() + "api-workcicle/joinActivity-v1";
    }

    /**
     * 发表话题的url
     *
     * @return
     */
    public String getSendWCMsgUrl() {
        return getWCDomain() + "api-workcicle/sendMsg-v1";
    }

    /**
     * Paired with getWCModifyTaskUrlV2. The two differ only in the -v1 and -v2 suffix of the same
     * endpoint.
     */
    public String getWCModifyTaskUrl() {
        return getWCDomain() + "api-workcicle/modifyTask-v1";
    }

    public String getWCModifyTaskUrlV2() {
        return getWCDomain() + "api-workcicle/modifyTask-v2";
    }

    /**
     * 创建话题的url
     *
     * @return
     */
    public String getCreateTopicUrl() {
        return getWCDomain() + "api-workcicle/createTopic-v1";
    }

    /**
     * 批量创建话题的url
     *
     * @return
     */
    public String getCreateTopicListUrl() {
        return getWCDomain() + "api-workcicle/createTopics-v1";
    }

    /**
     * 删除话题的url
     *
     * @return
     */
    public String getDeleteTopicUrl() {
        return getWCDomain() + "api-workcicle/deleteTopic-v1";
    }

    /**
     * 赞
     *
     * @return
     */
    public String getPraiseUrl() {
        return getWCDomain() + "api-workcicle/createLike-v1";
    }

    /**
     * 取消赞
     *
     * @return
     */
    public String getCancelPraiseUrl() {
        return getWCDomain() + "api-workcicle/removeLike-v1";
    }

    /**
     * @return 收藏
     */
    public String getWCCollectUrl() {
        return getWCDomain() + "api-workcicle/addCollect-v1";
    }

    /**
     * @return 取消收藏
     */
    public String getCancelWCCollectUrl() {
        return getWCDomain() + "api-workcicle/delCollect-v1";
    }

    /**
     * @return 对说说评论
     */
    public String getAddCommentForMsgUrl() {
        return getWCDomain() + "api-workcicle/createComment-v1";
    }

    /**
     * 对评论评论
     *
     * @return
     */
    public String getAddCommentForComUrl() {
        return getWCDomain() + "api-workcicle/commentComment-v1";
    }

    /**
     * 删除评论
     *
     * @return
     */
    public String getDeleteCommentUrl() {
        return getWCDomain() + "api-workcicle/removeComment-v1";
    }

    /**
     * 话题列表
     *
     * @return
     */
    public String getTopiceListUrl() {
        return getWCDomain() + "api-workcicle/queryTopic-v1";
    }

    /**
     * 话题荣誉榜url
     * @return
     */
    public String getHotWriterUrl(){
        // Ranking of users by likes received. This path has no version suffix.
        return getWCDomain() + "api-workcicle/beliked/sort";
    }

    /**
     * 热门信息url
     * @return
     */
    public String getHotMsgUrl(){
        // Builds exactly the same URL as getWCMsgArticleUrl further down.
        return getWCDomain() + "api-workcicle/choiceness/article";
    }

    /**
     * 获取话题文件列表
     *
     * @return
     */
    public String getTopiceFileListUrl() {
        return getWCDomain() + "api-workcicle/queryTopicFile-v1";
    }

    //验证成员
    public String getVerifyWcMemberUrl() {
        return getWCDomain() + "api-workcicle/virifyWcMember-v1";
    }

    //未读消息数
    public String getUnReadNumUrl(String groupId) {
        // groupId is appended as a path segment with no encoding. A null groupId becomes the text
        // "null" through string concatenation.
        return getWCDomain() + "api-workcicle/cornermark/get/group/" + groupId;
    }

    //清空未读消息书
    public String getClearUnReadUrl(String groupId) {
        // Same shape as getUnReadNumUrl, with "clear" in place of "get", for the same group path
        // segment.
        return getWCDomain() + "api-workcicle/cornermark/clear/group/" + groupId;
    }


    /*--------------------------------圈主题图相关------------------------------------*/

    //修改圈背景
    public String getSetWcBgUrl() {
        // Uploads a circle background. Compare getWcBgUrl, which fetches the background through
        // "banner/pic".
        return getWCDomain() + "api-workcicle/banner/upload";
    }


    /*--------------------------------圈广告相关------------------------------------*/

    //圈精选消息
    public String getWCMsgArticleUrl() {
        return getWCDomain() + "api-workcicle/choiceness/article";
    }

    //圈广告链接
    public String getWCAdUrl() {
        // Fetches the circle's ad or activity configuration from "actconf/obtain".
        return getWCDomain() + "api-workcicle/actconf/obtain";
    }

    //圈背景
    public String getWcBgUrl() {
        return getWCDomain() + "api-workcicle/banner/pic";
    }

    //获取推送设置状态
    public String getPushConfigStatusUrl() {
        // Reads the push settings status through the queryDynamicMsg-v1 path.
        return getWCDomain() + "api-workcicle/queryDynamicMsg-v1";
    }

    //设置推送状态
    public String getSettingPushConfigStatusUrl() {
        // Writes push settings through setConfig-v1. getWCPushMsgUrl reads through the related
        // queryConfig-v1 path.
        return getWCDomain() + "api-workcicle/setConfig-v1";
    }

    //获取圈对应的推送消息
    public String getWCPushMsgUrl() {
        return getWCDomain() + "api-workcicle/queryConfig-v1";
    }
}
