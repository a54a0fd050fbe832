/*
 * Supplies the header rows above the contact list, one per MenuItemNav entry, copied once in the
 * constructor from InitConfig according to mode. Each row shows the entry's title, applies its
 * normal text color when one is set, and looks up a drawable icon by name. The first entry's
 * normal and selected colors are saved to app data under the same keys that ContactPagerAdapter
 * writes.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactHeaderAdapter extends BaseAdapter {
	private List<MenuItemNav> mDatas = new ArrayList<MenuItemNav>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Entries are copied at construction, so later changes to InitConfig lists do not show. Mode
	 * 35 uses mChooseContactList, mode 38 uses contactList without "businessNo" and
	 * "officeAccount", and any other mode uses all of contactList. A null source list leaves the
	 * adapter empty.
	 */
	public ContactHeaderAdapter(Context mContext,boolean isChoose,int mode) {
		context = mContext;
		inflater = LayoutInflater.from(mContext);
		mDatas = new ArrayList<MenuItemNav>();
		switch (mode){
			case 35:
				if(InitConfig.getInstance().mChooseContactList!=null) {
					for (int i = 0; i < InitConfig.getInstance().mChooseContactList.size(); i++) {
						mDatas.add(InitConfig.getInstance().mChooseContactList.get(i));
					}
				}
				break;
			case 38:
				// 不显示服务号和公众号
				if(InitConfig.getInstance().contactList!=null) {
					for (int i = 0; i < InitConfig.getInstance().contactList.size(); i++) {
						// Each entry's id must be non-null here, because equals is called on it.
						if(!InitConfig.getInstance().contactList.get(i).id.equals("businessNo") && !InitConfig.getInstance().contactList.get(i).id.equals("officeAccount")){
							mDatas.add(InitConfig.getInstance().contactList.get(i));
						}
					}
				}
				break;
			default:
				if(InitConfig.getInstance().contactList!=null) {
					for (int i = 0; i < InitConfig.getInstance().contactList.size(); i++) {
						mDatas.add(InitConfig.getInstance().contactList.get(i));
					}
				}
				break;
		}
		// Nothing is saved when the list is empty, so values stored by an earlier run stay in app
		// data.
		if(mDatas.size()>0){
			CacheUtil.getInstance().saveAppData("ic_contact_tabbar_nor_color",mDatas.get(0).textNorColor);
			CacheUtil.getInstance().saveAppData("ic_contact_tabbar_sel_color",mDatas.get(0).textSelColor);
		}
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public MenuItemNav getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_contact_header_item, null);
			holder = new ViewHolder();
			view.setTag(holder);

			holder.headPicIv = (RoundedImageView) view.findViewById(R.id.head_img);
			holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
			holder.itemLine = view.findViewById(R.id.line);//分割线
			// This is only the initial state; every bind below sets the visibility again.
			holder.itemLine.setVisibility(View.GONE);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// getItem assumes a valid position within mDatas.
		holder.titleTv.setText(getItem(position).title);

		// Color.parseColor throws on a malformed color string; the catch logs it, the title is
		// still shown, and the icon step is skipped for that row.
		try {
			// With no color set, the text keeps whatever color the layout or a previous bind left.
			if(!TextUtils.isEmpty(getItem(position).textNorColor)){
				holder.titleTv.setTextColor(Color.parseColor(getItem(position).textNorColor));
			}
			if(!TextUtils.isEmpty(getItem(position).norIcon)){
				// Resolves a drawable by name in the app package; for example, norIcon "x" becomes
				// "<package>:drawable/x". getIdentifier returns 0 when no drawable matches, so the
				// current image is left unchanged.
				int resId = context.getResources().getIdentifier( context.getPackageName()+":drawable/" + getItem(position).norIcon, null, null);
				if(resId>0){
					holder.headPicIv.setImageResource(resId);
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}

		/**
		 * 处理顶部分组的分割线
		 * */
		if(position == getCount() - 1) {
			// Only the last row hides its separator; every other row shows one.
			holder.itemLine.setVisibility(View.GONE);
		} else {
			holder.itemLine.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	/**
	 * Holds the three child views of one header row and is stored as the row view's tag.
	 */
	class ViewHolder {
		View itemLine;//分割线
		RoundedImageView headPicIv;
		TextView titleTv;
	}
	
	
}
