/*
 * Holds app-wide initialisation settings in one lazily created, shared instance whose public
 * fields other code fills and reads directly. Most list fields start empty, but contactList,
 * mChooseContactList and appStoreBrowsersItems start null until assigned. clear() empties only
 * three lists, and ConfigServerUtil.buildConfig calls it before each parse.
 */
package com.velnevik.icolleague2.utils.initdata;

import java.util.ArrayList;
import java.util.List;

/**
 * ICOLLEAGUE INIT DATA DTO
 */
public class InitConfig {
    private static InitConfig instance;

    public String companyId;
    public String companyName;
    public boolean launchNumOpen;
    public String version;

    public String browserLoadHintText;
    public String browserNavHidden;
    public List<MenuItemNav> modelValue = new ArrayList<MenuItemNav>();
    public List<TopItem> topList = new ArrayList<TopItem>();
    public List<TopItem> appStoreTopList = new ArrayList<TopItem>();
    public DisplayBoard displayBoard = new DisplayBoard();
    public DisplayBoard wcDisplayBoard = new DisplayBoard();
    public List<MineMenuGroup> mineList = new ArrayList<MineMenuGroup>();
    public List<MineMenuGroup> systemSettingList = new ArrayList<MineMenuGroup>();
    public String topDataUrl;
    public String topDataSource;
    public List<FooterButton> footerButtonList = new ArrayList<FooterButton>();
    public List<MenuItemNav> contactList;
    public List<MenuItemNav> mChooseContactList;
    public List<PinItem> pinList = new ArrayList<PinItem>();

    /**
     * app store 的模块配置
     */
    public String appListMethod;
    public String appStoreBrowserNavHidden;
    public boolean appStoreBrowserForbidZoomControls;
    public String appColudDiskKey;
    public String appStoreApiUrl;

    public String defaultAppMessage;
    public String appMessageTopBg;
    public String appTunnelHost;
    public String appTunnelPort;

    /**
     * Defaults to 2 * 1000 = 2000 unless overwritten.
     */
    public long launchTime = 2 * 1000L;
    public List<AppStoreBrowserItem> appStoreBrowsersItems;
    public boolean browserForbidZoomControls;

    public boolean unScreenShots;
    public boolean browserUnClearSession;
    //水印
    public boolean watermarkOn;
    public String watermarkBgColor;
    public String watermarkTextColor;

    public String xmasBizPara;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized InitConfig getInstance() {
        if (null == instance) {
            instance = new InitConfig();
        }
        return instance;
    }

    /**
     * Other lists, such as appStoreTopList, mineList and footerButtonList, keep their contents,
     * and so does every scalar field.
     */
    public void clear() {
        modelValue.clear();
        topList.clear();
        systemSettingList.clear();
    }
}
