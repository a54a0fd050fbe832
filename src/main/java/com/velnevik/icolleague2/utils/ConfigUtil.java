/*
 * Builds the app's server endpoint URLs and keeps a shared list of open activities. Every URL
 * method joins a base domain with a fixed path. The base domain is a scheme, a host and an
 * optional port, read fresh from ServerConfig on each call, so a change there shows up in the next
 * URL built. getApplist also reads InitConfig to pick a path. The same singleton holds a public
 * activity list that this class only reads, removes from and clears, with methods to find the top
 * entry and to finish all, some, or named activities.
 */
package com.velnevik.icolleague2.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers reach every method through getInst(), so the URL builders and the activity list all
 * share one instance.
 */
public class ConfigUtil {
    /**
     * Holds the single instance. getInst() creates it on the first call.
     */
    private static ConfigUtil configUtil;

    /**
     * Creates the instance when the field is null and returns the same object on later calls.
     */
    public static ConfigUtil getInst() {
        if (configUtil == null) {
            configUtil = new ConfigUtil();
        }
        return configUtil;
    }

    public String getImHost() {
        // Returns imServer unchanged, including null. Unlike the port getters it has no
        // empty-string fallback, and every HTTP domain except the xmas one uses it as the host.
        return ServerConfig.getInstance().imServer;
    }

    public String getImPort() {
        // A null port becomes "", and the domain builders then leave out the ":port" part entirely
        // rather than writing a colon with nothing after it.
        return ServerConfig.getInstance().imPort == null ? "" : ServerConfig.getInstance().imPort;
    }

