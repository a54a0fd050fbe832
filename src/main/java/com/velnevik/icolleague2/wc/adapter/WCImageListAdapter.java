/*
 * Backs a grid of attachment tiles: an add button, file tiles with an icon and file name, and
 * pictures loaded from a web URL or a local path. Every tile except the add button carries a
 * delete mark. Clicking it reports the tile's position to the WCAdapterItemOperate listener, and
 * the caller handles removal and passes the new list to setDataList. getView reuses tiles through
 * a ViewHolde in the view tag, hides every part before showing the ones the item needs, and sizes
 * the picture, add button and label frame to a square of mItemSize.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

public class WCImageListAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater mInflater;

	private List<Image> dataList = new ArrayList<>();
	private WCAdapterItemOperate mListener;

	/**
	 * Side length given to the picture, add button and label frame of every tile.
	 */
	private int mItemSize;

	/**
	 * Starts with an empty list until setDataList supplies one.
	 */
	public WCImageListAdapter(Context context, int itemSize) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemSize = itemSize;
	}
	public WCImageListAdapter(Context context, List<Image> datalist,int itemSize) {
		this(context, itemSize);
		this.dataList = datalist;
	}
	
	public void setDataList(List<Image> datalist){
		this.dataList = datalist;
		notifyDataSetChanged();
	}
	
	public void setICWCImageOperationListener(WCAdapterItemOperate listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Image getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolde holde;
		if (convertView == null){
			// Inflating against the parent without attaching lets the layout's own root layout
			// params apply.
			convertView = mInflater.inflate(R.layout.image_list_item, parent,false);
			holde = new ViewHolde();
			holde.image = (ImageView) convertView.findViewById(R.id.image_iv);
			holde.addIv = (ImageView) convertView.findViewById(R.id.add_iv);
			holde.indicator = (ImageView) convertView.findViewById(R.id.checkmark_iv);
			holde.attachNameTv = (TextView) convertView.findViewById(R.id.attach_name_tv);
			holde.frameLayout = (FrameLayout) convertView.findViewById(R.id.textLayout);
			convertView.setTag(holde);
		}else{
			holde = (ViewHolde) convertView.getTag();
			// A recycled view whose tag is not a holder is replaced by a fresh inflation instead
			// of being reused.
			if (holde == null) {
				convertView = mInflater.inflate(R.layout.image_list_item, parent,false);
				holde = new ViewHolde();
				holde.image = (ImageView) convertView.findViewById(R.id.image_iv);
				holde.addIv = (ImageView) convertView.findViewById(R.id.add_iv);
				holde.indicator = (ImageView) convertView.findViewById(R.id.checkmark_iv);
				holde.attachNameTv = (TextView) convertView.findViewById(R.id.attach_name_tv);
				holde.frameLayout = (FrameLayout) convertView.findViewById(R.id.textLayout);
				convertView.setTag(holde);
			}
		}

		Image info = getItem(position);

		// Everything starts hidden so a recycled tile shows only what this item needs. The
		// placeholder picture clears the previous item's image.
		holde.indicator.setVisibility(View.GONE);
		holde.frameLayout.setVisibility(View.GONE);
		holde.addIv.setVisibility(View.GONE);
		holde.image.setVisibility(View.GONE);
		holde.image.setImageResource(R.drawable.base_addpic);
		// Order matters: an item named "add" that has a path falls through to the later picture
		// cases. A "file" item is never loaded as a picture, even if its path begins with http.
		if (TextUtils.equals(info.name,"add") && TextUtils.isEmpty(info.path)){
			holde.addIv.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals("file", info.name)) {
			holde.image.setVisibility(View.VISIBLE);
			holde.indicator.setVisibility(View.VISIBLE);
			holde.frameLayout.setVisibility(View.VISIBLE);
			holde.attachNameTv.setText(FileUtil.getFileName(info.path));
			holde.indicator.setImageResource(R.drawable.base_smalldelete_icon);
			// The icon is chosen from the path, or from the name when the path is empty.
			if(TextUtils.isEmpty(info.path)){
				holde.image.setImageResource(ICBaseDataUtil.getFileImageRes(info.name));
			}else{
				holde.image.setImageResource(ICBaseDataUtil.getFileImageRes(info.path));
			}
		}  else if (info.path != null && info.path.startsWith("http")) {
			holde.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(info.path, holde.image);
			holde.indicator.setImageResource(R.drawable.base_smalldelete_icon);
			holde.indicator.setVisibility(View.VISIBLE);
		}else{
			holde.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("file://"+ info.path,holde.image);
			holde.indicator.setImageResource(R.drawable.base_smalldelete_icon);
			holde.indicator.setVisibility(View.VISIBLE);
		}
		// A new listener is set on every bind, so a recycled tile reports its current position
		// rather than the one it was created for.
		holde.indicator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null){
					mListener.operate(position);
				}
			}
		});
		// The layout params are changed in place and set back, so the view is laid out again at
		// the new size.
		ViewGroup.LayoutParams params = holde.image.getLayoutParams();
		params.width = params.height = mItemSize;
		holde.image.setLayoutParams(params);

		params = holde.addIv.getLayoutParams();
		params.width = params.height = mItemSize;
		holde.addIv.setLayoutParams(params);

		params = holde.frameLayout.getLayoutParams();
		params.width = params.height = mItemSize;
		holde.frameLayout.setLayoutParams(params);
		return convertView;
	}

	class ViewHolde {
		ImageView image;
		ImageView addIv;
		ImageView indicator;
		TextView attachNameTv;
		FrameLayout frameLayout;
	}
}
