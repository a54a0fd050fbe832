package com.velnevik.icolleague2.wcservice.bean;

import java.io.Serializable;

/**
 * Serializable, so any field added here must be serializable too; size is a long, unlike height
 * and width.
 */
public class AttachBean implements Serializable{

    /**
     * attachId : 0
     * type : pic
     * size : 123456
     * name : file
     * height : 123
     * width : 123
     * smallPicUrl : url
     * url : url
     */

    public String attachId;
    public String type;
    public long size;
    public String name;
    public int height;
    public int width;
    public String smallPicUrl;
    public String url;
    public boolean unCompressImage;
}
