/*
 * Mutable settings bean for the push module: identity and server fields, notification appearance,
 * observer callbacks and flags such as HTTPS certificate checking. Most fields are plain get/set
 * pairs held only in memory. The receive-notification, sound and vibration switches are not stored
 * here; they are read and written through the JQIMCacheUtil singleton, and the receive switch is
 * also passed to the HMS and MiPush SDKs. Other classes read the instance through
 * JQPushSettingUtil; for example, the HTTPS factory reads isSSLVerify and the notification
 * activity reads launchLayoutID.
 */
package com.velnevik.icolleague2.push.bean;

import android.content.Context;

import com.huawei.android.hms.agent.HMSAgent;
import com.velnevik.icolleague2.imservice.bean.JQIMObserverType;
import com.velnevik.icolleague2.imservice.util.JQIMCacheUtil;
import com.velnevik.icolleague2.push.JQMsgServiceControl;
import com.velnevik.icolleague2.push.JQNoticeMsgObserver;
import com.velnevik.icolleague2.push.JQPushObserver;
import com.velnevik.icolleague2.push.JQPushThirtMsgObserver;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 推送相关配置实体类
 */
public class JQPushOptionConfig {
    //用户透传id,登陆的时候传 用户id即可
    private String openId;
    /**
     * 是否使用im连接
     */
    private boolean connectIM;
    /**
     * 是否对https证书做校验
     */
    private boolean isSSLVerify;
    /**
     * 用于获取各种参数的httpurl地址
     */
    private String httpAddress;
    /**
     * 消息type
     */
    private JQIMObserverType msgType;
    /**
     * 是否显示通知栏
     */
    private boolean showNoticeUsing;
    /**
     * 通知栏右侧图标
     */
    private int noticeIconId;
    /**
     * 通知栏声音文件(不要加后缀)
     */
    private int noticeSoundRawId;
    /**
     * 消息接收观察都
     */
    private JQPushObserver mJQPushObserver;
    /**
     * 华为和小米消息监听
     */
    private JQNoticeMsgObserver jqNoticeMsgObserver;
    /**
     * Third observer slot. This class only stores and returns it and never calls it.
     */
    private JQPushThirtMsgObserver jqPushThirtMsgObserver;

    /**
     * 消息服务保活接口
     */
    private JQMsgServiceControl jqMsgServiceControl;

    /**
     * 访问码
     */
    private String secretCode;

    /**
     * 设备id
     */
    private String deviceId;
    /**
     * 设备类型 android ios
     */
    private String deviceType;

    /**
     * 服务器Ip
     */
    private String serverHost;

    /**
     * 服务器端口
     */
    private String serverPort;

    /**
     * 布局id
     */
    private String launchLayoutID;

