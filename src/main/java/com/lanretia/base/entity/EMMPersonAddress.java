package com.lanretia.base.entity;

/**
 * 来电提醒通讯录条目：号码与提醒内容。
 */
public class EMMPersonAddress {

    public String number;

    public String msg;
}
