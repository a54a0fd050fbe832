package com.lanretia.mdm;

/**
 * 设备在 EMM 服务端的状态
 */
public enum DeviceState {
    /** 未知（未注册或需重新登录） */
    Unknown("-1"),
    /** 正常 */
    Normal("0"),
    /** 待审核 */
    Pending("1"),
    /** 预录入 */
    PreEntry("2"),
    /** 拒绝 */
    Refused("3"),
    /** 锁定 */
    Lock("4"),
    /** 黑名单 */
    Blacklist("5"),
    /** 待审核（ROOT 设备） */
    PendingForRoot("6");

    private final String value;

    DeviceState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * 由保存的值得到状态，未知值为 Unknown
     */
    public static DeviceState getDeviceState(String value) {
        for (DeviceState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return Unknown;
    }
}
