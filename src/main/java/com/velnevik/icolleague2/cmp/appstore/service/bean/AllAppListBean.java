/*
 * Gson target for the app-list response: status fields, then categories that each hold a flat list
 * of app entries with module, version, install and display settings. NetWorkProcesser reads the
 * categories from only one of the two list fields below.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import java.util.List;

public class AllAppListBean{

    public String message;
    public String result;
    public String code;

    /**
     * Read when the configured list URL does not end in getAppList-v1.do.
     */
    public List<CategoryListEntity> categoryList;

    /**
     * Read instead of categoryList when the configured list URL ends in getAppList-v1.do.
     */
    public List<CategoryListEntity> data;

    public static class CategoryListEntity {
        public String name;
        public String remark;
        public String icoUrl;

        public List<OneLevelAppListEntity> oneLevelAppList;

        public static class OneLevelAppListEntity {
            public int moduleId;
            public String moduleCode;
            public String moduleName;
            public int status;
            public String isDefaultAttion;
            public int appType;
            public String appCode;
            public String appName;
            public String version;
            public String publishTime;
            public String clientAppVersion;
            public boolean isReceiveMsg;
            public String remark;
            public String installUrl;
            public String moduleIco;
            public String appIco;
            public long size;
            public int isCont;
            public int isStick;
            public int installAmount;
            public String[] gatewayKeywords;
            public String expandContent;     //实体类是json字符串
        }
    }
}
