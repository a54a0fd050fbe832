package com.lanretia.sandbox.util;

/**
 * 运行期内存数据：用户当前的应用锁密码（保存/验证后写入，清除后为 null）。
 */
public class EMMInternalData {

    public static String pin;
}
