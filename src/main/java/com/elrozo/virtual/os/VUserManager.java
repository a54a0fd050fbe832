package com.elrozo.virtual.os;

/**
 * 虚拟空间的用户：只有主用户 0
 */
public class VUserManager {

    private static final VUserManager sInstance = new VUserManager();

    /** 主用户的名称 */
    private static final String OWNER_NAME = "Admin";

    public static VUserManager get() {
        return sInstance;
    }

    public String getUserName() {
        return OWNER_NAME;
    }
}
