package com.lanretia.appstore.utils;

/**
 * 应用商店接口地址，拼接在 URLBuilder.buildURL 之后
 */
public class AppStoreUrlUtil {
    public static final String APP_LIST = "/emm-api/appstore/getAppList.json"; //应用列表
    public static final String APP_BASE_INFO = "/emm-api/appstore/getAppBaseInfo.json"; //应用基本信息
    public static final String APP_INDEX_MSG_LIST = "/emm-api/appstore/getIndexAppMsgList.json"; //首页应用消息
    public static final String APP_MSG_LIST = "/emm-api/appstore/getAppMsgList.json"; //应用消息列表
    public static final String READ_APP_MSG = "/emm-api/appstore/readAppMsg.json"; //消息已读
    public static final String RECEIVE_LIGHT_MSG = "/emm-api/appstore/receiveLightAppMsg.json"; //接收轻应用消息
    public static final String REFUSE_LIGHT_MSG = "/emm-api/appstore/refuseLightAppMsg.json"; //拒收轻应用消息
    public static final String INSTALL_APP = "/emm-api/appstore/installApp.json"; //安装注册
    public static final String UNINSTALL_APP = "/emm-api/appstore/uninstallApp.json"; //卸载注册
    public static final String ATTENTION_APP = "/emm-api/appstore/attentionApp.json"; //关注应用
    public static final String CANCEL_ATTENTION_APP = "/emm-api/appstore/cancelAttentionApp.json"; //取消关注
    public static final String ATTENTION_APP_LIST = "/emm-api/appstore/getAttentionAppList.json"; //已关注应用
    public static final String GET_APPLICATION_VERSION = "/emm-api/appstore/getApplicationVersion.json"; //第三方应用版本
    public static final String GET_UNREAD_MSG_NUM = "/emm-api/appstore/getUnreadMsgNum.json"; //未读消息数
    public static final String GET_APP_CLASSIFY = "/emm-api/appstore/getAppClassify.json"; //应用分类
    public static final String GET_RECOMMEND_APP = "/emm-api/appstore/getRecommendApp.json"; //推荐应用
    public static final String GET_UPDATE_APP_NUM = "/emm-api/appstore/getUpdateAppNum.json"; //可更新应用数
    public static final String GET_UPDATE_APP_LIST = "/emm-api/appstore/getUpdateAppList.json"; //可更新应用列表
    public static final String GET_APP_LIST_BY_UIDCLASSID = "/emm-api/appstore/getAppListByUidclassid.json"; //分类下应用
    public static final String UPLOAD_EVALUATION = "/emm-api/appstore/uploadEvaluation.json"; //提交评价
    public static final String QUERY_EVALUATION = "/emm-api/appstore/queryEvaluation.json"; //查询评价
    public static final String GET_APP_DETAIL = "/emm-api/appstore/getAppDetail.json"; //应用详情截图
    public static final String APP_UPDATE_REQUEST = "/emm-api/appstore/appUpdateRequest.json"; //应用更新地址
    public static final String GET_AD_PHOTO = "/emm-api/appstore/getAdPhoto.json"; //广告图片
    public static final String GET_APP_VERSION_HISTORY = "/emm-api/appstore/getAppVersionHistory.json"; //历史版本
}
