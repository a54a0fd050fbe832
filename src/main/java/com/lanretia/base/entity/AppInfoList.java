package com.lanretia.base.entity;

import java.util.List;

/**
 * 应用商店中的应用名称列表（包名 → 名称），用于按包名显示应用名。
 */
public class AppInfoList {

    private List<AppInfo> list;

    public AppInfoList(List<AppInfo> list) {
        this.list = list;
    }

    public List<AppInfo> getList() {
        return list;
    }

    public static class AppInfo {

        private String appname;
        private String appcode;
        /** 加固类型（ireinforcetype）："1" 为加固（虚拟空间）应用。 */
        private String type;

        public AppInfo(String appname, String appcode, String ireinforcetype) {
            this.appname = appname;
            this.appcode = appcode;
            this.type = ireinforcetype;
        }

        public String getAppname() {
            return appname;
        }

        public String getAppcode() {
            return appcode;
        }

        public String getType() {
            return type;
        }
    }
}