    /**
     * Device id and type are held as given; nothing here validates them.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * The port is kept as a String rather than an int, so callers receive it unparsed.
     */
    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public String getServerPort() {
        return serverPort;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    /**
     * A layout resource name rather than an R id, resolved at run time by getIdentifier in the
     * notification activity. Null or empty means no launch layout is shown.
     */
    public String getLaunchLayoutID() {
        return launchLayoutID;
    }

    public void setLaunchLayoutID(String launchLayoutID) {
        this.launchLayoutID = launchLayoutID;
    }

    /**
     * Defaults to false until set.
     */
    public boolean isConnectIM() {
        return connectIM;
    }

    public void setConnectIM(boolean connectIM) {
        this.connectIM = connectIM;
    }

    /**
     * HttpsConnectioFactory reads this when the factory is created and again for every connection.
     * It builds its fallback socket factory only in its constructor. If the flag changes from true
     * to false after the factory exists, connections therefore use the platform defaults.
     */
    public boolean isSSLVerify() {
        return isSSLVerify;
    }

    public void setSSLVerify(boolean SSLVerify) {
        isSSLVerify = SSLVerify;
    }

    public String getHttpAddress() {
        return httpAddress;
    }

    public void setHttpAddress(String httpAddress) {
        this.httpAddress = httpAddress;
    }

    public JQIMObserverType getMsgType() {
        return msgType;
    }

    public void setMsgType(JQIMObserverType msgType) {
        this.msgType = msgType;
    }

    public boolean isShowNoticeUsing() {
        return showNoticeUsing;
    }

    public void setShowNoticeUsing(boolean showNoticeUsing) {
        this.showNoticeUsing = showNoticeUsing;
    }

    /**
     * Icon and sound are int resource ids; 0 is the default when they are never set.
     */
    public int getNoticeIconId() {
        return noticeIconId;
    }

    public void setNoticeIconId(int noticeIconId) {
        this.noticeIconId = noticeIconId;
    }

    public int getNoticeSoundRawId() {
        return noticeSoundRawId;
    }

    public void setNoticeSoundRawId(int noticeSoundRawId) {
        this.noticeSoundRawId = noticeSoundRawId;
    }

    /**
     * 设置是否开启消息接收
     *
     * @param context
     * @param enable
     */
    public void setEnableReceiveNotifyMsg(Context context, boolean enable) {
        // The local cache is written first and the two push SDKs are told afterwards. If an SDK
        // call throws, the cached value has already changed. The null handler means the HMS result
        // is not observed here.
        JQIMCacheUtil.getInstance().setEnableReceiveNotifyMsg(context, enable);
        HMSAgent.Push.enableReceiveNotifyMsg(enable, null);
        // MiPush has separate enable and disable calls, so the boolean is branched on here instead
        // of being passed through.
        if (enable) {
            MiPushClient.enablePush(context);
        } else {
            MiPushClient.disablePush(context);
        }
    }

    public boolean getEnableReceiveNotifyMsg(Context context) {

        // Returns the cached value; neither push SDK is queried.
        return JQIMCacheUtil.getInstance().getEnableReceiveNotifyMsg(context);
    }


    /**
     * 设置是否开启声音
     *
     * @param context
     * @param enable
     */
    public void setSound(Context context, boolean enable) {
        // Sound and vibration live only in the cache. No SDK is notified, so only code that reads
        // these cache values is affected.
        JQIMCacheUtil.getInstance().setSound(context, enable);
    }

    public boolean getSound(Context context) {

        return JQIMCacheUtil.getInstance().getSound(context);
    }


    /**
     * 设置是否开启震动
     *
     * @param context
     * @param enable
     */
    public void setVibration(Context context, boolean enable) {

        JQIMCacheUtil.getInstance().setVibration(context, enable);
    }

    public boolean getVibration(Context context) {

        return JQIMCacheUtil.getInstance().getVibration(context);
    }

    /**
     * Observer accessors only hold references; replacing an observer does not notify the previous
     * one.
     */
    public JQPushObserver getmJQPushObserver() {
        return mJQPushObserver;
    }

    public void setmJQPushObserver(JQPushObserver mJQPushObserver) {
        this.mJQPushObserver = mJQPushObserver;
    }

    public JQNoticeMsgObserver getJqNoticeMsgObserver() {
        return jqNoticeMsgObserver;
    }

    public void setJqNoticeMsgObserver(JQNoticeMsgObserver jqNoticeMsgObserver) {
        this.jqNoticeMsgObserver = jqNoticeMsgObserver;
    }

    public JQPushThirtMsgObserver getJqPushThirtMsgObserver() {
        return jqPushThirtMsgObserver;
    }

    public void setJqPushThirtMsgObserver(JQPushThirtMsgObserver jqPushThirtMsgObserver) {
        this.jqPushThirtMsgObserver = jqPushThirtMsgObserver;
    }

    /**
     * Holds the JQMsgServiceControl callback; this class never invokes it itself.
     */
    public JQMsgServiceControl getJqMsgServiceControl() {
        return jqMsgServiceControl;
    }

    public void setJqMsgServiceControl(JQMsgServiceControl jqMsgServiceControl) {
        this.jqMsgServiceControl = jqMsgServiceControl;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSecretCode() {
        return secretCode;
    }

    public void setSecretCode(String secretCode) {
        this.secretCode = secretCode;
    }
}
