/*
 * Binds a list of attachments to download-list rows, showing each file's name, a type icon and
 * size text that depends on the attachment's status. getView builds or reuses rows through a
 * ViewHolder. updateItemData swaps in a new attachment matched by uuid and then rewrites only the
 * size text of its visible row, without calling notifyDataSetChanged. setOpening and
 * setOpenMenuIndex shape that partial update: while opening is set the row is left alone, and a
 * stored menu index is reopened on a SwipeMenuListView first. convertFileSize formats byte counts
 * for both paths.
 */
package com.velnevik.icolleague2.emm.browser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanretia.browser.entity.Attachment;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.emm.browser.R;

import java.util.List;

public class EMMAttachmentListAdapter extends BaseAdapter {
	
	/**
	 * Index of the swipe menu that updateItem reopens on a SwipeMenuListView; -1 means none.
	 */
	private int mOpenMenuIndex = -1;
	/**
	 * While true, updateItem returns before touching any row.
	 */
	private boolean isOpening = false;
	public void setOpenMenuIndex(int mOpenMenuIndex) {
		this.mOpenMenuIndex = mOpenMenuIndex;
	}
	public void setOpening(boolean isOpening) {
		this.isOpening = isOpening;
	}
	private Context context;
	private List<Attachment> mAttachments;
	private LayoutInflater mInflater;
	private ListView mListView;
	/**
	 * The list reference is stored as given, so updateItemData's set writes into the caller's
	 * list.
	 */
	public EMMAttachmentListAdapter(Context context, List<Attachment> mAttachments, ListView mListView) {
		this.mAttachments = mAttachments;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.mListView = mListView;
	}
	@Override
	public int getCount() {
		return mAttachments.size();
	}
	
	@Override
	public Attachment getItem(int position) {
		return mAttachments.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift if the list is reordered.
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated once and then recycled; the ViewHolder kept in the tag avoids repeated
		// findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.emm_item_download_list,
					null);
			holder.icon = (ImageView) convertView.findViewById(R.id.download_list_icon);
			holder.arrow = (ImageView) convertView.findViewById(R.id.download_list_arrow_iv);
			holder.control = (TextView) convertView.findViewById(R.id.download_list_control_tv);
			holder.fileName = (TextView) convertView.findViewById(R.id.download_list_filename);
			holder.fileSize = (TextView) convertView.findViewById(R.id.download_list_filesize);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Attachment attachment = getItem(position);
		String fileName = attachment.getFileName();
		holder.fileName.setText(fileName);
		iconSwitch(fileName, holder.icon);
		String totalSize = convertFileSize(Long.valueOf(attachment.getSize()));
		// Statuses 3, 4 and 5 show progress as "current/total" with the arrow hidden; status 1 and
		// any other status show only the total with the arrow visible. The control text is set to
		// the cancel string, but the control stays invisible in every branch.
		if(attachment.getStatus() == 3){
			holder.fileSize.setText(convertFileSize(Long.valueOf(attachment.getCurSize()))+"/"+totalSize);
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.control.setVisibility(View.INVISIBLE);
			holder.control.setText(context.getString(R.string.cancel));
		}else if(attachment.getStatus() == 1){
			holder.fileSize.setText(totalSize);
			holder.arrow.setVisibility(View.VISIBLE);
			holder.control.setVisibility(View.INVISIBLE);
		}else if(attachment.getStatus() == 4){
			holder.fileSize.setText(convertFileSize(Long.valueOf(attachment.getCurSize()))+"/"+totalSize);
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.control.setVisibility(View.INVISIBLE);
			holder.control.setText(context.getString(R.string.cancel));
		}else if(attachment.getStatus() == 5){
			holder.fileSize.setText(convertFileSize(Long.valueOf(attachment.getCurSize()))+"/"+totalSize);
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.control.setVisibility(View.INVISIBLE);
			holder.control.setText(context.getString(R.string.cancel));
		}else{
			holder.fileSize.setText(totalSize);
			holder.arrow.setVisibility(View.VISIBLE);
			holder.control.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public class ViewHolder {
		ImageView icon;
		ImageView arrow;
		TextView control;
		TextView fileName;
		TextView fileSize;
	}
	
	/**
	 * Takes the text after the last dot, lowercased, so "Report.PDF" gives "pdf"; a name with no
	 * dot yields the whole name, because lastIndexOf returns -1 and substring starts at 0. A null
	 * or empty name passes "".
	 */
	private void iconSwitch(String fileName, ImageView imageView) {
		String suffix = "";
		if (!TextUtils.isEmpty(fileName)) {
			suffix = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		}
		ICBaseDataUtil.iconSwitch(suffix,imageView);
	}
	
	public void updateItemData(Attachment attachment){
		int position = -1;
		// The loop does not stop at the first match, so with duplicate uuids the last one wins; if
		// nothing matches, nothing changes.
		for (int i = 0; i < mAttachments.size(); i++ ) {
			Attachment mAttachment = mAttachments.get(i);
			if (mAttachment.getUuid().equals(attachment.getUuid())) {
				position = i;
			}
		}
		if(position != -1){
			mAttachments.set(position, attachment);
			updateItem(position);
		}
	}
	
	private void updateItem(int position) {
		if(mListView == null){
			return;
		}
		int visiblePosition = mListView.getFirstVisiblePosition();
		// getChildAt takes an index among the visible children, so the adapter position is shifted
		// by the first visible position; an offscreen row gives null and is skipped.
		View view = mListView.getChildAt(position - visiblePosition);
		if (isOpening) {
			return;
		}
		if(view == null){
			return;
		}
		if(mListView instanceof SwipeMenuListView){
			if(mOpenMenuIndex != -1){
				((SwipeMenuListView)mListView).smoothOpenMenu(mOpenMenuIndex);
			}
		}
		Attachment attachment = getItem(position);
		TextView fileSizeTv = (TextView) view.findViewById(R.id.download_list_filesize);
		// Always writes "current/total", whatever the status, unlike getView.
		fileSizeTv.setText(convertFileSize(Long.valueOf(attachment.getCurSize()))+"/"+convertFileSize(Long.valueOf(attachment.getSize())));
	}
	
	/**
	 * Uses 1024-based units. For example, 1536 gives "1.5 KB", 150 MB of bytes gives "150 MB"
	 * because values above 100 drop the decimal, and 512 gives "512 B".
	 */
	public static String convertFileSize(long size) {
		long kb = 1024;
		long mb = (kb * 1024);
		long gb = (mb * 1024);
		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String
					.format(f > 100
							? "%.0f MB"
							: "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String
					.format(f > 100
							? "%.0f KB"
							: "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}

}
