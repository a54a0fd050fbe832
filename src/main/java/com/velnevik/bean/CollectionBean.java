package com.velnevik.bean;

import java.io.Serializable;

/**
 * One favourite of the user's collection list.
 */
public class CollectionBean implements Serializable {
    public String id;
    //text, image, audio, video, application, cloudFileShare, wcShare, url, expand
    public String type;
    //JSON string whose fields depend on type
    public String content;
    public String originatorId;
    public String originatorName;
    public String sourceName;
    public long createTime;
}