    public String getMediaPort() {
        // Media, contact, OA and upload ports all read the same httpPort field. For a given
        // configuration those four domains therefore come out identical, and the separate getters
        // only tell callers which service an endpoint belongs to.
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    public String getContactPort() {
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    public String getOAPort() {
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    /**
     * 智维易 获取域名
     *
     * @return
     */
    public String getXmasHost() {
        // Reads the separate xmas host field, so xmas endpoints can point at a different server
        // from the one named by imServer.
        return ServerConfig.getInstance().xmasHost;
    }

    /**
     * 智维易 获取端口
     *
     * @return
     */
    public String getXmasPort() {
        // A null xmas port becomes "", so getXmasDomain drops the port segment, the same way the
        // HTTP port getters do.
        return ServerConfig.getInstance().xmasPort == null ? "" : ServerConfig.getInstance().xmasPort;
    }

    public String getUploadPort() {
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }


    public String getMediaDomain() {
        return ServerConfig.getInstance().netType
                + "://"
                + getImHost()
                + (TextUtils.isEmpty(getMediaPort()) ? "" : (":" + getMediaPort()))
                + "/";
    }

    public String getContactDomain() {
        StringBuilder builder = new StringBuilder();
        // Builds the same string as getMediaDomain, only through a StringBuilder, because both
        // read httpPort and imServer.
        builder.append(ServerConfig.getInstance().netType)
                .append("://")
                .append(getImHost())
                .append(TextUtils.isEmpty(getContactPort()) ? "" : (":" + getContactPort()))
                .append("/");
        return builder.toString();
    }

    public String getOADomain() {
        // Holds the scheme, host and port for the OA endpoints (holiday pictures, app lists, news,
        // badges and others).
        return ServerConfig.getInstance().netType
                + "://"
                + getImHost()
                + (TextUtils.isEmpty(getOAPort()) ? "" : (":" + getOAPort()))
                + "/";
    }

    /**
     * 智维易 域名及端口
     *
     * @return
     */
    public String getXmasDomain() {
        return ServerConfig.getInstance().xmasNetType
                + "://"
                + getXmasHost()
                + (TextUtils.isEmpty(getXmasPort()) ? "" : (":" + getXmasPort()))
                + "/";
    }

    public String getUploadDomain() {
        // Used only by the feedback and log-upload endpoints below, and built the same way as the
        // other HTTP domains.
        return ServerConfig.getInstance().netType
                + "://"
                + getImHost()
                + (TextUtils.isEmpty(getUploadPort()) ? "" : (":" + getUploadPort()))
                + "/";
    }


    /**
     * 检查用户信息的接口地址
     *
     * @return
     */
    public String getCheckUserInfoUrl() {
        // Each endpoint method just appends its path to a domain, so the result changes whenever
        // ServerConfig does.
        return getMediaDomain() + "icolleague-web/user/check";
    }


    /**
     * 获取通讯录中获取去广告时间freetime接口
     *
     * @return
     */
    public String getICAdvertisingUrl() {
        return getContactDomain() + "api/module/list.do";
    }

    /**
     * 获取广告地址
     *
     * @return
     */
    public String getAdvertisingUrl(String encode) {
        // The encode argument is appended as a path segment exactly as given.
        return getMediaDomain() + "annual-bill/adinfo/" + encode;
    }

    /**
     * 检查广告是否过期freetime的接口
     *
     * @return
     */
    public String getCheckAdvertisingUrl() {
        return getContactDomain() + "icolleague-web/user/checkicAdvertising";

    }

    /**
     * 绑定设备
     *
     * @return
     */
    public String doDevice() {
        return getContactDomain() + "icolleague-web/device";
    }


    /**
     * 文件上传
     *
     * @return
     */
    public String getFileUploadUrl() {
        return getMediaDomain() + "icolleague-web/file/upload-v1";
    }

    /**
     * 文件下载
     *
     * @param id
     * @return
     */
    public String getDownloadUrl(String id) {
        // The id is appended as the last path segment of the download path.
        return getMediaDomain() + "icolleague-web/file/download/" + id;
    }

    public String getDownloadUrl(String id, String type) {
        // Same path as the one-argument overload, plus a "type" query parameter appended
        // unchanged. For example, id "42" and type "t" give "…/file/download/42?type=t".
        return getMediaDomain() + "icolleague-web/file/download/" + id + "?type=" + type;
    }

    /**
     * 发送消息
     *
     * @return
     */
    public String getSendChatMessageUrl() {
        return getMediaDomain() + "api/chat/sendChatMessage.do";
    }

    /**
     * 上传群聊头像
     *
     * @param getDomainType
     * @return
     */
    public String getUploadChatHeadUrl(String getDomainType) {
        // Group and personal head-picture uploads share this path. Only the argument tells the
        // server which kind of upload it is.
        return getMediaDomain() + "icolleague-web/file/headpic/upload/" + getDomainType;
    }

    /**
     * 下载群聊头像
     *
     * @param getGDomainType
     * @return
     */
    public String getDownloadChatHeadUrl(String getGDomainType) {
        // Downloads share the headpic path. The req query value tells the kinds apart: "cht" for
        // group chats here, "usr" for users and "pn" for public accounts below.
        return getMediaDomain() + "icolleague-web/file/headpic/" + getGDomainType + "?req=cht";
    }

    /**
     * 上传个人头像
     *
     * @param getUDomainType
     * @return
     */
    public String getUploadContactHeadUrl(String getUDomainType) {
        return getMediaDomain() + "icolleague-web/file/headpic/upload/" + getUDomainType;
    }

    /**
     * 下载个人头像
     *
     * @param getGUDomainType
     * @return
     */
    public String getDownloadContactHeadUrl(String getGUDomainType) {
        return getMediaDomain() + "icolleague-web/file/headpic/" + getGUDomainType + "?req=usr";
    }



    /**
     * 下载公众号头像
     *
     * @param id
     * @return
     */
    public String getDownloadPublicNumHeadUrl(String id) {
        return getMediaDomain() + "icolleague-web/file/headpic/" + id + "?req=pn";

    }

    /**
     * 获取二维码
     *
     * @param domainType
     * @return
     */
    public String getQrcodeUrl(String domainType) {
        // User QR codes use req=usr and group QR codes use req=cht, mirroring the head-picture
        // scheme.
        return getMediaDomain() + "icolleague-web/file/qrcode/" + domainType + "?req=usr";
    }

    /**
     * 获取群聊二维码
     *
     * @param domainType
     * @return
     */
    public String getGroupQrcodeUrl(String domainType) {
        return getMediaDomain() + "icolleague-web/file/qrcode/" + domainType + "?req=cht";
    }


    /**
     * 获取XBQ数据初始化地址
     *
     * @return
     */
    public String getInitVerUrl(String domainType) {
        // The domainType is placed between the platform segment and the ".do" suffix. For example,
        // "x" gives "api/xapp/init/android_phone/x.do".
        return getContactDomain() + "api/xapp/init/android_phone/" + domainType + ".do";
    }

    /**
     * PC扫码后的接口
     *
     * @return
     */
    public String getAuthPCLogin() {
        return getContactDomain() + "icolleague-web/qr/auth";
    }

    /**
     * 转换报文为SSO报文地址
     *
     * @return
     */
    public String getSSOUrl() {
        return getContactDomain() + "icolleague-web/sso/auth";
    }


    /**
     * 个人常用联系人添加
     *
     * @return
     */
    public String addCommonContact() {
        return getContactDomain() + "icolleague-web/contacts/add";
    }

    /**
     * 个人常用联系人删除
     *
     * @return
     */
    public String removeCommonContact() {
        return getContactDomain() + "icolleague-web/contacts/cancel";
    }

    /**
     * 获取在线信息
     *
     * @return
     */
    public String getOnlineContactList() {
        return getContactDomain() + "icolleague-web/syn/list";
    }

    /**
     * 更新用户信息
     *
     * @return
     */
    public String getUpdateUserInfoContact() {
        return getContactDomain() + "icolleague-web/user/updateUserInfo";
    }

    /**
     * 更新用户信息
     *
     * @return
     */
    public String getUpdateUserContact() {
        return getContactDomain() + "icolleague-web/user/update";
    }

    /**
     * 获取部门列表
     *
     * @return
     */
    public String getCompanyPersonList() {
        return getContactDomain() + "icolleague-web/org/list";
    }

    /**
     * 个人信息详情
     *
     * @return
     */
    public String getContactInfo() {
        return getContactDomain() + "icolleague-web/org/user";
    }



    /**
     * 获取常用联系人列表
     *
     * @return
     */
    public String getCommonListUrl() {
        return getContactDomain() + "icolleague-web/contacts/list-v2";
    }


    /**
     * 部门所有人员列表
     *
     * @return
     */
    public String getDeptListUrl() {
        return getContactDomain() + "icolleague-web/org/dept/list";
    }

    /**
     * 我的部门成员列表
     *
     * @return
     */
    public String getMyDeptPersonUrl() {
        return getContactDomain() + "icolleague-web/org/colleagues";
    }


    /**
     * 部门人员列表
     *
     * @return
     */
    public String getDeptPersonUrl() {
        return getContactDomain() + "icolleague-web/org/user/list";
    }

    /**
     * 搜索人员接口
     *
     * @return
     */
    public String getSearchContact() {
        return getContactDomain() + "icolleague-web/org/search";
    }

    /**
     * 获取群聊列表
     *
     * @return
     */
    public String getChatListInfoUrl() {
        return getContactDomain() + "icolleague-web/chat/list";
    }

    /**
     * 申请创建群聊
     *
     * @return
     */
    public String getApplyInChatUrl() {
        return getContactDomain() + "icolleague-web/chat/apply";
    }

    /**
     * 修改群聊信息
     *
     * @return
     */
    public String getModifyChatUrl() {
        return getContactDomain() + "icolleague-web/chat/modify";
    }

    /**
     * 群聊人员信息详情
     *
     * @return
     */
    public String getChatDetailUrl() {
        return getContactDomain() + "icolleague-web/chat/detail/v2";
    }

    /**
     * 群聊人员列表
     *
     * @return
     */
    public String getChatMembersUrl() {
        return getContactDomain() + "icolleague-web/chat/members";
    }

    /**
     * 群聊搜索申请
     *
     * @return
     */
    public String getChatSearchUrl() {
        return getContactDomain() + "icolleague-web/chat/apply/search/v2";
    }


    /**
     * 获取业务菜单列表接口
     *
     * @return
     */
    public String getBusinessMenuUrl() {
        return getContactDomain() + "service-account/app/samenu/index";
    }

    /**
     * 获取关注的公众号列表
     */
    public String getAttentionPublicUrl() {
        return getContactDomain() + "api/publicnumber/queryOrderedpn.do";
    }

    /**
     * 获取未关注的公众号列表
     */
    public String getUnAttentionPublicUrl() {
        return getContactDomain() + "service-account/profile/index";
    }

    /**
     * 获取公众号详情
     */
    public String getPublicAccountDetailUrl(String id) {
        // Public-account endpoints pass the id as a query parameter, not as a path segment.
        return getContactDomain() + "service-account/profile/detail?id=" + id;
    }

    /**
     * 订阅公众号
     */
    public String getOrderPublicAccountUrl(String id) {
        return getContactDomain() + "service-account/subscriber/subscribe?id=" + id;

    }

    /**
     * 取消关注公众号
     */
    public String getCancelPublicAccountUrl(String id) {
        return getContactDomain() + "service-account/subscriber/unsubscribe?id=" + id;

    }

    /**
     * 接收公众号消息
     */
    public String getAcceptMsgPublicAccountUrl(String id) {
        return getContactDomain() + "service-account/msg/accept?id=" + id;
    }

    /**
     * 屏蔽公众号消息
     */
    public String getRefuseMsgPublicAccountUrl(String id) {
        return getContactDomain() + "service-account/msg/refuse?id=" + id;

    }


    /**
     * 公众号消息历史
     */
    public String getPublicAccountHostoryUrl() {
        return getContactDomain() + "service-account/msg/page";

    }


    /**
     * 获取我的关注页面消息状态总集合
     */
    public String getMessageStatusDetail() {

        return getContactDomain() + "icolleague-web/message/status";

    }


    /**
     * 根据节日返回背景图片的url
     *
     * @return
     */
    public String getHolidayPicture() {
        return getOADomain() + "api/xapp/queryFestival.do";
    }

    /**
     * 获取模块广告列表
     *
     * @return
     */
    public String getloadingIndex() {
        return getOADomain() + "api/xapp/loadingIndex.do";
    }


    /**
     * 获取所有应用列表
     *
     * @return
     */
    public String getApplist() {
        // Only an exact "getAppList.do" in InitConfig selects the old path. A null or any other
        // value falls through to the v1 path, because TextUtils.equals treats null as unequal to a
        // non-null string.
        if (TextUtils.equals(InitConfig.getInstance().appListMethod, "getAppList.do")) {
            return getOADomain() + "api/xapp/getAppList.do";
        } else {
            return getOADomain() + "api/xapp/getAppList-v1.do";
        }
    }

    /**
     * 关注应用
     *
     * @return
     */
    public String getAttentionApp() {
        return getOADomain() + "api/xapp/attentionApp.do";
    }

    /**
     * 将设备id上传到关注应用的接口上
     *
     * @return
     */
    public String getRegistDeviceApp() {
        return getOADomain() + "api/xapp/registDeviceApp.do";
    }

    /**
     * 关注应用列表
     *
     * @return
     */
    public String getAttentionAppList() {
        return getOADomain() + "api/xapp/getAttentionList.do";
    }

    /**
     * 取消关注
     *
     * @return
     */
    public String getUnAttentionApp() {
        return getOADomain() + "api/xapp/cancelAttentionApp.do";
    }

    /**
     * 获取我的新闻列表
     *
     * @return
     */
    public String getNewsUrl() {
        return getOADomain() + "worktable/news/getPortalNews";
    }

    /**
     * 获取待办数量
     *
     * @return
     */
    public String getAppUnreadUrl() {
        return getOADomain() + "worktable/pendingCount";

    }

    /**
     * 上报轻应用接受消息日志到服务端
     *
     * @return
     */
    public String getReceiveLightAppMessage() {
        return getOADomain() + "api/xapp/receiveLightAppMessage.do";
    }

    /**
     * 上报拒绝轻应用消息日志到服务端
     *
     * @return
     */
    public String getRefuseLightAppMessage() {
        return getOADomain() + "api/xapp/refuseLightAppMessage.do";
    }

    /**
     * 更新菜单权限
     *
     * @param domainType
     * @return
     */
    public String getMenuPermissionUrl(String domainType) {
        // The domainType becomes the file name before ".do" under the menu path.
        return getOADomain() + "api/xapp/app/menu/" + domainType + ".do";
    }

    /**
     * 上报性能和网络日志到服务端
     *
     * @return
     */
    public String getPerformanceLog() {
        // Performance and action logs go to the contact domain, whereas feedback and log files go
        // to the upload domain.
        return getContactDomain() + "api/performanceLog/upload.do";
    }

    /**
     * 上报操作日志到服务端
     *
     * @return
     */
    public String getActionLog() {
        return getContactDomain() + "logger/app/user/log/upload";
    }


    /**
     * 意见反馈
     *
     * @return
     */
    public String getFeedBackUrl() {
        // Since upload and media domains share httpPort and host, this points at the same server
        // as the media endpoints.
        return getUploadDomain() + "api/feedback/upload.do";
    }

    /**
     * 上传日志文件
     *
     * @return
     */
    public String getUploadLogUrl() {
        return getUploadDomain() + "api/applog/upload.do";
    }

    /**
     * 上传已读消息
     *
     * @return
     */
    public String getReadMessage() {
        return getOADomain() + "api/xapp/readMessage.do";
    }

    /**
     * 待办列表
     *
     * @return
     */
    public String getTodoList() {
        return getContactDomain() + "icolleague-web/thirdparty/getTaskList.do";
    }

    /**
     * 清除app badge
     *
     * @return
     */
    public String getClearbadge() {
        return getOADomain() + "api/xapp/clearBadge.do";
    }

    /**
     * 检查更新
     *
     * @return
     */
    public String getUpdate() {
        // The update check and the emm_api device binding calls below are all built on the media
        // domain.
        return getMediaDomain() + "api/xapp/update.do";
    }

    /**
     * 绑定mpc2
     *
     * @return
     */
    public String getBindMpc2Url() {
        return getMediaDomain() + "emm_api/xapp/bindDeviceApp.do";
    }

    /**
     * 解绑mpc2
     *
     * @return
     */
    public String getUnBindMpc2Url() {
        return getMediaDomain() + "emm_api/xapp/unbindDeviceApp.do";
    }

    /**
     * 上报接受轻应用消息
     *
     * @return
     */
    public String getReceiveMpc2Url() {
        return getMediaDomain() + "emm_api/xapp/receiveLightAppMessage.do";
    }

    /**
     * 上报拒绝轻应用消息
     *
     * @return
     */
    public String getRefuseMpc2Url() {
        return getMediaDomain() + "emm_api/xapp/refuseLightAppMessage.do";
    }

    /**
     * 收藏接口
     *
     * @return
     */
    public String getAddCollectionUrl() {
        return getMediaDomain() + "icolleague-web/collections/add-v1";
    }
    /**
     * 删除收藏接口
     *
     * @return
     */
    public String getDeleteCollectionUrl() {
        return getMediaDomain() + "icolleague-web/collections/delete-v1";
    }

    /**
     * 获取收藏数据列表
     *
     * @return
     */
    public String getCollectionListUrl() {
        return getMediaDomain() + "icolleague-web/collections/list-v1";
    }

    /**
     * 获取智维易api地址
     *
     * @return
     */
    public String getXmasApiUrl() {
        return getMediaDomain() + "icolleague-web/thirdparty/xmasApi";
    }

    /**
     * 获取短信码数量
     *
     * @return
     */
    public String getSMSNumUrl() {
        return getMediaDomain() + "icolleague-web/sms";
    }


    /**
     * 重置密码接口
     *
     * @return
     */
    public String getResetPwdUrl() {
        return getMediaDomain() + "icolleague-web/password/reset";
    }


    /**
     * 修改密码接口
     *
     * @return
     */
    public String getResetPasswordUrl() {
        return getMediaDomain() + "icolleague-web/upUserInfo/upUserPwd";
    }


    /**
     * 获取iC用户的信息接口
     *
     * @return
     */
    public String getICUserInfoUrl() {
        return getMediaDomain() + "icolleague-web/user/me";
    }

    /**
     * 登录接口地址
     *
     * @return
     */
    public String getLoginUrl() {
        return getMediaDomain() + "icolleague-web/sso/login-v2";
    }

    /**
     * 登出接口地址
     *
     * @return
     */
    public String getLogoutUrl() {
        return getMediaDomain() + "icolleague-web/sso/logout-v2";
    }


    /**
     * 注册接口地址
     *
     * @return
     */
    public String getRegistUrl() {
        return getMediaDomain() + "icolleague-web/register";
    }

    // 使用list管理所有的activity
    public List<Activity> activitySet = new ArrayList<>();

    /**
     * 获取当前栈顶的activity
     *
     * @return
     */
    public Activity getTopActivity() {
        // Treats the last list element as the top of the stack. It returns null when the list is
        // empty.
        if (activitySet != null && activitySet.size() > 0) {
            return activitySet.get(activitySet.size() - 1);
        } else {
            return null;
        }
    }
   /**
    * Set to true by exit(). Nothing in this class resets it to false.
    */
   public static boolean exist;
    /**
     * Finishes every listed activity and then empties the list. finish() does not touch the list,
     * so the for-each loop is not disturbed by the later clear.
     */
    public void exit() {
        if (activitySet != null) {

            for (Activity activity : activitySet) {
                activity.finish();
            }
            // Clears the list through the singleton. This is the same list as activitySet whenever
            // exit() is called on the getInst() instance.
            getInst().activitySet.clear();

        }
        exist=true;
    }
    public static boolean alive;
    /**
     * 退出除给定的Activity以外的所有Activity
     *
     * @param ac
     */
    public void exitAllUnless(Activity ac) {
        // Walks the list from the end so that removing the current element does not shift the
        // positions still to be visited. Matching is by simple class name, so every activity of
        // the same class as ac is kept, not just ac itself.
        if (activitySet != null) {
            try {
                for (int i = activitySet.size() - 1; i > -1; i--) {
                    Activity activity = activitySet.get(i);

                    // A null ac throws inside the try. The exception is printed, and any
                    // activities removed before that point stay removed.
                    if (!TextUtils.equals(activity.getClass().getSimpleName(), ac.getClass().getSimpleName())) {
                        activitySet.remove(activity);
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * 退出除给定的name的Activity以外的所有Activity
     *
     * @param name
     */
    public void exitAllUnlessByName(String name) {
        // Works like exitAllUnless but compares against a given simple class name. A null name
        // matches no activity, so every entry is finished.
        if (activitySet != null) {
            try {
                for (int i = activitySet.size() - 1; i > -1; i--) {
                    Activity activity = activitySet.get(i);

                    if (!TextUtils.equals(activity.getClass().getSimpleName(), name)) {
                        activitySet.remove(activity);
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 退出给定name的Activity
     *
     * @param name
     */
    public void finishActivityByName(String name) {
        // Finishes and removes every entry whose simple class name equals name, not just the first
        // one found.
        if (activitySet != null) {
            try {
                for (int i = activitySet.size() - 1; i > -1; i--) {
                    Activity activity = activitySet.get(i);

                    if (TextUtils.equals(activity.getClass().getSimpleName(), name)) {
                        activitySet.remove(activity);
                        activity.finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过activity的名字中包含的关键字来销毁所有的相关的activity
     *
     * @param name
     */
    public void finishAllActivityByKeyWord(String name) {
        // Unlike the other finders, this matches a substring of the full component class name,
        // package included. For example, the keyword "Chat" matches both a ChatActivity and a
        // GroupChatDetailActivity. Null entries are skipped instead of failing the loop.
        if (activitySet != null) {
            try {
                for (int i = activitySet.size() - 1; i > -1; i--) {
                    Activity activity = activitySet.get(i);

                    if (activity != null) {
                        if (activity.getComponentName().getClassName().contains(name)) {
                            activitySet.remove(activity);
                            activity.finish();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过activity名字判断列表中是否包含未结束的该activity
     *
     * @param name
     * @return
     */
    public boolean hasActivityByName(String name) {
        // Activities already finishing are ignored, so a match counts only while it is still live.
        // The method returns false for an empty list, for no match, or if an exception is caught.
        boolean flag = false;
        if (activitySet != null) {
            try {
                for (int i = activitySet.size() - 1; i > -1; i--) {
                    Activity activity = activitySet.get(i);

                    if (!activity.isFinishing()) {
                        if (TextUtils.equals(activity.getClass().getSimpleName(), name)) {
                            flag = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Public flag starting as false. This class never reads or changes it.
     */
    public boolean isUncheckPin = false;



}
