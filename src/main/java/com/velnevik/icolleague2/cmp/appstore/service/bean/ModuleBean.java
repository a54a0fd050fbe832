/*
 * Module row that NetWorkProcesser builds alongside each AppBean. id, isReceiveMsg, status,
 * isStick and isCont hold the text form of the server's numbers and booleans, such as "1" or
 * "true".
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

public class ModuleBean {

    public String appCode;
    public String id;
    public String code;
    public String name;
    public String version;
    public String isReceiveMsg;
    public String ico;
    public String remark;
    public String installUrl;
    public String status;
    public String isStick;
    public String isCont;
    public long size;
    public String appTypeName;
    public int appType;
    public String isDefaultAttion;
    public String gatewayKeywords;
}
