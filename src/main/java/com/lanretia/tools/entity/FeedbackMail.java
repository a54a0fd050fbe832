package com.lanretia.tools.entity;

/**
 * 意见反馈邮箱
 */
public class FeedbackMail {
    private String stremail;

    public String getStremail() {
        return stremail;
    }
}
