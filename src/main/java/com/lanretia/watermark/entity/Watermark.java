package com.lanretia.watermark.entity;

/**
 * 水印设置（安全策略下发）：内容模板、颜色（"r,g,b"）、透明度（百分比）、字号、起点与间距等。
 */
public class Watermark {

    private int iLineSpacing;
    private int iColumnSpacing;
    private int iWatermarkTransparent;
    private int iFontSize;
    private String strContentPattern;
    private int iFontStyle;
    private int iHeight;
    private int iWidth;
    private int iShowMode;
    private int iXStart;
    private int iYStart;
    private String strColor;
    private String uidsecpolicyid;

    public int getiLineSpacing() {
        return iLineSpacing;
    }

    public void setiLineSpacing(int iLineSpacing) {
        this.iLineSpacing = iLineSpacing;
    }

    public int getiColumnSpacing() {
        return iColumnSpacing;
    }

    public void setiColumnSpacing(int iColumnSpacing) {
        this.iColumnSpacing = iColumnSpacing;
    }

    public int getiWatermarkTransparent() {
        return iWatermarkTransparent;
    }

    public void setiWatermarkTransparent(int iWatermarkTransparent) {
        this.iWatermarkTransparent = iWatermarkTransparent;
    }

    public int getiFontSize() {
        return iFontSize;
    }

    public void setiFontSize(int iFontSize) {
        this.iFontSize = iFontSize;
    }

    public String getStrContentPattern() {
        return strContentPattern;
    }

    public void setStrContentPattern(String strContentPattern) {
        this.strContentPattern = strContentPattern;
    }

    public int getiFontStyle() {
        return iFontStyle;
    }

    public void setiFontStyle(int iFontStyle) {
        this.iFontStyle = iFontStyle;
    }

    public int getiHeight() {
        return iHeight;
    }

    public void setiHeight(int iHeight) {
        this.iHeight = iHeight;
    }

    public int getiWidth() {
        return iWidth;
    }

    public void setiWidth(int iWidth) {
        this.iWidth = iWidth;
    }

    public int getiShowMode() {
        return iShowMode;
    }

    public void setiShowMode(int iShowMode) {
        this.iShowMode = iShowMode;
    }

    public int getiXStart() {
        return iXStart;
    }

    public void setiXStart(int iXStart) {
        this.iXStart = iXStart;
    }

    public int getiYStart() {
        return iYStart;
    }

    public void setiYStart(int iYStart) {
        this.iYStart = iYStart;
    }

    public String getStrColor() {
        return strColor;
    }

    public void setStrColor(String strColor) {
        this.strColor = strColor;
    }

    public String getUidsecpolicyid() {
        return uidsecpolicyid;
    }

    public void setUidsecpolicyid(String uidsecpolicyid) {
        this.uidsecpolicyid = uidsecpolicyid;
    }

}
