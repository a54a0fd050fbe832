package com.lanretia.secure.event.entity;

/**
 * 流量基准：记录时的累计流量(字节)、时间与是否已告警
 */
public class MobileEventFlow {
    private long flow;
    private long timestamp;
    private boolean alarm;

    public long getFlow() {
        return flow;
    }

    public void setFlow(long flow) {
        this.flow = flow;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setAlarm(boolean alarm) {
        this.alarm = alarm;
    }
}
