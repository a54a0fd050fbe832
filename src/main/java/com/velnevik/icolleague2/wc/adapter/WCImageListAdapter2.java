/*
 * Builds the cells of an attachment grid from a list of Image entries, where each entry becomes an
 * "add" placeholder, a file tile with its file name, or a picture thumbnail loaded from its path.
 * Every cell is inflated fresh and its children are reset before the entry's kind decides what
 * shows. File and picture cells show a small delete mark, and a click on it reports the cell's
 * position to the registered WCAdapterItemOperate. setDataList swaps the whole list and redraws,
 * and every tile is forced to a square of the size given to the constructor.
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
import com.velnevik.icolleague2.baseutil.JQImageLoaderUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

public class WCImageListAdapter2 extends BaseAdapter {

	/**
	 * Starts empty and is replaced by reference in the constructor or setDataList; getCount treats
	 * null as zero cells, but getItem has no null check.
	 */
	private List<Image> dataList = new ArrayList<Image>(); 

	private Context context;

	private LayoutInflater mInflater;

	/**
	 * Edge length in pixels, used for both width and height of the image, the add icon and the
	 * text frame.
	 */
	private int mItemSize;

	/**
	 * Receives delete-mark clicks; while it is null, clicks do nothing.
	 */
	private WCAdapterItemOperate mListener;

	public WCImageListAdapter2(Context context, int itemSize) {
		this.context = context;
		this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mItemSize = itemSize;
	}

	public WCImageListAdapter2(Context context, List<Image> dataList, int itemSize) {
		this(context, itemSize);
		this.dataList = dataList;
	}

	/**
	 * Replaces the list outright and asks the attached grid to rebuild its cells.
	 */
	public void setDataList(List<Image> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	public void setICWCImageOperationListener(WCAdapterItemOperate listener) {
		this.mListener = listener;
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

		ViewHolde vh;
		// A fresh item view is inflated every time; convertView is not reused
		convertView = mInflater.inflate(R.layout.image_list_item, parent, false);
		vh = new ViewHolde();
		vh.image = (ImageView) convertView.findViewById(R.id.image_iv);
		vh.addIv = (ImageView) convertView.findViewById(R.id.add_iv);
		vh.typeIv = (ImageView) convertView.findViewById(R.id.type_iv);
		vh.indicator = (ImageView) convertView.findViewById(R.id.checkmark_iv);
		vh.attachNameTv = (TextView) convertView.findViewById(R.id.attach_name_tv);
		vh.frameLayout = (FrameLayout) convertView.findViewById(R.id.textLayout);
		Image data = getItem(position);

		// Everything is hidden first and the image is set to the add-picture drawable, so the
		// branches below only turn on what the entry's kind needs.
		vh.indicator.setVisibility(View.GONE);
		vh.frameLayout.setVisibility(View.GONE);
		vh.addIv.setVisibility(View.GONE);
		vh.image.setVisibility(View.GONE);
		vh.image.setImageResource(R.drawable.base_addpic);
		// TextUtils.equals accepts null, so an entry with no type simply hides the overlay icon;
		// only the exact string "2" shows it.
		if (TextUtils.equals("2", data.type)) {
			vh.typeIv.setVisibility(View.VISIBLE);
		} else {
			vh.typeIv.setVisibility(View.GONE);
		}
		// An entry is the add placeholder only when its name is "add" and its path is null or
		// empty; an "add" entry with a path falls through to the thumbnail branch.
		if(TextUtils.equals("add", data.name) && TextUtils.isEmpty(data.path)){
			vh.addIv.setVisibility(View.VISIBLE);
		} else if(TextUtils.equals("file", data.name)){
			vh.image.setVisibility(View.VISIBLE);
			vh.indicator.setVisibility(View.VISIBLE);
			vh.frameLayout.setVisibility(View.VISIBLE);
			vh.attachNameTv.setText(FileUtil.getFileName(data.path));
			vh.indicator.setImageResource(R.drawable.base_smalldelete_icon);
			// With no path, the file-type icon is looked up from the name itself, which is "file"
			// here.
			if (TextUtils.isEmpty(data.path)) {
				vh.image.setImageResource(ICBaseDataUtil.getFileImageRes(data.name));
			} else {
				vh.image.setImageResource(ICBaseDataUtil.getFileImageRes(data.path));
			}
		} else {
			// Any entry that is neither placeholder nor file is treated as a picture and its
			// thumbnail is loaded from its path.
			vh.image.setVisibility(View.VISIBLE);
			JQImageLoaderUtil.loadThumbnailImage(context, vh.image, data.path);
			vh.indicator.setImageResource(R.drawable.base_smalldelete_icon);
			vh.indicator.setVisibility(View.VISIBLE);
		}
		// The listener captures this call's position, so the index reported is the one the cell
		// was built for.
		vh.indicator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.operate(position);
				}
			}
		});
		// Makes the image tile a square of mItemSize pixels whatever the layout file declares.
		ViewGroup.LayoutParams lp = vh.image.getLayoutParams();
		lp.width = lp.height = mItemSize;
		vh.image.setLayoutParams(lp);
		
		ViewGroup.LayoutParams lpaddIv = vh.addIv.getLayoutParams();
		lpaddIv.width = lpaddIv.height = mItemSize;
		vh.addIv.setLayoutParams(lp);
		
		ViewGroup.LayoutParams layoutParams = vh.frameLayout.getLayoutParams();
		layoutParams.width = layoutParams.height = mItemSize;
		vh.frameLayout.setLayoutParams(layoutParams);
		return convertView;
	}

	class ViewHolde {
		ImageView image;
		ImageView indicator;
		ImageView addIv;
		ImageView typeIv;
		TextView attachNameTv;
		FrameLayout frameLayout;
	}

}
