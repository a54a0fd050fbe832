/*
 * Maps the numeric policy codes carried as strings to enum constants, and back through getValue.
 * Any code without a case label, including the empty string, resolves to Unknown. Because every
 * constant's value has a matching case, getPolicyType(x.getValue()) returns x for each constant,
 * Unknown included.
 */
package com.lanretia.secure.policy.entity;

public enum PolicyType {
    /**
     * 安全检测
     */
    SECURE_CHECK("903"),
    /**
     * 安全控制
     */
    SECURE_CONTROL("904"),
    /**
     * 桌面水印
     */
    WATERWARK("905"),
    /**
     * 允许访问性检测策略
     */
    ACCESS_CHECK("910"),
    /**
     * 围栏检测
     */
    FENCE_CHECK("906"),
    /**
     * 安全审计
     */
    SECURITY_AUDIT("907"),
    /**
     * 强制填写密码
     */
    FILL_PASSWORD("908"),
    /**
     * 蓝牙白名单
     */
    BLUETOOTH_SET_LIST("909"),


    /**
     * 二级屏幕密码策略
     */
    APP_SCREEN("911"),

    /**
     * 禁止应用程序共享
     */
    CONTROL_SHARE("912"),

    /**
     * 日志上传策略
     */
    EMMLOG_UPLOAD("913"),


    /**
     * 外部用户登录初始化
     */
    EXTERNAL_USER_INITALIZATION("914"),


    /**
     * 密码修改检测
     */
    PWD_CHANGE_CHECK("915"),
    /**
     * 允许app自启动的策略
     */
    AUTO_START_APP("918"),

    /**
     * 安全app删除、更新与卸载的策略
     */
    APP_SECURE_CONTROL("920"),

    /**
     * 未知
     */
    Unknown(""),;

    /**
     * Holds the code passed to the constructor, for example "910" for ACCESS_CHECK and "" for
     * Unknown.
     */
    private String mValue;

    /**
     * Matching is exact, so " 903" or "0903" returns Unknown. The case labels follow numeric order
     * rather than declaration order, which does not change the result.
     */
    public static PolicyType getPolicyType(String value) {
        // A switch on a null String throws NullPointerException, so callers must not pass null.
        switch (value) {
            case "903":
                return PolicyType.SECURE_CHECK;
            case "904":
                return PolicyType.SECURE_CONTROL;
            case "905":
                return PolicyType.WATERWARK;
            case "906":
                return PolicyType.FENCE_CHECK;
            case "907":
                return PolicyType.SECURITY_AUDIT;
            case "908":
                return PolicyType.FILL_PASSWORD;
            case "909":
                return PolicyType.BLUETOOTH_SET_LIST;
            case "910":
                return PolicyType.ACCESS_CHECK;
            case "911":
                return PolicyType.APP_SCREEN;
            case "912":
                return PolicyType.CONTROL_SHARE;

            case "913":
                return PolicyType.EMMLOG_UPLOAD;

            case "914":
                return PolicyType.EXTERNAL_USER_INITALIZATION;

            case "915":
                return PolicyType.PWD_CHANGE_CHECK;
            case "918":
                return PolicyType.AUTO_START_APP;
            case "920":
                return PolicyType.APP_SECURE_CONTROL;
            default:
                return PolicyType.Unknown;
        }
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Each constant stores its code once here, and nothing changes it afterwards.
     */
    PolicyType(String value) {
        mValue = value;
    }
}
