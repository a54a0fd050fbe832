package com.lanretia.base.entity;

/**
 * 私密空间安装结果（对应虚拟应用引擎的 InstallResult）。
 */
public class EMMInstallResult {

    public boolean isSuccess;
    public boolean isUpdate;
    public String packageName;
    public String error;

    public EMMInstallResult() {
    }

    public EMMInstallResult(boolean isSuccess, boolean isUpdate, String packageName, String error) {
        this.isSuccess = isSuccess;
        this.isUpdate = isUpdate;
        this.packageName = packageName;
        this.error = error;
    }
}
