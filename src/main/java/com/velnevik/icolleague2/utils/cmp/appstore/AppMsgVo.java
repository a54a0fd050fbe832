/*
 * Holds one app message and turns it into the address to open. buildTargetUrl takes the link from
 * the hidden JSON when present, and otherwise appends the detail route for detailId. The other
 * members are plain fields with getters and setters.
 */
package com.velnevik.icolleague2.utils.cmp.appstore;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * App消息实体类
 */
public class AppMsgVo implements Serializable {
    //应用code
    private String appCode;
    //应用名称
    private String appName;
    //模块code
    private String moduleCode;
    //模块名称
    private String moduleName;
    //主标题
    private String title;
    //体
    private String body;
    //消息id
    private String messageId;
    //角标
    private int badge;
    //是否已读
    private boolean isRead;
    //详情id
    private String detailId;
    //发送时间
    private long sendTime;
    //是否可见
    private boolean isVisible;
    //隐藏字段(JSON，含action和link)
    private String hidden;
    //信息类型
    private String msgType;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public void setModuleCode(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean read) {
        isRead = read;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean visible) {
        isVisible = visible;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    /**
     * With hidden empty and detailId "42", target "index.html" becomes "index.html#/detail/42".
     * With both empty, target comes back as given.
     */
    public String buildTargetUrl(String target) {
        if (TextUtils.isEmpty(hidden)) {
            if (!TextUtils.isEmpty(detailId)) {
                target = target + "#/detail/" + detailId;
            }
        } else {
            try {
                JSONObject object = new JSONObject(hidden);
                // An action of 1 appends link to target, so "index.html" plus "#/x" gives
                // "index.html#/x". Any other action, or no action key, makes link replace target
                // outright.
                if (object.has("action") && object.getInt("action") == 1) {
                    target = target + object.getString("link");
                } else {
                    target = object.getString("link");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return target;
    }
}
