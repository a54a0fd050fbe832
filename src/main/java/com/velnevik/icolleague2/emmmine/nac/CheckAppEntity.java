package com.velnevik.icolleague2.emmmine.nac;

/**
 * 接入检查中已安装的应用：名称、包名、是否安装在虚拟空间中
 */
public class CheckAppEntity {

    private String appName;
    private String packageName;
    private boolean va;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isVa() {
        return va;
    }

    public void setVa(boolean va) {
        this.va = va;
    }
}
