package com.velnevik.icolleague2.push.bean;

import com.velnevik.icolleague2.push.JQPushObserver;

/**
 * 推送初始化选项
 */
public class JQOptionConfig {
    public JQPushObserver jqPushObserver;
}
