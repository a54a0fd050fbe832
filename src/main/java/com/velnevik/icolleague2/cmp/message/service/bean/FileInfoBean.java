package com.velnevik.icolleague2.cmp.message.service.bean;

import java.util.ArrayList;

/**
 * 本地文件列表项；图片分组的头项以 childs 持有该组图片
 */
public class FileInfoBean {
    public String fileName;
    public String filePath;
    public long fileSize;
    public String fileFormatSize;
    public long fileLastEditTime;
    public String fileLastFormatEditTime;
    public String groupTitle;
    public String fileExt;
    public boolean selected;
    public ArrayList<FileInfoBean> childs = new ArrayList<FileInfoBean>();
}
