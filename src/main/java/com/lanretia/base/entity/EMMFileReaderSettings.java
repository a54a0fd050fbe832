package com.lanretia.base.entity;

import java.io.Serializable;

/**
 * 沙箱文件打开设置：打开方式、是否不经沙箱、水印文字与颜色。
 */
public class EMMFileReaderSettings implements Serializable {

    private EMMFileReaderType type;
    private boolean disableSandbox;
    private String watermarkText;
    private int watermarkColor;

    public EMMFileReaderType getType() {
        return type;
    }

    public void setType(EMMFileReaderType type) {
        this.type = type;
    }

    public boolean isDisableSandbox() {
        return disableSandbox;
    }

    public void setDisableSandbox(boolean disableSandbox) {
        this.disableSandbox = disableSandbox;
    }

    public String getWatermarkText() {
        return watermarkText;
    }

    public void setWatermarkText(String watermarkText) {
        this.watermarkText = watermarkText;
    }

    public int getWatermarkColor() {
        return watermarkColor;
    }

    public void setWatermarkColor(int watermarkColor) {
        this.watermarkColor = watermarkColor;
    }
}
