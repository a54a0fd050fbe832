package com.velnevik.icolleague2.imservice.core;

/**
 * 发送队列类型：FIRST 优先发送，NORMAL 普通
 */
public enum QueueType {
    FIRST,
    NORMAL
}
