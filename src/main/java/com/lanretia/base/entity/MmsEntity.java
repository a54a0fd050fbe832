package com.lanretia.base.entity;

import java.io.Serializable;

/**
 * 一条短信（系统短信库的一行）。
 */
public class MmsEntity implements Serializable {

    public String id;
    public String threadId;
    public String address;
    /**
     * 联系人名称（查不到时为号码）
     */
    public String person;
    public String date;
    public String read;
    public String type;
    public String body;
    /**
     * 正在发送
     */
    public boolean isSending;
}
