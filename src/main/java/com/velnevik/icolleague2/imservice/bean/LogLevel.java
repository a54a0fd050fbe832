package com.velnevik.icolleague2.imservice.bean;

public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR
}
