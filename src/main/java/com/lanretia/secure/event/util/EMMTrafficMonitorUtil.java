package com.lanretia.secure.event.util;

import android.net.TrafficStats;

import java.text.DecimalFormat;

/**
 * 流量统计（开机以来的累计字节数）
 */
public class EMMTrafficMonitorUtil {

    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    public static long getMobileRxBytes() {
        long bytes = TrafficStats.getMobileRxBytes();
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    public static long getMobileTxBytes() {
        long bytes = TrafficStats.getMobileTxBytes();
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    public static long getTotalRxBytes() {
        long bytes = TrafficStats.getTotalRxBytes();
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    public static long getTotalTxBytes() {
        long bytes = TrafficStats.getTotalTxBytes();
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }

    /**
     * 字节数换算为整 MB（向下取整）
     */
    public static long getMB(long bytes) {
        return bytes / MB;
    }

    /**
     * 字节数格式化，如 1536 → "1.50KB"
     */
    public static String convertFileSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size >= GB) {
            return format.format((double) size / GB) + "GB";
        } else if (size >= MB) {
            return format.format((double) size / MB) + "MB";
        } else if (size >= KB) {
            return format.format((double) size / KB) + "KB";
        }
        return size + "B";
    }
}
