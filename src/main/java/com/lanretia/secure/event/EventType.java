package com.lanretia.secure.event;

/**
 * 安全事件类型（MobileEventEntity.ieventtype）
 */
public enum EventType {
    /** root/越狱 */
    ROOT("551"),
    /** 安装了黑名单应用 */
    BLACK_LIST("554"),
    /** 未安装指定应用 */
    WHITE_LIST("555"),
    /** 流量异常 */
    NETWORK_FLOW("557"),
    /** 硬件变更（SIM 卡、存储卡） */
    HARDWARE_CHANAGE("558");

    private final String value;

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 由 ieventtype 得到类型，未知时为 null
     */
    public static EventType getEventType(String value) {
        for (EventType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
