/*
 * Builds grid cells for group members in the same way as MemberAdapter. The bean's type picks an
 * add or delete tile, and otherwise the cell shows an avatar and nickname in a square sized from
 * the screen width. Delete overlays follow the same role rule, but the caller's level is kept as
 * an int and compared numerically. Tapping an overlay sends the member's userId to the
 * AdapterOnItemOperate set by the caller. setDelete and setmCurrentLevel only take effect on the
 * next bind.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatMemberBean;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MemberGridViewAdapter extends BaseAdapter {

	private List<ChatMemberBean> mDatas = new ArrayList<ChatMemberBean>();
	private final LayoutInflater inflater;
	private boolean delete;
	private AdapterOnItemOperate adapterOnItemOperate;
	/**
	 * Stays 0 until setmCurrentLevel is called. Admins become removable only when it equals
	 * MemberLevel.OWNER's value.
	 */
	private int  mCurrentLevel;
	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public void setmCurrentLevel(int mCurrentLevel) {
		this.mCurrentLevel = mCurrentLevel;
	}

	public void setAdapterOnItemOperate(AdapterOnItemOperate adapterOnItemOperate) {
		this.adapterOnItemOperate = adapterOnItemOperate;
	}

	public MemberGridViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// Five cells per row: (width - 16dp) / 5 - 16dp, with integer division. On a 720 px screen
		// where dip2px(16) is 32, (720 - 32) / 5 = 137, and 137 - 32 = 105 px.
		mItemSize = (DisplayUtil.getWidthPixel(context)
				- DisplayUtil.dip2px(context, 16))
				/ 5 - DisplayUtil.dip2px(context, 16);
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.base_default_header_img)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
	protected DisplayImageOptions options;

	public MemberGridViewAdapter(Context context, List<ChatMemberBean> datas) {
		this(context);
		// A null list is replaced with an empty one, so getCount starts at 0.
		if (null == datas) {
			mDatas = new ArrayList<ChatMemberBean>();
		} else {
			mDatas = datas;
		}

	}
	/**
	 * Replaces the list reference and redraws the grid. A null list shows no cells.
	 */
	public void setData(ArrayList<ChatMemberBean> datas){
		this.mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public ChatMemberBean getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private int mItemSize;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolde holde;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.chat_room_member_item2, null);

			holde = new ViewHolde();

			holde.image = (RoundedImageView) convertView.findViewById(R.id.image_iv);
			holde.addimage = (RoundedImageView) convertView.findViewById(R.id.add_image_iv);
			holde.delimage = (RoundedImageView) convertView.findViewById(R.id.del_image_iv);
			holde.name = (TextView) convertView.findViewById(R.id.name_tv);
			holde.mLayout = (RelativeLayout) convertView.findViewById(R.id.imageViewLayout);
			holde.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.deleteLayout);
			convertView.setTag(holde);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}
		// Resets every image, the overlay and the name, because a recycled cell still shows the
		// previous item.
		holde.addimage.setVisibility(View.GONE);
		holde.delimage.setVisibility(View.GONE);
		holde.image.setVisibility(View.GONE);
		final ChatMemberBean data = getItem(position);
		holde.deleteLayout.setVisibility(View.GONE);
		holde.image.setImageResource(R.drawable.base_default_header_img);
		holde.name.setVisibility(View.INVISIBLE);
		// type picks the tile, and it must be non-null here because a switch on a null String
		// throws NullPointerException.
		switch (data.type) {
		case "add":
			holde.addimage.setImageResource(R.drawable.base_add_person);
			holde.addimage.setVisibility(View.VISIBLE);
			break;
		case "del":
			holde.delimage.setVisibility(View.VISIBLE);
			holde.delimage.setImageResource(R.drawable.base_delete_person);
			break;
		default:
			holde.name.setText(data.nickname);
			holde.name.setVisibility(View.VISIBLE);
			holde.image.setVisibility(View.VISIBLE);
			// The avatar URL is built from userId turned into a string.
			ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadContactHeadUrl(data.userId+""), holde.image, options);
			// The overlay shows only in delete mode and never for the current user. It appears for
			// ordinary members, and for admins when the caller's level equals the owner's.
			if (delete) {
				if(!TextUtils.equals(CacheUtil.getInstance().getUserId(),data.userId)) {
					if (data.memberLevel == MemberLevel.LEAGUER.getValue()) {
						holde.deleteLayout.setVisibility(View.VISIBLE);
					}else if (data.memberLevel == MemberLevel.ADMIN.getValue() && mCurrentLevel == MemberLevel.OWNER.getValue()) {
						holde.deleteLayout.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
		}

		// 头像采用正方形

		ViewGroup.LayoutParams layoutParams = holde.mLayout.getLayoutParams();
		// The same size for width and height keeps the avatar area square.
		layoutParams.height = layoutParams.width = mItemSize;
		holde.mLayout.setLayoutParams(layoutParams);

		// Rebound on every call so the click reports this cell's member rather than one from an
		// earlier bind.
		holde.deleteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (adapterOnItemOperate != null){
					adapterOnItemOperate.onItemClick(data.userId);
				}
			}
		});
		return convertView;
	}

	class ViewHolde {
		RoundedImageView image;
		RoundedImageView addimage;
		RoundedImageView delimage;
		RelativeLayout mLayout,deleteLayout;
		TextView name;
	}

}
