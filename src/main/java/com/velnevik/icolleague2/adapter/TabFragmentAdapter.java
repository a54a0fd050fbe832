/*
 * Builds the tab fragments of a navigator from a list of menu items held by a shared configuration
 * singleton, parsing the XML configuration first if that list is null or empty. For each position,
 * the item's id and its optional version string pick a fully qualified fragment class name. That
 * class is loaded by reflection and given an arguments bundle filled from the same item's fields.
 * The navigator reads getCount and getTag, and the lookup methods turn an id or the defaultShow
 * flag back into a position.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.view.FragmentNavigatorAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabFragmentAdapter implements FragmentNavigatorAdapter {

    /**
     * Starts as an empty list but is replaced in the constructor by whatever list the singleton
     * holds, which can be null; getTag, getCount and the lookup methods check for null before
     * using it.
     */
    public List<MenuItemNav> modelMap = new ArrayList<>();
    /**
     * Used only to read the boolean manifest meta-data "EMM_OPEN" when an id or version has no
     * fixed mapping.
     */
    private Context mContext;

    public TabFragmentAdapter(Context context) {
        this.mContext = context;
        modelMap = InitConfig.getInstance().modelValue;
        // After parsing, the list is read from the singleton again, because parseXml returns
        // nothing and its result is taken from modelValue.
        if (modelMap == null || modelMap.size() == 0) {
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            parseXmlFile.parseXml(context);
            modelMap = InitConfig.getInstance().modelValue;
        }
    }

    @Override
    public Fragment onCreateFragment(int position) {
        // Every branch of the switch below assigns a class name, since the outer default also sets
        // one, so the empty value never reaches createFragment.
        String clasz = "";
        String version = "";
        // A null or empty version becomes "", so the string switches below never switch on null,
        // which would throw NullPointerException.
        if (!TextUtils.isEmpty(modelMap.get(position).version)) {
            version = modelMap.get(position).version;
        }
        // The item's id must be non-null, because a switch on a null string throws
        // NullPointerException.
        switch (modelMap.get(position).id) {
            case "test":
                clasz = "com.velnevik.icolleague2.fragment.FragmentTest";
                break;
            case "custom_icolleague2":
                clasz = "com.velnevik.icolleague2.custom.fragment.CustomMainFragment";
                break;
            case "workingcircle_icolleague2":
                clasz = "com.velnevik.icolleague2.wc.fragment.WCMainFragment";
                break;
            case "browser_icolleague2":
                // For example, version "browser_ic" gives ICBrowserMainFragment directly, while an
                // empty or unknown version falls to default, where EMM_OPEN true gives the EMM
                // browser and false or absent gives the IC browser.
                switch (version) {
                    case "browser_emm_ic":
                        clasz = "com.velnevik.icolleague2.emm.browser.fragment.EMMBrowserMainFragment";
                        break;
                    case "browser_ic":
                        clasz = "com.velnevik.icolleague2.browserplugin.fragment.ICBrowserMainFragment";
                        break;
                    default:
                        boolean arrt = AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN");
                        if (!arrt) {
                            clasz = "com.velnevik.icolleague2.browserplugin.fragment.ICBrowserMainFragment";
                        } else {
                            clasz = "com.velnevik.icolleague2.emm.browser.fragment.EMMBrowserMainFragment";
                        }
                        break;
                }
                break;
            case "appstore_icolleague2":
                // This uses the same pattern as the browser case: known versions map straight to a
                // class, and any other version is resolved by EMM_OPEN. "appstore_emm_ztgf" maps
                // to the same custom main fragment as the "custom_icolleague2" id.
                switch (version) {
                    case "appstore_emm_wkzq":
                        clasz = "com.velnevik.icolleague2.emm.appstore.fragment.EMMWKMyAppFragment";
                        break;
                    case "appstore_emm_jzy":
                        clasz = "com.velnevik.icolleague2.emm.appstore.fragment.EMMJZYICMyAppFragment";
                        break;
                    case "appstore_emm_zgns":
                        clasz = "com.velnevik.icolleague2.emm.appstore.fragment.EMMZGNSAppFragment";
                        break;
                    case "appstore_emm_ztgf":
                        clasz = "com.velnevik.icolleague2.custom.fragment.CustomMainFragment";
                        break;
                    case "appstore_emm_ic_h5":
                        clasz = "com.velnevik.icolleague2.emm.appstore.fragment.EMMICMyAppFragmentV2";
                        break;
                    case "appstore_emm_ic":
                        clasz = "com.velnevik.icolleague2.emm.appstore.fragment.EMMICMyAppFragment";
                        break;
                    case "appstore_ic_hyn":
                        clasz = "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragmentV3";
                        break;
                    case "appstore_ic_cczq":
                        clasz = "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragmentPortal";
                        break;
                    case "appstore_ic":
                        clasz = "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment";
                        break;
                    default:
                        boolean default_arr = AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN");
                        if (!default_arr) {
                            clasz = "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment";
                        } else {
                            clasz = "com.velnevik.icolleague2.emm.appstore.fragment.EMMICMyAppFragment";
                        }
                        break;
                }
                break;
            case "chat_icolleague2":
                // These checks use the raw version field with TextUtils.equals, which accepts
                // null, so a missing version falls through to the default MessageFragment.
                if (TextUtils.equals(modelMap.get(position).version, "chat_cczq")) {
                    clasz = "com.velnevik.icolleague2.custom.fragment.FinoChatFragmentPortal";

                } else if (TextUtils.equals(modelMap.get(position).version, "chat_zgns")) {
                    clasz = "com.velnevik.icolleague2.custom.fragment.MessageFragment";
                } else {
                    clasz = "com.velnevik.icolleague2.cmp.message.fragment.MessageFragment";
                }
                break;
            case "sysmessage_icolleague2":
                clasz = "com.velnevik.icolleague2.cmp.message.fragment.SysMessageFragment";
                break;
            case "contact_icolleague2":
                // The contact version is written to the app cache under "ic_contact_version" every
                // time this fragment is created, before the class is chosen, even when the version
                // is null.
                CacheUtil.getInstance().saveAppData("ic_contact_version", modelMap.get(position).version);

                if (TextUtils.equals(modelMap.get(position).version, "vertical")) {
                    clasz = "com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactVerticalFragment";
                } else {
                    clasz = "com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment";
                }
                break;
            // This branch and the outer default hold the same logic, so an unrecognised id also
            // yields a mine fragment chosen by EMM_OPEN.
            case "mine_icolleague2":
                boolean mine_arr = AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN");
                if (mine_arr) {
                    clasz = "com.velnevik.icolleague2.emmmine.fragment.MineEMMFragment";
                } else {
                    clasz = "com.velnevik.icolleague2.cmp.mine.fragment.ICMineFragment";
                }
                break;
            default:
                boolean default_mine_arr = AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN");
                if (default_mine_arr) {
                    clasz = "com.velnevik.icolleague2.emmmine.fragment.MineEMMFragment";
                } else {
                    clasz = "com.velnevik.icolleague2.cmp.mine.fragment.ICMineFragment";
                }
                break;
        }
        // createFragment returns null if the class cannot be loaded or created.
        Fragment ft = createFragment(clasz);
        // "fragmentId" and the boolean flags are always set, but each optional string is added
        // only when non-empty, so created fragments must treat a missing key as "not configured".
        Bundle bundle = new Bundle();
        bundle.putString("fragmentId", modelMap.get(position).id);
        if (!TextUtils.isEmpty(modelMap.get(position).defaulturl)) {
            bundle.putString("defaulturl", modelMap.get(position).defaulturl);
        }
        if (!TextUtils.isEmpty(modelMap.get(position).appCode)) {
            bundle.putString("appCode", modelMap.get(position).appCode);
        }
        if (!TextUtils.isEmpty(modelMap.get(position).topTitle)) {
            bundle.putString("topTitle", modelMap.get(position).topTitle);
        }
        bundle.putBoolean("hideTop", modelMap.get(position).hideTop);
        if (!TextUtils.isEmpty(modelMap.get(position).title)) {
            bundle.putString("title", modelMap.get(position).title);
        }
        if (!TextUtils.isEmpty(modelMap.get(position).topTitleColor)) {
            bundle.putString("topTitleColor", modelMap.get(position).topTitleColor);
        }
        if (!TextUtils.isEmpty(modelMap.get(position).topBgColor)) {
            bundle.putString("topBgColor", modelMap.get(position).topBgColor);
        }
        if (!TextUtils.isEmpty(modelMap.get(position).leftLogoIcon)) {
            bundle.putString("leftLogoIcon", modelMap.get(position).leftLogoIcon);
        }
        bundle.putBoolean("hideBack", true);
        //插件中初次加载fragment 设置状态栏颜色
        bundle.putBoolean("needSetBarColor", true);
        //首页fragment是否显示水印
        bundle.putBoolean("showWaterMark", modelMap.get(position).showWaterMark);//首页位置显示红点的文件类型
        // Unlike the strings above, showRedDocType and position are put unconditionally, so they
        // may be stored as null.
        bundle.putString("showRedDocType",modelMap.get(position).showRedDocType);
        //首页中位置
        bundle.putString("position", modelMap.get(position).position);
        //消息列表显示扫一扫按钮动态显示还是静态显示
        bundle.putBoolean("showScanner",modelMap.get(position).showScanner);
        // The class is created before the bundle is built, and the arguments are attached only
        // after every key is in place.
        ft.setArguments(bundle);
        return ft;
    }

    @Override
    public String getTag(int position) {
        // The item id serves as the fragment tag, and the method returns "" when the list is null.
        return modelMap != null ? modelMap.get(position).id : "";
    }

    /**
     * Returns the first position whose id matches, or -1 when nothing matches. For example, ids
     * [a, b] with id "c" give -1, whereas getCurrentIndexById gives 0 for the same input.
     */
    public int getTagPosition(String id) {
        if (modelMap == null || modelMap.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < modelMap.size(); i++) {
            if (TextUtils.equals(modelMap.get(i).id, id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return modelMap != null ? modelMap.size() : 0;
    }

    /**
     * Reflection needs a public no-argument constructor. On any of the three caught exceptions the
     * stack trace is printed and null is returned.
     */
    private Fragment createFragment(String clasz) {
        Fragment fragment = null;
        try {
            Class<?> c = Class.forName(clasz);
            fragment = (Fragment) c.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }


    /**
     * 通过fragment的标记，获取当前fragment的索引，从0开始
     */
    public int getCurrentIndexById(String tag) {

        // Returns the first matching index, or 0 when the list is null or has no match, so a
        // caller cannot tell a miss from the first tab.
        if (modelMap != null) {
            for (int index = 0; index < modelMap.size(); index++) {

                if (TextUtils.equals(modelMap.get(index).id, tag)) {

                    return index;
                }
            }
        }
        return 0;
    }

    /**
     * 获取默认的fragment的索引，从0开始
     */
    public int getDefaultIndex() {

        // Returns the first item flagged defaultShow. If none is flagged or the list is null, the
        // first tab at index 0 is used.
        if (modelMap != null) {
            for (int index = 0; index < modelMap.size(); index++) {

                if (modelMap.get(index).defaultShow) {

                    return index;
                }
            }
        }
        return 0;
    }
}
