package com.lanretia.base.util;

import java.util.Map;

/**
 * SDK 初始化设置的入口：设置本身由 EMMCallbackController 保存；
 * 另暂存第三方应用跳转进来时带的数据（包名、Activity 名）。
 */
public class EMMInitSettingUtil {

    private static EMMInitSettingUtil mInstance;

    private Map<String, String> mThirdpartDatas;

    public static synchronized EMMInitSettingUtil getInstance() {
        if (mInstance == null) {
            mInstance = new EMMInitSettingUtil();
        }
        return mInstance;
    }

    private EMMInitSettingUtil() {
    }

    public EMMCallbackController getInitSettings() {
        return EMMCallbackController.getInstance();
    }

    public Map<String, String> getThirdpartDatas() {
        return mThirdpartDatas;
    }

    public void setThirdpartDatas(Map<String, String> thirdpartDatas) {
        mThirdpartDatas = thirdpartDatas;
    }
}
