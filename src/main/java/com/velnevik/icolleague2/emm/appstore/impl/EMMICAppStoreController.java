package com.velnevik.icolleague2.emm.appstore.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.callback.AppStoreBaseCallback;
import com.lanretia.appstore.entity.AppType;
import com.lanretia.appstore.response.AppStoreListResponse;
import com.lanretia.appstore.response.EMMAppUnreadNumResponse;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.lanretia.base.util.PackageUtil;
import com.lanretia.browser.entity.EMMBrowserSettings;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.config.constant.Constants;
import com.lanretia.config.util.URLBuilder;
import com.lanretia.https.EMMHttpsUtil;
import com.lanretia.https.callback.ResponseCallback;
import com.lanretia.https.entity.EMMBaseResponse;
import com.lanretia.message.EMMMessageUtils;
import com.lanretia.message.callback.MessageBaseCallback;
import com.lanretia.message.entity.MessageCard;
import com.lanretia.message.response.MessageListResponse;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.watermark.EMMWatermarkDataUtil;
import com.lanretia.watermark.EMMWatermarkUtil;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.emm.appstore.util.EMMMessageDetailUtil;
import com.velnevik.icolleague2.emm.browser.activity.EMMBrowserActivity;
import com.velnevik.icolleague2.emm.browser.util.AppDataUtil;
import com.velnevik.icolleague2.emm.browser.util.EMMBrowserUtil;
import com.velnevik.icolleague2.emmmine.util.DeviceManagerUtil;
import com.velnevik.icolleague2.emmmine.util.EMMThirdpartAppUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.IEMMICAppStoreController;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.WebGatewayBean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMICAppStoreController implements IEMMICAppStoreController {

    private static volatile EMMICAppStoreController instance;

    private AsyncTask<String, Integer, Boolean> mRequestAppUnReadNumTask;
    private AsyncTask<String, Integer, Boolean> mSetMsgSortByTimeTask;

    public static synchronized EMMICAppStoreController getInstance() {
        if (instance == null) {
            instance = new EMMICAppStoreController();
        }

        return instance;
    }

    @Override
    public void openEMMBrowserActivity(Context context, String url, String appCode, String appName) {
        App app = AppStoreDataUtil.getAppByAppCode(context, appCode);
        if (app == null) {
            app = new App();
        }
        //若外购没有地址，应用商店中心地址url不为空，则将外购地址改为应用商店中心地址
        if (!TextUtils.isEmpty(url)) {
            app.setAppcode(appCode);
            app.setDownloadurl(url);
        }

        if (!TextUtils.isEmpty(appName)) {
            app.setAppname(appName);
        }

        EMMBrowserUtil.openPluginApp(context, app);
    }

    @Override
    public void openEMMBrowserActivity(Context context, String url, String appCode, String appName, String type) {
        App app = new App();
        if (TextUtils.isEmpty(url)) {    //外购应用，需要从本地获取
            app = AppStoreDataUtil.getAppByAppCode(context, appCode);
        } else {
            app.setAppcode(appCode);
            app.setDownloadurl(url);
        }
        if (!TextUtils.isEmpty(appName)) {
            app.setAppname(appName);
        }
        EMMBrowserUtil.openPluginApp(context, app, type);
    }

    @Override
    public void openEMMBrowserActivityForResult(Activity context, String url, String appCode, String appName, int requestCode) {
        App app = new App();
        app.setAppcode(appCode);
        app.setDownloadurl(url);
        app.setAppname(appName);
        EMMBrowserUtil.openPluginAppForResult(context, app, requestCode);
    }

    @Override
    public void openICAppBrowserActivity(Context context, String url, String appCode, String appName, List<WebGatewayBean> webGatewayBeans) {
        App app = new App();
        app.setAppcode(appCode);
        app.setDownloadurl(url);
        app.setAppname(appName);
        EMMBrowserSettings browserSettings = EMMBrowserUtil.getCustomEMMBrowserSettings(context, app, webGatewayBeans);
        browserSettings.setDisableSanbox(true);
        EMMBrowserActivity.launch(context, browserSettings, app);
    }

    @Override
    public void openICAppBrowserActivityForResult(Activity context, String url, String appCode, String appName, List<WebGatewayBean> webGatewayBeans, int requestCode) {
        App app = new App();
        app.setAppcode(appCode);
        app.setDownloadurl(url);
        app.setAppname(appName);
        EMMBrowserSettings browserSettings = EMMBrowserUtil.getCustomEMMBrowserSettings(context, app, webGatewayBeans);
        browserSettings.setDisableSanbox(true);
        EMMBrowserActivity.launch(context, browserSettings, app, requestCode);

    }

    @Override
    public void openApp(Context context, String appCode, Map<String, String> map) {
        App app = AppStoreDataUtil.getAppByAppCode(context, appCode);
        if (app != null) {
            String publishType = app.getPublishtype();
            //设备管理激活
            boolean isActivate = DeviceManagerUtil.checkDeviceManagerActivate(context);
            if (!isActivate) {
                return;
            }
            if (publishType.equals("1") || "7".equals(app.getPublishtype())) {
                if (publishType.equals("1")) {
                    EMMThirdpartAppUtil.openThirdpartApp(context, app, null);
                } else {
                    EMMThirdpartAppUtil.openIndependentApp(context, app);
                }
            } else {
                if (app.getPublishtype().equals("4")) {
                    EMMBrowserUtil.openPluginApp(context, app);
                } else if (app.getPublishtype().equals("6")) {
                    EMMThirdpartAppUtil.openExtendApp(context, app, map);
                } else {
                    EMMBrowserUtil.openLightApp(context, app);
                }
            }
        }
    }

    @Override
    public void openAppAndRedirectUrl(Context context, String appCode, String url, Map<String, String> map) {
        App app = AppStoreDataUtil.getAppByAppCode(context, appCode);
        if (app != null) {
            //将外部传入的url与app的地址拼接组合成新的地址
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(app.getDownloadurl())) {
                try {
                    url = URLEncoder.encode(url, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (app.getDownloadurl().lastIndexOf("?") > -1) {
                    app.setDownloadurl(app.getDownloadurl() + "&redirectUrl=" + url);
                } else {
                    app.setDownloadurl(app.getDownloadurl() + "?redirectUrl=" + url);
                }
            }
            //应用
            String publishType = app.getPublishtype();
            //设备管理激活
            boolean isActivate = DeviceManagerUtil.checkDeviceManagerActivate(context);
            if (isActivate == false) {
                return;
            }
            if (publishType.equals("1") || "7".equals(app.getPublishtype())) {
                if (publishType.equals("1")) {
                    EMMThirdpartAppUtil.openThirdpartApp(context, app, null);
                } else {
                    EMMThirdpartAppUtil.openIndependentApp(context, app);
                }
            } else {
                if (app.getPublishtype().equals("4")) {
                    EMMBrowserUtil.openPluginApp(context, app);
                } else if (app.getPublishtype().equals("6")) {
                    EMMThirdpartAppUtil.openExtendApp(context, app, map);
                } else {
                    EMMBrowserUtil.openLightApp(context, app);
                }
            }
        }
    }

    @Override
    public void openApp(Context context, String url, String appCode, String appName, String publishType) {
        //若应用为外部应用，则直接根据数据打开内置浏览器
        if (TextUtils.equals(publishType, "4")) {
            openEMMBrowserActivity(context, url, appCode, appName);
        } else {
            App app = AppStoreDataUtil.getAppByAppCode(context, appCode);

            if (app != null) {
                app.setDownloadurl(url);
                app.setAppname(appName);
            }
            //设备管理激活
            boolean isActivate = DeviceManagerUtil.checkDeviceManagerActivate(context);
            if (!isActivate) {
                return;
            }
            if (publishType.equals("1") || "7".equals(app.getPublishtype())) {
                if (publishType.equals("1")) {
                    EMMThirdpartAppUtil.openThirdpartApp(context, app, null);
                } else {
                    EMMThirdpartAppUtil.openIndependentApp(context, app);
                }
            } else {
                if (app.getPublishtype().equals("6")) {
                    EMMThirdpartAppUtil.openExtendApp(context, app, null);
                } else {
                    openEMMBrowserActivity(context, url, appCode, appName);
                }
            }
        }
    }

    @Override
    public void requestAppstoreList(final Context appContext) {
        final Context context = appContext.getApplicationContext();
        EMMAppStoreUtil.requestAppList(context.getApplicationContext(), new AppStoreBaseCallback<AppStoreListResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(AppStoreListResponse appStoreListResponse) {
                //若条目有数据
                List<AppType> appTypeList = appStoreListResponse.getApptype();
                StringBuilder sb = new StringBuilder();
                if (appTypeList != null && !appTypeList.isEmpty()) {
                    //区分三方应用的状态 安装和未安装
                    List<App> appList;
                    App app;
                    for (AppType appType : appTypeList) {
                        appList = appType.getApplist();
                        for (int i = 0; i < appList.size(); i++) {
                            app = appList.get(i);
                            sb.append(app.getAppcode());
                            sb.append(":");
                            sb.append(app.getVersion());
                            sb.append(" , ");
                            //拉取应用商店列表初始化三方应用数据
                            if (app.getPublishtype().equals("1")) {
                                //判断三方应用是否安装
                                boolean isAppInstallAndValid = PackageUtil.isInstalled(context, app.getAppcode());
                                if (app.getAppstatus().equals("3") || app.getAppstatus().equals("2")) {
                                    if (isAppInstallAndValid == false) {  //三方应用未安装
                                        Map<String, String> appToBeInstallMap = AppStoreDataUtil
                                                .getAppInstalledMap(context);
                                        String versionName = null;
                                        if (appToBeInstallMap != null
                                                && appToBeInstallMap
                                                .containsKey(app.getAppcode())) {
                                            versionName = appToBeInstallMap.get(app.getAppcode());
                                            appToBeInstallMap.remove(app.getAppcode());
                                            AppStoreDataUtil.saveAppInstalledMap(context, appToBeInstallMap);
                                        }
                                        if (TextUtils.isEmpty(versionName)) {
                                            versionName = app.getVersion();
                                        }
                                        EMMAppStoreUtil.requestUninstallApk(context, app.getAppcode(), versionName, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid());
                                        app.setAppstatus("4");
                                    }

                                } else if (app.getAppstatus().equals("4")) {
                                    if (isAppInstallAndValid) {
                                        String version = PackageUtil.getVersionName(context, app.getAppcode());
                                        //判断三方应用应该更新还是安装
                                        boolean isUpdate = PackageUtil.checkUpdate(context, version, app.getVersion());
                                        if (isUpdate) {
                                            app.setAppstatus("2");
                                        } else {
                                            app.setAppstatus("3");
                                        }
                                        //三方应用已安装将版本号存入本地，并调用安装接口上报
                                        Map<String, String> appInstalledMap = AppStoreDataUtil.getAppInstalledMap(context);
                                        if (appInstalledMap == null) {
                                            appInstalledMap = new HashMap<String, String>();
                                        }
                                        appInstalledMap.put(app.getAppcode(), version);
                                        AppStoreDataUtil.saveAppInstalledMap(context, appInstalledMap);
                                        EMMAppStoreUtil.requestInstallApk(context.getApplicationContext(),
                                                app.getAppcode(), version, app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(), "1");
                                    }
                                }
                                appList.set(i, app);
                            } else {
                                //如果是关注应用，如果新增，则更新成关注
                                if ("1".equals(app.getIfollow()) && !"1".equals(app.getAppstatus())) {
                                    EMMAppStoreUtil.requestAttentionApp(context, app.getAppcode()
                                            , app.getVersion(), app.getUidclassid(), app.getUidappid(), app.getUidreleaseid(), new AppStoreBaseCallback<EMMBaseResponse>() {
                                                @Override
                                                public void onStart() {
                                                }

                                                @Override
                                                public void onSuccess(EMMBaseResponse emmBaseResponse) {
                                                }

                                                @Override
                                                public void onFailure(int errorCode, String msg) {
                                                }

                                                @Override
                                                public void onError(String e) {
                                                }
                                            });
                                    app.setAppstatus("1");
                                    appList.set(i, app);
                                }
                            }
                        }
                    }
                    AppStoreDataUtil.saveAppStoreList(context.getApplicationContext(), appTypeList);
                    AppDataUtil.saveAppData(appTypeList);
                } else {
                    //如果从服务器拉取数据为空，则应用商店数据清空
                    List<AppType> locallist = new ArrayList<AppType>();
                    AppStoreDataUtil.saveAppStoreList(context, locallist);
                }
            }

            @Override
            public void onFailure(int status, String msgName) {
                //若服务器返回异常，此处不改变本地列表
            }

            @Override
            public void onError(String message) {
                //若服务器返回异常，此处不改变本地列表
            }

        });

    }

    @Override
    public boolean isAppstoreListLocalDataEmpty(Context context) {
        List<AppType> appList = AppStoreDataUtil.getAppStoreList(context);
        if (appList == null || appList.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public void updateICDB(final Context appContext) {
        Log.i("EMMICAppStoreController", "*************************");
        List<AppType> typeList = AppStoreDataUtil.getAppStoreList(appContext.getApplicationContext());
        if (typeList != null && !typeList.isEmpty()) {
            Log.i("EMMICAppStoreController", "updateICDB");
            //循环所有应用，将数据增加到基础数据库
            for (AppType type : typeList) {
                List<App> list = type.getApplist();
                if (list != null && !list.isEmpty()) {
                    for (App app : list) {
                        if ("1".equals(app.getPublishtype())) {
                            //若应用为三方应用且安装则启用应用，否则不进行启用应用操作
                            if (PackageUtil.isInstalled(appContext, app.getAppcode())) {
                                insertICDB(app);
                            }
                        } else {
                            //1 启用
                            if (app.getAppstatus().equals("1")) {
                                insertICDB(app);
                            }
                        }
                    }
                }
            }
        }
    }

    private void insertICDB(App app) {
        AppBean icApp = new AppBean();
        icApp.appTypeName = app.getAppname();
        icApp.appCode = app.getAppcode();
        icApp.appType = Integer.valueOf(app.getPublishtype());
        icApp.icoUrl = app.getIcourl();
        icApp.installUrl = app.getDownloadurl();
        icApp.name = app.getAppname();
        icApp.clientAppVersion = app.getVersion();
        icApp.version = app.getVersion();
        icApp.publishTime = app.getPublishtime();
        icApp.isReceiveMsg = true;
        ICAppStoreDbUtil.getInstance().addAppInfo(icApp);
    }

    @Override
    public void createWatermark(Activity activity) {
        EMMWatermarkUtil.getInstance().createWatermark(activity);
    }

    @Override
    public void createWatermark(Activity activity, View touch) {
        if (EMMWatermarkDataUtil.getInstance(activity).getWatermark() != null) {
            EMMWatermarkUtil.getInstance().createWatermark(activity, touch);
        } else {
            getSecpolicyContentByDevice(activity, touch);
        }
    }

    public void getSecpolicyContentByDevice(final Activity activity, final View touch) {
        String tokenId = EMMInternalUtil.getToken(activity);
        String loginName = EMMInternalUtil.getUsername(activity);
        String uidmobiledevid = EMMInternalUtil.getDeviceID(activity);
        if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(uidmobiledevid)) {
            Map<String, String> params = new HashMap<>();
            params.put("tokenid", tokenId);
            params.put("loginname", loginName);
            params.put("uidmobiledevid", uidmobiledevid);
            params.put("devicetype", Constants.EMMPhoneType.PHONE_TYPE);
            String url = URLBuilder.buildURL(activity) + "/emm-api/secpolicy/getSecpolicyContentByDevice.json";
            EMMHttpsUtil.post(activity, url, params, new ResponseCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String s) {
                    EMMPolicyUtil.getInstance(activity).createWatermark(activity, touch);
                }

                @Override
                public void onError(int i) {
                    Log.i(" getSecpolicy", "err:   " + i);
                }
            });
        }
    }

    @Override
    public void clearCache(Context context) {
        AttachmentDataUtil.clear(context);
    }

    @Override
    public long getCacheSize(Context context) {
        return 0;
    }

    @Override
    public void refreshAppStoreList() {
        try {
            String refreshAppStoreAction = com.velnevik.icolleague2.utils.Constants.getAppStoreRefreshAction(ICContext.getInstance().getAndroidContext());
            Intent intent = new Intent(refreshAppStoreAction);
            intent.putExtra("getAppNum", true);
            LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean processMessage(boolean isclear, String from, String msg, long time) {
        getUnreadMsgNum(ICContext.getInstance().getAndroidContext());
        Intent intent = new Intent();
        // 参数
        //msg 推送消息json
        intent.putExtra("content", msg);
        intent.putExtra("online", isclear);
        intent.setAction(com.velnevik.icolleague2.utils.Constants.getEMMMsgAction(ICContext.getInstance().getAndroidContext()));
        LocalBroadcastManager.getInstance(ICContext.getInstance().getAndroidContext()).sendBroadcast(intent);
        return true;
    }

    @Override
    public List<String> getSQLiteList(int type) {
        List<String> list = new ArrayList<>();
        if (type == 1) {
            /**
             * message_id 消息id,
             message_title 消息标题,
             message_content 消息内容,
             app_code 应用唯一标识,
             app_name 应用名称,
             module_code 应用功能唯一标识,
             module_name 应用功能名称,
             notice_count 已读/未读消息,
             is_visible 是否可见,
             is_read 是否已读,
             send_time 时间戳 最后一条消息时间,
             detail_id 此消息Id对应的详情Id,
             hidden 预留字段,
             message_type 消息展示样式
             */
            String table = "create table if not exists emm_messagetbl(message_id text primary key,message_title text,message_content text,app_code text,app_name text,module_code text,module_name text,notice_count int,is_visible int,is_read int,send_time long,detail_id text,hidden text,message_type text)";
            list.add(table);
        } else if (type == 2) {
            list.add("DROP TABLE IF EXISTS emm_messagetbl");
        }
        return list;
    }

    @Override
    public boolean openPushMessage(Context context, String msg) {
        return EMMMessageDetailUtil.gotoDetailFromPush(context, msg);
    }

    /**
     * 获取应用商店未读消息数
     */
    @Override
    public void getUnreadMsgNum(final Context context) {
        //请求应用商店未读消息数
        if (mRequestAppUnReadNumTask != null) {
            mRequestAppUnReadNumTask.cancel(true);
        }
        mRequestAppUnReadNumTask = EMMAppStoreUtil.getUnreadMsgNum(context, new AppStoreBaseCallback<EMMAppUnreadNumResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final EMMAppUnreadNumResponse appUnreadNumResponse) {
                mRequestAppUnReadNumTask = null;
                if (appUnreadNumResponse != null) {
                    try {
                        int unreadTotal = Integer.parseInt(appUnreadNumResponse.total);
                        if (ICContext.getInstance().getMessageController() != null) {
                            ICContext.getInstance().getMessageController().updateChatRoomByContent("emm_message",
                                    "", "", 0L, unreadTotal);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mRequestAppUnReadNumTask = null;
            }

            @Override
            public void onError(String e) {
                mRequestAppUnReadNumTask = null;
            }
        }, "");

        //对消息列表进行排序，按时间排序
        if (mSetMsgSortByTimeTask != null) {
            mSetMsgSortByTimeTask.cancel(true);
        }
        mSetMsgSortByTimeTask = EMMMessageUtils.setMsgSortByTime(context, String.valueOf(1), String.valueOf(1), "", new MessageBaseCallback<MessageListResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MessageListResponse messageListResponse) {
                mSetMsgSortByTimeTask = null;
                try {
                    if (ICContext.getInstance().getMessageController() != null && messageListResponse != null) {
                        if (messageListResponse.status == 2000) {
                            if (messageListResponse.getMsgcard() != null && messageListResponse.getMsgcard().size() > 0) {
                                MessageCard item = messageListResponse.getMsgcard().get(0);
                                //消息列表第一条消息的id
                                String messageId = item.getMsgid();
                                //消息列表第一条消息的消息内容
                                String messageContent;
                                //根据imsgformat=2|3，显示图文类型文案
                                String imsgformat = item.getImsgformat();
                                if ("2".equals(imsgformat)) {    //2：图文
                                    messageContent = context.getResources().getString(R.string.emm_mdm_have_new_rich_text);
                                } else if ("3".equals(imsgformat)) {    //3：超链接
                                    messageContent = context.getResources().getString(R.string.emm_mdm_have_new_hyperlink_text);
                                } else {    //1：普通文字
                                    messageContent = item.getContent() + "";
                                }
                                //消息列表第一条消息的发送时间
                                long sendTime = DateUtil.getStringToTime(item.getSendtime());
                                ICContext.getInstance().getMessageController().updateChatRoomByContent("emm_message",
                                        messageId, messageContent, sendTime, 0);
                            } else {
                                ICContext.getInstance().getMessageController().updateChatRoomByContent("emm_message",
                                        "", "", 0L, -1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                mSetMsgSortByTimeTask = null;
            }

            @Override
            public void onError(String e) {
                mSetMsgSortByTimeTask = null;
            }
        });
    }

    @Override
    public void setAllMsgRead(final Context context) {
        //全部设为已读
        EMMMessageUtils.setMsgReaded(context, 1, "", new MessageBaseCallback<MessageListResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MessageListResponse messageListResponse) {

            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }

            @Override
            public void onError(String message) {

            }
        });
    }
}
