package com.lanretia.appstore.entity;

import com.google.gson.Gson;

/**
 * 交给第三方应用的消息：toString 为 json {sendtime, title, content, param}
 */
public class EMMMessage {
    private long sendtime;
    private String title;
    private String content;
    private String param;

    public EMMMessage(long sendtime, String title, String content, String param) {
        this.sendtime = sendtime;
        this.title = title;
        this.content = content;
        this.param = param;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
