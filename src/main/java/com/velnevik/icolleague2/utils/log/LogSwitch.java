package com.velnevik.icolleague2.utils.log;

/**
 * 日志开关：OPEN 时写入 logcat 和日志文件
 */
public enum LogSwitch {
    OPEN, CLOSE
}
