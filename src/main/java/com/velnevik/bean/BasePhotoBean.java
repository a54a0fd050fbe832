/*
 * Serializable photo or video item with its address, thumbnail, size in pixels and bytes, and
 * source message, chat and sender.
 */
package com.velnevik.bean;

import java.io.Serializable;

public class BasePhotoBean implements Serializable {
    public String url;
    public String thumUrl;
    public int width;
    public int height;
    public boolean isNetResource = false;
    public String messageId;
    public String userId;
    public String userName;
    public String chatId;
    public int type;
    public String attachId;
    public long fileSize;
    public boolean isVideo;
    public String name;
}
