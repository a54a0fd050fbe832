/*
 * Drives the main tab pager from the menu entries held by InitConfig, parsing the XML
 * configuration once if that list is empty. getItem maps each entry's id, and for some tabs its
 * version string, to a fragment class name. It then creates the fragment by reflection, attaches
 * the entry's settings as arguments and caches it by position. The page count is fixed when the
 * adapter is built, and the cache means a position yields the same fragment instance for the
 * adapter's lifetime. Two lookup helpers turn an entry id or the defaultShow flag into a page
 * index.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

	/**
	 * Taken from the entry list once in the constructor; later changes to that list do not alter
	 * the count.
	 */
	private int PAGE_COUNT = 0;

	public List<MenuItemNav> modelMap = new ArrayList<>();

	private Context mContext;

	/**
	 * Keyed by the position as a decimal string, for example "2"; public so callers can reach the
	 * created fragments.
	 */
	public Map<String, BaseFragment> fragments = new HashMap<>();

	public Map<String, BaseFragment> getFragments() {
		return fragments;
	}

	public MainPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		mContext = context;
		modelMap = InitConfig.getInstance().modelValue;
		// Parsing is expected to fill InitConfig, so the list is read again afterwards instead of
		// reusing the old reference.
		if (modelMap == null || modelMap.size() == 0) {
			new ParseXmlFile().parseXml(context);
			modelMap = InitConfig.getInstance().modelValue;
		}
		PAGE_COUNT = modelMap.size();
	}

	@Override
	public BaseFragment getItem(int position) {
		BaseFragment fragment;
		// Reuses a cached fragment, so a page rebuilt by the pager gets the same instance and
		// arguments as before.
		if (fragments.get("" + position) != null) {
			fragment = fragments.get("" + position);
		} else {
			String ishttphead = "";
			if (!TextUtils.isEmpty(modelMap.get(position).version))
				ishttphead = modelMap.get(position).version;
			// 根据id获取页面类型
			String id = modelMap.get(position).id;
			int itype = -1;
			// Translates the configured id into a page type. An id not listed leaves -1, which
			// falls to the default branch below and yields the mine page.
			switch (id) {
				case "workingcircle_icolleague2":
					itype = 0;
					break;
				case "browser_icolleague2":
					itype = 1;
					break;
				case "appstore_icolleague2":
					itype = 2;
					break;
				case "chat_icolleague2":
					itype = 3;
					break;
				case "sysmessage_icolleague2":
					itype = 4;
					break;
				case "contact_icolleague2":
					itype = 5;
					break;
				case "mine_icolleague2":
					itype = 6;
					break;
				case "setting_icolleague2":
					itype = 7;
					break;
			}

			String className = "";
			switch (itype) {
				case 0:
					className = "com.velnevik.icolleague2.wc.fragment.WCMainFragment";
					break;
				case 1:// 浏览器
					String browser_version = "";
					if (!TextUtils.isEmpty(ishttphead))
						browser_version = ishttphead;
					// An empty version picks the browser by the EMM_OPEN manifest flag; for
					// example, version "browser_emm_ic" selects the EMM browser fragment whatever
					// the flag says.
					switch (browser_version) {
						case "browser_ic":
							className = "com.velnevik.icolleague2.browserplugin.fragment.ICBrowserMainFragment";
							break;
						case "browser_emm_ic":
							className = "com.velnevik.icolleague2.emm.browser.fragment.EMMBrowserMainFragment";
							break;
						default:
							className = AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN") ? "com.velnevik.icolleague2.emm.browser.fragment.EMMBrowserMainFragment" : "com.velnevik.icolleague2.browserplugin.fragment.ICBrowserMainFragment";
							break;
					}
					break;
				case 2:// 应用
					// ishttphead is never null here, so an entry without a version takes the
					// default case and again chooses by the EMM_OPEN flag.
					String appstore_version = ishttphead;
					switch (appstore_version) {
						case "appstore_emm_wkzq":
							className = "com.velnevik.icolleague2.emm.appstore.fragment.EMMWKMyAppFragment";
							break;
						case "appstore_emm_zgns":
							className = "com.velnevik.icolleague2.emm.appstore.fragment.EMMZGNSAppFragment";
							break;
						case "appstore_emm_jzy":
							className = "com.velnevik.icolleague2.emm.appstore.fragment.EMMJZYICMyAppFragment";
							break;
						case "appstore_emm_ic_h5":
							className = "com.velnevik.icolleague2.emm.appstore.fragment.EMMICMyAppFragmentV2";
							break;
						case "appstore_emm_ic":
							className = "com.velnevik.icolleague2.emm.appstore.fragment.EMMICMyAppFragment";
							break;
						case "appstore_ic":
							className = "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment";
							break;
						case "appstore_ic_cczq":
							className = "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragmentPortal";
							break;
						case "appstore_ic_hyn":
							className = "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragmentV3";
							break;
						default:
							if (AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN")){
								className = "com.velnevik.icolleague2.emm.appstore.fragment.EMMICMyAppFragment";
							}else{
								className = "com.velnevik.icolleague2.cmp.appstore.fragment.AppStoreFragment";
							}
							break;
					}
					break;
				case 3:// 消息
					className = "com.velnevik.icolleague2.cmp.message.fragment.MessageFragment";
					break;
				case 4:
					className = "com.velnevik.icolleague2.cmp.message.fragment.SysMessageFragment";
					break;
				case 5:
					// The contact version is saved to the app cache before choosing; only the
					// exact value "vertical" selects the vertical contact layout.
					CacheUtil.getInstance().saveAppData("ic_contact_version" , modelMap.get(position).version );
					if (TextUtils.equals(modelMap.get(position).version,"vertical")) {
						className = "com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactVerticalFragment";
					}else{
						className = "com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment";
					}
					break;
				case 6:
				case 7:
				default:
					className = AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN") ? "com.velnevik.icolleague2.emmmine.fragment.MineEMMFragment":"com.velnevik.icolleague2.cmp.mine.fragment.ICMineFragment";
					break;
			}

			// Optional string settings are added only when non-empty, so fragments see a missing
			// key rather than an empty string. The boolean settings and the two fixed flags
			// hideBack and needSetBarColor are set every time.
			fragment = createFragment(className);
			Bundle extras = new Bundle();
			extras.putString("fragmentId", modelMap.get(position).id);
			if (!TextUtils.isEmpty(modelMap.get(position).defaulturl)) {
				extras.putString("defaulturl", modelMap.get(position).defaulturl);
			}
			if (!TextUtils.isEmpty(modelMap.get(position).appCode)) {
				extras.putString("appCode", modelMap.get(position).appCode);
			}
			if (!TextUtils.isEmpty(modelMap.get(position).topTitle)) {
				extras.putString("topTitle", modelMap.get(position).topTitle);
			}
			extras.putBoolean("hideTop", modelMap.get(position).hideTop);
			if (!TextUtils.isEmpty(modelMap.get(position).title)) {
				extras.putString("title", modelMap.get(position).title);
			}
			if (!TextUtils.isEmpty(modelMap.get(position).topTitleColor)) {
				extras.putString("topTitleColor", modelMap.get(position).topTitleColor);
			}
			if (!TextUtils.isEmpty(modelMap.get(position).topBgColor)) {
				extras.putString("topBgColor", modelMap.get(position).topBgColor);
			}
			if (!TextUtils.isEmpty(modelMap.get(position).leftLogoIcon)) {
				extras.putString("leftLogoIcon", modelMap.get(position).leftLogoIcon);
			}
			extras.putBoolean("defaultShow", modelMap.get(position).defaultShow);
			extras.putBoolean("hideBack", true);
			extras.putBoolean("needSetBarColor", true);
			extras.putBoolean("showWaterMark", modelMap.get(position).showWaterMark);
			extras.putString("showRedDocType", modelMap.get(position).showRedDocType);
			extras.putString("position", modelMap.get(position).position);
			extras.putBoolean("showScanner", modelMap.get(position).showScanner);
			fragment.setArguments(extras);
			fragments.put("" + position, fragment);
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		BaseFragment wbFragment = (BaseFragment) super.instantiateItem(container, position);
		return wbFragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Falls back to the position as text only when the list or the entry is null.
		if (modelMap != null && modelMap.get(position) != null)
			return modelMap.get(position).title;
		return "" + position;
	}

	/**
	 * Needs a public no-argument constructor on the named class. Returns null, with the exception
	 * printed, if the class cannot be found or instantiated.
	 */
	private BaseFragment createFragment(String className) {
		Class clazz = null;
		BaseFragment fragment = null;
		try {
			clazz = Class.forName(className);
			fragment = (BaseFragment) clazz.newInstance();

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
	 * Returns the first entry whose id matches. No match gives 0, which cannot be told apart from
	 * a match on the first tab.
	 */
	public int getCurrentIndexById(String id) {
		int index = 0;
		if (modelMap != null) {
			for (int i = 0; i < modelMap.size(); i++) {
				if (TextUtils.equals(modelMap.get(i).id, id)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Same rule as the id lookup: the first entry flagged defaultShow wins, and when none is
	 * flagged the result is 0.
	 */
	public int getDefaultIndex() {
		int index = 0;
		if (modelMap != null) {
			for (int i = 0; i < modelMap.size(); i++) {
				if (modelMap.get(i).defaultShow) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and build
	 * it again, which here returns the cached fragment.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

}
