package com.velnevik.icolleague2.utils.core;

/**
 * 资源任务的方向
 */
public enum ResourceTaskMethod {
    UPLOAD, DOWNLOAD
}
