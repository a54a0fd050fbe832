/*
 * Public string fields describing one carousel banner, its text and images, link target and
 * attachment id.
 */
package com.velnevik.bean;

public class BannerBean {
    public String textColor;
    public String summary;
    //轮播图地址
    public String imgUrl;
    public String imgHUrl;
    //	资讯跳转地址
    public String targetUrl;
    public String attachId;
}
