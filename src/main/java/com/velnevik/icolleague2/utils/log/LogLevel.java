package com.velnevik.icolleague2.utils.log;

/**
 * 日志级别，name() 小写后作为日志文件名前缀
 */
public enum LogLevel {
    DEBUG, INFO, WARN, ERROR
}
