package com.lanretia.appstore.entity;

/**
 * 应用详情截图
 */
public class EMMAppDetailPic {
    public String strdetailimg;
}
