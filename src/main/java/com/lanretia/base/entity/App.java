/*
 * Holds one app record as a Serializable bean, with a plain getter and setter per field plus two
 * lists of gateway settings. Identity rests on appcode alone, since equals and hashCode read no
 * other field, so two records with the same appcode but a different version or download data count
 * as one in sets and as map keys. String fields start null unless given an initial value;
 * gatewaytype, ireinforcetype and readtooltype have one, and the int and boolean fields start at 0
 * and false. No setter validates or copies what it is given.
 */
package com.lanretia.base.entity;

import java.io.Serializable;
import java.util.List;

public class App implements Serializable {
    /**
     * An int rather than a String like filesize, score and installnum, so an unset record reports
     * 0 here instead of null.
     */
    private int downloadcount;
    private String downloadurl;
    private String filesize;
    private String publishtime;
    private String remark;

    private String appname;
    private String appcode;
    private String icourl;
    private String publishtype;
    private String appstatus;
    private String version;

    /**
     * Null until setDownloadStatus is called; toString prints it through its own toString, or as
     * null.
     */
    private AppDownloadStatus downloadStatus;

    private String filemd5;

    private String uidclassid;
    private String uidappid;
    private String uidreleaseid;

    /**
     * Both gateway lists start null; the setters keep the caller's list object and the getters
     * return that same object, so a change made through either side shows up in this record.
     */
    private List<WebGatewaySet> webgatewayset;
    private List<SocketGatewaySet> socketgatewayset;

    private String strssoisaid;          //isa id
    private String strappidentity;        //应用唯一标识
    private String strsignature;         //签名摘要
    private String iforceupdate;
    private String ifollow;

    private String score;
    private String installnum;
    private String classname;
    /**
     * 上传时间
     */
    private String uploadtime;
    /**
     * Being an int, an unset iorder reads 0, the same value as a record explicitly given 0.
     */
    private int iorder;                  //顺序号
    /**
     * Starts as an empty string, so getGatewaytype on a fresh record returns "" instead of null;
     * setGatewaytype(null) can still store null.
     */
    private String gatewaytype = "";           //选择哪种类型进行通信

    /**
     * 启动时是否使用缓存
     */
    private String ienablecache;

    private String ioffline;

    private String iappscreenshot;
    /*
     * 多久未开启则私有化应用消失
     */
    private String idletime;
    /*
     * 保留使用设置
     */
    private String usetime;
    /*
     * 是否强制修改PIN码
     */
    private String iforceCheckPIN;
    /**
     * 加固
     */
    private String ireinforcetype = "1";

    /**
     * 置顶应用
     */
    private String itop;

    /**
     * 常用应用
     */
    private String icommonly;

    /**
     * 是否需要上传日志文件
     */
    private String iuploadfile;

    /**
     * 密钥
     */
    private String strsecretkey;

    /***
     * 是否增量更新
     */
    private boolean increUpdate;
    /***
     * 增量包版本号
     */
    private String patchUpdateVersion;

    /***
     * 增量包下载地址
     */
    private String patchUpdateDownloadurl;

    /***
     * 增量包文件大小
     */
    private String patchUpdateFilesize;
    /**
     * 应用详情、文件助手
     */
    private String readtooltype = "0";

    public int getDownloadcount() {
        return downloadcount;
    }

