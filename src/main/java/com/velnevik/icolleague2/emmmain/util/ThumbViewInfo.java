package com.velnevik.icolleague2.emmmain.util;

import android.graphics.Rect;

/**
 * 安全相册中一张缩略图的信息：容器路径、在列表中的序号、在屏幕上的位置（用于预览的缩放动画）
 */
public class ThumbViewInfo {

    private String url;
    private int index;
    private Rect bounds;

    public ThumbViewInfo(String url, int index) {
        this.url = url;
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }
}
