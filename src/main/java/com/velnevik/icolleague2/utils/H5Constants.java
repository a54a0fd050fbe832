/*
 * Holds string constants: keys for the H5 template version, an ic pin flag, home-page data and two
 * refresh flags, plus a web cache value. Nothing in this class reads or writes them.
 */
package com.velnevik.icolleague2.utils;

public class H5Constants {

    /**
     * H5 模板的版本号
     */
    public static final String VERSION_NUM_H5 = "ic_h5_version_num";

    //未清除ICpin的字段
    public static final String UN_CLEAR_IC_PIN_NOT_CLEARE = "ic_pin_is_un_clear";

    /**
     * 首页数据和收藏功能的数据
     */
    public static final String APP_STORE_HOME_PAGE_DATA = "ic_home_page_data";

    /**
     * 应用商店首页是否需要刷新
     */
    public static final String EMM_APPSTORE_REFRESH = "emm_appstore_need_refresh";

    /**
     * 浏览器首页是否需要刷新
     */
    public static final String EMM_BROWSER_REFRESH = "emm_browser_need_refresh";

    /**
     * WEB 缓存策略
     */
    public static final String META_DATA_LOAD_CACHE = "LOAD_CACHE";
}
