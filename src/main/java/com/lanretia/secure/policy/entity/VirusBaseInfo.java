package com.lanretia.secure.policy.entity;

/**
 * 病毒库记录：特征码、应用包名、类型（-1 未知，0 安全，1 病毒）
 */
public class VirusBaseInfo {
    private String strFeatureCode;
    private String strAppPackage;
    private int iVirusType = -1;

    public String getStrFeatureCode() {
        return strFeatureCode;
    }

    public void setStrFeatureCode(String strFeatureCode) {
        this.strFeatureCode = strFeatureCode;
    }

    public String getStrAppPackage() {
        return strAppPackage;
    }

    public void setStrAppPackage(String strAppPackage) {
        this.strAppPackage = strAppPackage;
    }

    public int getiVirusType() {
        return iVirusType;
    }

    public void setiVirusType(int iVirusType) {
        this.iVirusType = iVirusType;
    }
}
