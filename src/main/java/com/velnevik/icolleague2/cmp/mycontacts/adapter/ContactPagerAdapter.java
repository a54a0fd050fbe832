/*
 * Feeds a ViewPager with one fragment per MenuItemNav tab, read from InitConfig in initData using
 * the same mode rules as the header adapter. For each position, getItem maps the item's id to a
 * fragment class name and a contact type, creates the fragment by reflection, and passes the type,
 * the choose flag, the title and defaultShow in its arguments. Created fragments are cached by
 * position and returned again on later calls. defaultIndex records which tab is flagged
 * defaultShow. setItemStyle and setSelected color tab views with the item's own colors or fixed
 * fallbacks.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactType;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactPagerAdapter extends FragmentStatePagerAdapter {

	private int mode;
	/**
	 * Set from mItems.size() in initData; getCount returns this value rather than the live list
	 * size.
	 */
	private int PAGE_COUNT;
	public List<MenuItemNav> mItems = new ArrayList<>();
	/**
	 * Keyed by the position as a string, for example "0", and exposed through getFragments.
	 */
	private Map<String,BaseFragment> fragments = new HashMap<>();
	/**
	 * setSelected styles each view here by its index, so view i is matched with mItems entry i.
	 */
	private List<View> listView = new ArrayList<>();
	/**
	 * Stays 0 when no item has defaultShow.
	 */
	private int defaultIndex = 0;
	private FragmentCallback fragmentCallback;

	public Map<String,BaseFragment> getFragments() {
		return fragments;
	}

	/**
	 * 设置 FragmentCallback
	 */
	public void setFragmentCallback(FragmentCallback fragmentCallback) {
		this.fragmentCallback = fragmentCallback;
	}

	public int getDefaultIndex() {
		return defaultIndex;
	}

	private final boolean isChoose;

	public ContactPagerAdapter(FragmentManager fm, Context mContext, boolean isChoose, int mode) {
		super(fm);
		this.mode=mode;
		this.isChoose = isChoose;
		initData();
	}

	/**
	 * mItems is public and may be reassigned, so a null list is replaced; otherwise it is cleared
	 * before refilling so entries are not duplicated.
	 */
	private void initData(){
		if(mItems==null){
			mItems = new ArrayList<>();
		}else{
			mItems.clear();
		}
		switch (mode){
			case 35:
				if(InitConfig.getInstance().mChooseContactList!=null) {
					for (int i = 0; i < InitConfig.getInstance().mChooseContactList.size(); i++) {
						mItems.add(InitConfig.getInstance().mChooseContactList.get(i));
						if(InitConfig.getInstance().mChooseContactList.get(i).defaultShow){
							// A later flagged entry overwrites an earlier one; for example, if
							// items 1 and 3 both have defaultShow, defaultIndex ends as 3.
							defaultIndex = i;
						}
					}
				}
				break;
			case 38:
				// 不显示服务号和公众号
				if(InitConfig.getInstance().contactList!=null) {
					for (int i = 0; i < InitConfig.getInstance().contactList.size(); i++) {
						if(!InitConfig.getInstance().contactList.get(i).id.equals("businessNo") && !InitConfig.getInstance().contactList.get(i).id.equals("officeAccount")){
							mItems.add(InitConfig.getInstance().contactList.get(i));
							if(InitConfig.getInstance().contactList.get(i).defaultShow){
								defaultIndex = i;
							}
						}
					}
				}
				break;
			default:
				if(InitConfig.getInstance().contactList!=null) {
					for (int i = 0; i < InitConfig.getInstance().contactList.size(); i++) {
						mItems.add(InitConfig.getInstance().contactList.get(i));
						if(InitConfig.getInstance().contactList.get(i).defaultShow){
							defaultIndex = i;
						}
					}
				}
				break;
		}
		// Only recomputed here, so changes made to mItems outside initData do not change the page
		// count.
		PAGE_COUNT = mItems.size();

		// Writes the same app data keys as ContactHeaderAdapter, taken from the first item.
		if(PAGE_COUNT>0){
			CacheUtil.getInstance().saveAppData("ic_contact_tabbar_nor_color",mItems.get(0).textNorColor);
			CacheUtil.getInstance().saveAppData("ic_contact_tabbar_sel_color",mItems.get(0).textSelColor);
		}
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment;
		// A cached fragment is returned as is, so each position keeps a single instance for the
		// life of this adapter.
		if(fragments.get(""+position) != null){
			fragment = fragments.get(""+position);
		} else {
			// Defaults apply to "frequent", to a null id and to any id not listed. "group",
			// "allgroup", "discuss" and "team" change only the class and keep the COMMON_USE type.
			int contactType = ContactType.COMMON_USE.getVal();
			String className = "com.velnevik.icolleague2.cmp.mycontacts.fragment.CommContactFragment";
			MenuItemNav menuItemNav = mItems.get(position);
			if(menuItemNav.id!=null){
				switch (menuItemNav.id) {
					case "frequent":
						contactType = ContactType.COMMON_USE.getVal();
						break;
					case "deptment":
						contactType = ContactType.DEPARTMENT.getVal();
						className = "com.velnevik.icolleague2.cmp.mycontacts.fragment.DeptlistFragment";
						break;
					case "company":
						contactType = ContactType.COMPANY.getVal();
						className = "com.velnevik.icolleague2.cmp.mycontacts.fragment.CompanyFragment";
						break;
					case "group":
						className = "com.velnevik.icolleague2.cmp.message.fragment.NormalGroupChatFragment";
						break;
					case "allgroup":
						className = "com.velnevik.icolleague2.cmp.message.fragment.NormalAndDeptGroupChatFragment";
						break;
					case "discuss":
						className = "com.velnevik.icolleague2.cmp.message.fragment.DiscussionChatFragment";
						break;
					case "businessNo":
						contactType = ContactType.PUBLIC.getVal();
						className = "com.velnevik.icolleague2.cmp.message.fragment.BusinessNumFragment";
						break;
					case "officeAccount":
						contactType = ContactType.PUBLIC.getVal();
						className = "com.velnevik.icolleague2.cmp.message.fragment.BusinessNumFragment";
						break;
					case "team":
						className = "com.velnevik.icolleague2.cmp.message.fragment.TeamsFragment";
						break;

				}
			}
			// The class must extend BaseFragment and have an accessible no-arg constructor.
			// createFragment returns null if loading or instantiating fails.
			fragment = createFragment(className);
			// Argument keys are read by the created fragments: CONTACT_TYPE, IS_CHOOSE, title and
			// defaultShow.
			Bundle bundle = new Bundle();
			bundle.putInt("CONTACT_TYPE", contactType);
			bundle.putBoolean("IS_CHOOSE", isChoose);
			bundle.putString("title", menuItemNav.title);
			bundle.putBoolean("defaultShow", menuItemNav.defaultShow);
			fragment.setArguments(bundle);
			fragment.setFragmentCallback(fragmentCallback);
			// Cached only after the arguments and callback are set, so a cached fragment is always
			// configured.
			fragments.put(""+position, fragment);
		}
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The cast throws ClassCastException if the stored item is not a BaseFragment.
		return (BaseFragment) super.instantiateItem(container, position);
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	private BaseFragment createFragment(String className) {
		try {
			// Class.newInstance runs the public no-argument constructor.
			Class<?> clazz = Class.forName(className);
			return (BaseFragment) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setItemStyle(View view, boolean isSelected,int position) {
		try {

			TextView textView = (TextView) view.findViewById(R.id.textView);
			textView.setText(mItems.get(position).title);
			// The fixed fallback pair is used unless both colors are set; for example, an empty
			// textSelColor falls back to both defaults even if textNorColor is set. A malformed
			// color string is caught below.
			if(TextUtils.isEmpty(mItems.get(position).textNorColor)||TextUtils.isEmpty(mItems.get(position).textSelColor)){
				if (isSelected) {
					textView.setTextColor(Color.parseColor("#339ffb"));
				} else {
					textView.setTextColor(Color.parseColor("#535353"));
				}
			}else{
				if (isSelected) {
					textView.setTextColor(Color.parseColor(mItems.get(position).textSelColor));
				} else {
					textView.setTextColor(Color.parseColor(mItems.get(position).textNorColor));
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * With 4 views and position 2, view 2 gets the selected style and views 0, 1 and 3 get the
	 * normal style.
	 */
	public void setSelected(int position){
		try {
			int size = listView.size();
			for (int i = 0; i < size; i++) {
				setItemStyle(listView.get(i), i == position, i);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager drop and re-add every page on
		// notifyDataSetChanged; getItem then hands back the cached fragment for each position.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The pager shows no titles; tab text is set through setItemStyle instead.
		return null;
	}
}
