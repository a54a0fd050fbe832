/*
 * Shows a list of File objects as rows with a name and an icon. Directories get a folder drawable,
 * and other files get an icon that ICBaseDataUtil chooses from the file name. setDataList swaps
 * the list and refreshes, while getView reuses inflated rows through a tagged holder.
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
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件基类adapter
 */
public class BaseFileAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list; a null list is tolerated by getCount, which then reports
	 * zero rows.
	 */
	private List<File> dataList = new ArrayList<File>();
	private Context context;
	private LayoutInflater mInflater;

	public BaseFileAdapter(Context context, List<File> list) {
		super();
		this.context = context;
		this.dataList = list;
		mInflater = LayoutInflater.from(context);
	}

	public void setDataList(List<File> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public File getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolde holde;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.base_uncompress_file_item,
					null);
			holde = new ViewHolde();
			holde.mItemName = (TextView)convertView.findViewById(R.id.file_name);
			holde.mItemIcon =(ImageView) convertView.findViewById(R.id.file_icon);
			convertView.setTag(holde);
		} else {
			holde = (ViewHolde) convertView.getTag();
		}
		holde.mItemName.setText(getItem(position).getName());
		// Directories are checked first, so a folder whose name looks like a file name, such as
		// "backup.zip", still shows the folder icon.
		if (getItem(position).isDirectory()) {
			holde.mItemIcon.setImageResource(R.drawable.base_folder_icon);
		} else {
			// Only the name is passed, so for "report.pdf" ICBaseDataUtil picks the drawable from
			// that text without opening the file.
			holde.mItemIcon.setImageResource(ICBaseDataUtil.getFileImageRes(getItem(position).getName()));
		}
		return convertView;
	}

	class ViewHolde {
		TextView mItemName;
		ImageView mItemIcon;
	}
}
