/*
 * Backs a grid of attachment cells built from Image entries, where each entry's name selects one
 * of three looks. These are an "add" button, a file tile with an icon and file name, or a
 * thumbnail of a picture path. File and picture cells show a delete indicator whose click passes
 * the position to an AdapterOnItemOperate listener. setItemSize makes cells square by rebuilding
 * the shared layout params and redrawing.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.baseutil.JQImageLoaderUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

/**
 * 图片展示适配器
 */
public class BaseImageListAdapter extends BaseAdapter {

	private List<Image> dataList = new ArrayList<Image>();
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Shared by every cell; it starts as fill-parent and is replaced with square params once
	 * setItemSize is called.
	 */
	private AbsListView.LayoutParams mItemLayoutParams;
	/**
	 * Stays zero until setItemSize runs, so at first a cell's height normally differs from it and
	 * the cell gets the fill-parent params.
	 */
	private int mItemSize;
	private AdapterOnItemOperate mListener;


	public BaseImageListAdapter(Context context) {
		super();
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemLayoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
	}

	public BaseImageListAdapter(Context context, List<Image> list) {
		this(context);
		this.dataList = list;
	}

	public void setDataList(List<Image> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	/**
	 * 删除图片
	 * @param listener
	 */
	public void setICImageOperationListener(AdapterOnItemOperate listener){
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
		ViewHolde holde;
		AbsListView.LayoutParams params;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.base_image_list_item,
					parent, false);
			holde = new ViewHolde(convertView);
		} else {
			holde = (ViewHolde) convertView.getTag();
			// A recycled view without a holder tag is dropped and a fresh one inflated, so a
			// holder is always available below.
			if (holde == null) {
				convertView = mInflater.inflate(R.layout.base_image_list_item,
						parent, false);
				holde = new ViewHolde(convertView);
			}
		}
		if (holde != null) {
			holde.bindData(getItem(position));

			// A new listener is attached on every bind so the captured position matches the entry
			// now shown, not the one the row was first built for.
			holde.indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						mListener.onItemOperate(position);
					}
				}
			});
		}

		// The cast holds because the row was inflated with the list as parent, which gives it
		// AbsListView layout params.
		params = (AbsListView.LayoutParams) convertView.getLayoutParams();

		// Params are replaced only when the height is off. For example, after setItemSize(200) a
		// cell still 180 tall gets the 200x200 params, while a 200-tall one is left alone.
		if (params.height != mItemSize) {
			convertView.setLayoutParams(mItemLayoutParams);
		}

		return convertView;
	}

	/**
	 * 设置图片宽高
	 * @param size
	 */
	public void setItemSize(int size) {
		// Returning early on an unchanged size avoids a needless rebuild of the params and a full
		// redraw.
		if (mItemSize == size) {
			return;
		}
		mItemSize = size;
		mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
		notifyDataSetChanged();
	}

	class ViewHolde {
		ImageView image;
		ImageView indicator;
		ImageView add;
		FrameLayout frameLayout;
		TextView attachNameTv;

		ViewHolde(View view) {
			add = (ImageView) view.findViewById(R.id.add_image_iv);
			image = (ImageView) view.findViewById(R.id.image_iv);
			indicator = (ImageView) view.findViewById(R.id.checkmark_iv);
			attachNameTv = (TextView)view.findViewById(R.id.attach_name_tv);
			frameLayout = (FrameLayout)view.findViewById(R.id.textLayout);
			// Storing the holder in the view's tag is what lets getView find it again when the row
			// is recycled.
			view.setTag(this);
		}

		void bindData(final Image item) {
			if(item == null){
				return;
			}
			// Indicator and name strip are hidden first because holders are reused; each branch
			// then shows only what its cell type needs.
			indicator.setVisibility(View.GONE);
			frameLayout.setVisibility(View.GONE);
			// The names "add" and "file" act as markers; any other entry is treated as an image
			// path and loaded as a thumbnail.
			if (TextUtils.equals("add", item.name)) {//图片列表添加按钮
				add.setImageResource(R.drawable.base_addpic);
				add.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
			} else if (TextUtils.equals("file", item.name)) {//文件列表
				indicator.setVisibility(View.VISIBLE);
				frameLayout.setVisibility(View.VISIBLE);
				attachNameTv.setText(FileUtil.getFileName(item.path));
				indicator.setImageResource(R.drawable.base_smalldelete_icon);
				// File tiles get an icon chosen from the path by ICBaseDataUtil rather than a
				// decoded preview of the file.
				image.setImageResource(ICBaseDataUtil.getFileImageRes(item.path));
				image.setVisibility(View.VISIBLE);
				add.setVisibility(View.GONE);
			}else {
				JQImageLoaderUtil.loadThumbnailImage(context, image, item.path);
				indicator.setImageResource(R.drawable.base_smalldelete_icon);
				indicator.setVisibility(View.VISIBLE);
				image.setVisibility(View.VISIBLE);
				add.setVisibility(View.GONE);
			}
		}
	}
}