    public void setDownloadcount(int downloadcount) {
        this.downloadcount = downloadcount;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppcode() {
        return appcode;
    }

    /**
     * Sets the only key that equals and hashCode use; changing it while the record sits in a
     * HashSet or is a HashMap key leaves it filed under the old hash, so later lookups for it
     * miss.
     */
    public void setAppcode(String appcode) {
        this.appcode = appcode;
    }

    public String getIcourl() {
        return icourl;
    }

    public void setIcourl(String icourl) {
        this.icourl = icourl;
    }

    public String getPublishtype() {
        return publishtype;
    }

    public void setPublishtype(String publishtype) {
        this.publishtype = publishtype;
    }

    public String getAppstatus() {
        return appstatus;
    }

    public void setAppstatus(String appstatus) {
        this.appstatus = appstatus;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Version takes no part in equals or hashCode, so a record keeps equalling every other record
     * with its appcode whatever version either holds.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public AppDownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(AppDownloadStatus downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getFilemd5() {
        return filemd5;
    }

    public void setFilemd5(String filemd5) {
        this.filemd5 = filemd5;
    }

    public String getUidclassid() {
        return uidclassid;
    }

    public void setUidclassid(String uidclassid) {
        this.uidclassid = uidclassid;
    }

    public String getUidappid() {
        return uidappid;
    }

    public void setUidappid(String uidappid) {
        this.uidappid = uidappid;
    }

    public String getUidreleaseid() {
        return uidreleaseid;
    }

    public void setUidreleaseid(String uidreleaseid) {
        this.uidreleaseid = uidreleaseid;
    }

    /**
     * Returns the stored list itself, or null if none was set, so callers need a null check before
     * iterating.
     */
    public List<WebGatewaySet> getWebgatewayset() {
        return webgatewayset;
    }

    /**
     * Keeps the reference without copying; passing null clears it.
     */
    public void setWebgatewayset(List<WebGatewaySet> webgatewayset) {
        this.webgatewayset = webgatewayset;
    }

    public List<SocketGatewaySet> getSocketgatewayset() {
        return socketgatewayset;
    }

    public void setSocketgatewayset(List<SocketGatewaySet> socketgatewayset) {
        this.socketgatewayset = socketgatewayset;
    }

    public String getStrssoisaid() {
        return strssoisaid;
    }

    public void setStrssoisaid(String strssoisaid) {
        this.strssoisaid = strssoisaid;
    }

    public String getStrappidentity() {
        return strappidentity;
    }

    public void setStrappidentity(String strappidentity) {
        this.strappidentity = strappidentity;
    }

    public String getStrsignature() {
        return strsignature;
    }

    public void setStrsignature(String strsignature) {
        this.strsignature = strsignature;
    }

    public String getIfollow() {
        return ifollow;
    }

    public void setIfollow(String ifollow) {
        this.ifollow = ifollow;
    }

    public String getIforceupdate() {
        return iforceupdate;
    }

    public void setIforceupdate(String iforceupdate) {
        this.iforceupdate = iforceupdate;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getInstallnum() {
        return installnum;
    }

    public void setInstallnum(String installnum) {
        this.installnum = installnum;
    }

    public String getClassname() {
        return classname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    public int getIorder() {
        return iorder;
    }

    public void setIorder(int iorder) {
        this.iorder = iorder;
    }

    public String getGatewaytype() {
        return gatewaytype;
    }

    public void setGatewaytype(String gatewaytype) {
        this.gatewaytype = gatewaytype;
    }

    public String getIenablecache() {
        return ienablecache;
    }

    public void setIenablecache(String ienablecache) {
        this.ienablecache = ienablecache;
    }

    public String getIoffline() {
        return ioffline;
    }

    public void setIoffline(String ioffline) {
        this.ioffline = ioffline;
    }

    /**
     * Returns "1" until a setter call replaces the field's initial value.
     */
    public String getIreinforcetype() {
        return ireinforcetype;
    }

    public void setIreinforcetype(String ireinforcetype) {
        this.ireinforcetype = ireinforcetype;
    }

    public String getIappscreenshot() {
        return iappscreenshot;
    }

    public void setIappscreenshot(String iappscreenshot) {
        this.iappscreenshot = iappscreenshot;
    }

    public String getIdletime() {
        return idletime;
    }

    public void setIdletime(String idletime) {
        this.idletime = idletime;
    }

    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }

    public String getItop() {
        return itop;
    }

    public void setItop(String itop) {
        this.itop = itop;
    }

    public String getIcommonly() {
        return icommonly;
    }

    public void setIcommonly(String icommonly) {
        this.icommonly = icommonly;
    }

    public String getIuploadfile() {
        return iuploadfile;
    }

    public void setIuploadfile(String iuploadfile) {
        this.iuploadfile = iuploadfile;
    }

    public String getStrsecretkey() {
        return strsecretkey;
    }

    public void setStrsecretkey(String strsecretkey) {
        this.strsecretkey = strsecretkey;
    }

    /**
     * Reads the boolean field, which is false on a new record; the accessor uses the get prefix
     * rather than is.
     */
    public boolean getIncreUpdate() {
        return increUpdate;
    }

    public void setIncreUpdate(boolean increUpdate) {
        this.increUpdate = increUpdate;
    }

    /**
     * The three patch fields are independent strings that nothing here ties to increUpdate, so
     * they can hold values while increUpdate is false and be null while it is true.
     */
    public String getPatchUpdateVersion() {
        return patchUpdateVersion;
    }

    public void setPatchUpdateVersion(String patchUpdateVersion) {
        this.patchUpdateVersion = patchUpdateVersion;
    }

    public String getPatchUpdateDownloadurl() {
        return patchUpdateDownloadurl;
    }

    public void setPatchUpdateDownloadurl(String patchUpdateDownloadurl) {
        this.patchUpdateDownloadurl = patchUpdateDownloadurl;
    }

    public String getPatchUpdateFilesize() {
        return patchUpdateFilesize;
    }

    public void setPatchUpdateFilesize(String patchUpdateFilesize) {
        this.patchUpdateFilesize = patchUpdateFilesize;
    }

    /**
     * Returns "0" until setReadtooltype replaces the field's initial value.
     */
    public String getReadtooltype() {
        return readtooltype;
    }

    public void setReadtooltype(String readtooltype) {
        this.readtooltype = readtooltype;
    }

    @Override
    public boolean equals(Object o) {
        // The identity shortcut returns before appcode is read, so even a record whose appcode is
        // null equals itself.
        if (this == o)
            return true;
        // A getClass comparison instead of instanceof, so a subclass instance never equals a plain
        // App even with the same appcode, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
            return false;
        App app = (App) o;
        // Calls equals on this.appcode, so it must be non-null here or a NullPointerException is
        // thrown; a null appcode on the other record only gives false. Example: records with
        // appcode "x" and versions "1" and "2" are equal.
        return appcode.equals(app.appcode);
    }

    @Override
    public int hashCode() {
        // Hashes only appcode to stay consistent with equals, and likewise needs it non-null.
        // Adding two records with appcode "x" to a HashSet keeps only the first; the second add
        // returns false and changes nothing.
        return appcode.hashCode();
    }

    public String getIforceCheckPIN() {
        return iforceCheckPIN;
    }

    /**
     * The parameter spelling differs, but the value lands in iforceCheckPIN, the field that
     * getIforceCheckPIN and toString read.
     */
    public void setIforceCheckPIN(String iForceCheckPIN) {
        this.iforceCheckPIN = iForceCheckPIN;
    }

    @Override
    public String toString() {
        // Builds a one-line dump by string concatenation. Each String field is wrapped in single
        // quotes, so a null one prints as 'null' and an empty one as ''. The ints, the boolean,
        // both lists and downloadStatus appear without quotes, and the lists and downloadStatus go
        // through their own toString or print as null.
        return "App{" +
                "downloadcount=" + downloadcount +
                ", downloadurl='" + downloadurl + '\'' +
                ", filesize='" + filesize + '\'' +
                ", publishtime='" + publishtime + '\'' +
                ", remark='" + remark + '\'' +
                ", appname='" + appname + '\'' +
                ", appcode='" + appcode + '\'' +
                ", icourl='" + icourl + '\'' +
                ", publishtype='" + publishtype + '\'' +
                ", appstatus='" + appstatus + '\'' +
                ", version='" + version + '\'' +
                ", downloadStatus=" + downloadStatus +
                ", filemd5='" + filemd5 + '\'' +
                ", uidclassid='" + uidclassid + '\'' +
                ", uidappid='" + uidappid + '\'' +
                ", uidreleaseid='" + uidreleaseid + '\'' +
                ", webgatewayset=" + webgatewayset +
                ", socketgatewayset=" + socketgatewayset +
                ", strssoisaid='" + strssoisaid + '\'' +
                ", strappidentity='" + strappidentity + '\'' +
                ", strsignature='" + strsignature + '\'' +
                ", iforceupdate='" + iforceupdate + '\'' +
                ", ifollow='" + ifollow + '\'' +
                ", score='" + score + '\'' +
                ", installnum='" + installnum + '\'' +
                ", classname='" + classname + '\'' +
                ", uploadtime='" + uploadtime + '\'' +
                ", iorder=" + iorder +
                ", gatewaytype='" + gatewaytype + '\'' +
                ", ienablecache='" + ienablecache + '\'' +
                ", ioffline='" + ioffline + '\'' +
                ", iappscreenshot='" + iappscreenshot + '\'' +
                ", idletime='" + idletime + '\'' +
                ", usetime='" + usetime + '\'' +
                ", ireinforcetype='" + ireinforcetype + '\'' +
                ", itop='" + itop + '\'' +
                ", icommonly='" + icommonly + '\'' +
                ", iuploadfile='" + iuploadfile + '\'' +
                ", strsecretkey='" + strsecretkey + '\'' +
                ", increUpdate=" + increUpdate +
                ", patchUpdateVersion='" + patchUpdateVersion + '\'' +
                ", patchUpdateDownloadurl='" + patchUpdateDownloadurl + '\'' +
                ", patchUpdateFilesize='" + patchUpdateFilesize + '\'' +
                ", patchUpdateVersion='" + patchUpdateVersion + '\'' +
                ", readtooltype='" + readtooltype + '\'' +
                ", iforceCheckPIN='" + iforceCheckPIN + '\'' +
                '}';
    }
}
