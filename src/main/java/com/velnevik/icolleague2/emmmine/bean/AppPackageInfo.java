package com.velnevik.icolleague2.emmmine.bean;

import java.io.Serializable;

/**
 * 病毒扫描结果中的一个应用
 */
public class AppPackageInfo implements Serializable {

    /** 扫描结果类型 */
    public enum PackageType {
        /** 安全 */
        SAFE_TYPE,
        /** 有风险 */
        DANGER_TYPE
    }

    private String packageName;
    private PackageType packageType;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }
}
