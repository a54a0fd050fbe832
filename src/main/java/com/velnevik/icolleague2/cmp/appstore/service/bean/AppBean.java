/*
 * Serializable per-app record that NetWorkProcesser fills from each list entry. appTypeName holds
 * the category name, and moduleId holds the decimal text of the numeric id, for example 7 becomes
 * "7".
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import com.velnevik.icolleague.downloadmanager.DownloadTask;

import java.io.Serializable;

public class AppBean implements Serializable {

    public String appCode;
    public int appType;
    public String appTypeName;
    public String icoUrl;
    public String installUrl;
    public String name;
    public String clientAppVersion;
    public String version;
    public String publishTime;
    public boolean isReceiveMsg;
    public String moduleCode;
    public String moduleIco;
    public String moduleName;
    public String moduleId;
    public long size;
    public String remark;
    public int isCont;
    public int isStick;
    public int status;
    public int installAmount;
    public String isDefaultAttion;
    public String latestMsgID;
    /**
     * The server's keyword array joined with semicolons, for example a, b, c become "a;b;c". It is
     * empty when the server sent no array.
     */
    public String gatewayKeywords;
    public boolean needUpdate;
    public DownloadTask downloadTask;

}
