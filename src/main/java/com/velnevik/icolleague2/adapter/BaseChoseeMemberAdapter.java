/*
 * Shows ContactVo entries as rows with a round avatar, the contact's name and a visible delete
 * icon. Universal Image Loader loads each avatar asynchronously from a URL that ConfigUtil builds
 * from the contact id. setData replaces the backing list and triggers a redraw, and getView reuses
 * rows through a ViewHolder stored in the view's tag.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class BaseChoseeMemberAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount returns zero before setData is called; setData may store null,
	 * which getCount and getItem both treat as an empty list.
	 */
	private ArrayList<ContactVo> contactVos = new ArrayList<ContactVo>();

	private final LayoutInflater inflater;

	protected DisplayImageOptions options;

	public BaseChoseeMemberAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// A default header drawable shows while an avatar loads. Results are cached in memory and
		// on disk, so scrolling back to a row reuses the downloaded image.
		options=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.base_default_header_img)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public void setData(ArrayList<ContactVo> contactVos) {
		this.contactVos = contactVos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contactVos != null ? contactVos.size() : 0;
	}

	@Override
	public ContactVo getItem(int position) {
		return contactVos != null ? contactVos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.base_user_item, null);
			holder = new ViewHolder();
			holder.itemImage = (RoundedImageView) convertView.findViewById(R.id.user_iv);
			holder.itemName = (TextView) convertView.findViewById(R.id.username_tv);
			holder.deleteIv = (ImageView)convertView.findViewById(R.id.delete_iv);
			// The delete icon is made visible once, at inflation; nothing in this adapter hides
			// it, so recycled rows keep showing it.
			holder.deleteIv.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Appending an empty string turns the contact id into text for the URL builder, so an id
		// of 42 is passed as "42".
		ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadContactHeadUrl(contactVos.get(position).getContactId()
				+ ""),
				holder.itemImage, options);
       holder.itemName.setText(contactVos.get(position).getContactName());
		return convertView;
	}

	/**
	 * Keeps the row's child views so a recycled row skips repeated findViewById lookups.
	 */
	private static class ViewHolder {
		public RoundedImageView itemImage;
		public ImageView deleteIv;
		public TextView itemName;
	}

}
