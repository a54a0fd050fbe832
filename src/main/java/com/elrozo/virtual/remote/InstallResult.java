package com.elrozo.virtual.remote;

/**
 * 安装结果
 */
public class InstallResult {
    public boolean isSuccess;
    public boolean isUpdate;
    public String packageName;
    public String error;

    public InstallResult() {
    }

    public static InstallResult makeFailure(String packageName, String error) {
        InstallResult result = new InstallResult();
        result.packageName = packageName;
        result.error = error;
        return result;
    }
}
