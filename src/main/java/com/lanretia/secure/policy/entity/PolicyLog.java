package com.lanretia.secure.policy.entity;

/**
 * 策略违规日志
 */
public class PolicyLog {
    public PolicyLogType type;
    public String msg;
    public String action;
    public String appName;
    public long time;
}
