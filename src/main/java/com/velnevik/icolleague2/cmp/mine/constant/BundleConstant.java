package com.velnevik.icolleague2.cmp.mine.constant;

/**
 * 常量类
 *
 */
public class BundleConstant {

    /**
     * 当前用户
     */
    public static final String USER_INFO = "USER_INFO";

    /**
     * OA ID
     */
    public static final String OA_APPID = "OA_APPID";

    /**
     * OA Name
     */
    public static final String OA_NAME = "OA_NAME";

    /**
     * OA URL
     */
    public static final String OA_URL = "OA_URL";

    /**
     * OA 来自
     */
    public static final String OA_FROM = "OA_FROM";

    /**
     * OA 来自Title
     */
    public static final String OA_FROM_TITLE = "OA_FROM_TITLE";

    /**
     * OA 是否强制显示title
     */
    public static final String OA_FORCE_SHOW_TITLE = "OA_FORCE_SHOW_TITLE";

    /**
     * OA 内容描述
     */
    public static final String OA_CONTENT_DES = "OA_CONTENT_DES";

    /**
     * OA 图片地址
     */
    public static final String OA_IMG_URL = "OA_IMG_URL";

    /**
     * OA 安装URL
     */
    public static final String OA_INSTALL_URL = "OA_INSTALL_URL";

}
