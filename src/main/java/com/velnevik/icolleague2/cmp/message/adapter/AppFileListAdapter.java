/*
 * Feeds an expandable list of local files grouped under titles, shown on a screen where the user
 * picks files. Group titles come from groupArray, and each group's files come from childArray
 * under a key made from the group's index as text. When fileType is "image", each child row is a
 * grid of thumbnails built from the group's first entry. Otherwise each child is one file row with
 * name, size, a check mark and an icon. The check state is read from the hosting
 * MessageChoseFileActivity on every bind, so a redraw reflects its current choices.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.cmp.message.activity.MessageChoseFileActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.FileInfoBean;
import com.velnevik.icolleague2.cmp.message.util.MyVideoThumbLoader;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.view.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class AppFileListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group titles in display order; a null list counts as zero groups.
	 */
	ArrayList<String> groupArray;
	/**
	 * Files per group, keyed by the group index as text: group 2 is looked up under "2". A missing
	 * key counts as an empty group in getChildrenCount.
	 */
	HashMap<String, ArrayList<FileInfoBean>> childArray;
	
	/**
	 * Child view type for the thumbnail grid; together with LIST these are the two types counted
	 * by getChildTypeCount.
	 */
	public static final int PIC = 0;
	public static final int LIST = 1;
	
	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Compared with "image" in getChildType to pick the grid layout for every child of every
	 * group.
	 */
	private String fileType;
	
	private MyVideoThumbLoader mVideoThumbLoader;

	public AppFileListAdapter(Context context, ArrayList<String> groupArray,
			HashMap<String, ArrayList<FileInfoBean>> childArray,String filetype) {
		this.groupArray = groupArray;
		this.childArray = childArray;
		this.context = context;
		this.fileType = filetype;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mVideoThumbLoader = new MyVideoThumbLoader();
	}

	@Override
	public int getGroupCount() {
		return groupArray!=null? groupArray.size():0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childArray.get(groupPosition+"") != null?childArray.get(groupPosition+"").size() : 0;
	}

	@Override
	public String getGroup(int groupPosition) {
		return groupArray != null ? groupArray.get(groupPosition) : null;
	}

	@Override
	public FileInfoBean getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this has no null check, so the group must have an entry in
		// childArray and childPosition must be in range.
		return childArray.get(groupPosition+"").get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// A fresh row stores its holder as the tag, and a recycled row takes that holder back
		// instead of finding its views again.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.fragment_file_list_group, parent,false);
			holder = new GroupViewHolder();
			holder.fileGroupTitle = (TextView)convertView.findViewById(R.id.file_group_title);
			holder.indicatorIv = (ImageView)convertView.findViewById(R.id.indicator_iv);
			convertView.setTag(holder);
		}else{
			holder = (GroupViewHolder)convertView.getTag();
		}
		// The arrow points up while the group is open and down while it is closed.
		if(isExpanded){
			holder.indicatorIv.setImageDrawable(this.context.getResources().getDrawable(R.drawable.base_arrow_up_icon));
		}else{
			holder.indicatorIv.setImageDrawable(this.context.getResources().getDrawable(R.drawable.base_arrow_down_icon));
		}
		holder.fileGroupTitle.setText(getGroup(groupPosition));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override  
    public int getChildTypeCount() {  
        return 2;  
    }
	
	@Override  
    public int getChildType(int groupPosition, int childPosition) {  
        // The type depends only on fileType and not on the positions, so all children share one
        // layout kind.
        if(TextUtils.equals(fileType, "image")){
            return PIC;
        }else{
            return LIST;
        } 
    }

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int viewType= getChildType(groupPosition,childPosition);
		//图片
		if (viewType == PIC) {  
			ItemViewImageHolder holder;
			// The grid row is inflated anew on every call, and convertView is not reused.
			convertView = inflater.inflate(R.layout.file_list_grid_item, parent,false);
			holder = new ItemViewImageHolder();
			holder.gridView = (CustomGridView) convertView.findViewById(R.id.grid);
			FileImageAdapter adapter = new FileImageAdapter(context);
			// Only the group's first bean is read, and its childs list supplies every thumbnail in
			// the grid.
			adapter.setData(childArray.get(groupPosition+"").get(0).childs);
			holder.gridView.setAdapter(adapter);
        }else{
        	// List rows are also inflated anew, with no parent, so the root's layout parameters
        	// from the layout file are not applied.
        	convertView = inflater.inflate(R.layout.fragment_file_list_child_item, null);
			ItemViewHolder holder;
			
			holder = new ItemViewHolder();
			holder.fileChoseIv = (ImageView) convertView.findViewById(R.id.filechoice_iv);
			holder.fileIco = (ImageView) convertView.findViewById(R.id.fileimage_iv);
			holder.fileSize = (TextView) convertView.findViewById(R.id.filesize_tv);
			holder.fileTitle = (TextView) convertView.findViewById(R.id.filename_tv);
			
			FileInfoBean dataBean = getChild(groupPosition, childPosition);
			holder.fileTitle.setText(dataBean.fileName);
			holder.fileSize.setText(dataBean.fileFormatSize);
			// The context must be a MessageChoseFileActivity, because it is cast to ask whether
			// this file is already chosen.
			if(((MessageChoseFileActivity)context).fileHasChoice(dataBean)){
				holder.fileChoseIv.setBackgroundResource(R.drawable.base_check);
			}else{
				holder.fileChoseIv.setBackgroundResource(R.drawable.base_uncheck);
			}
			
			// Any exception while choosing the icon, such as one from a null fileExt, is printed,
			// and the icon stays as inflated.
			try {
				// Audio and video extensions match regardless of case and get a thumbnail loaded
				// asynchronously from the file path, which is first set as the view's tag.
				if (dataBean.fileExt.equalsIgnoreCase(".mp3") || dataBean.fileExt.equalsIgnoreCase(".wav")
						|| dataBean.fileExt.equalsIgnoreCase(".3gp") || dataBean.fileExt.equalsIgnoreCase(".avi")
						|| dataBean.fileExt.equalsIgnoreCase(".mp4") || dataBean.fileExt.equalsIgnoreCase(".flv")
						|| dataBean.fileExt.equalsIgnoreCase(".mrvb")) {
					holder.fileIco.setTag(dataBean.filePath);
					mVideoThumbLoader.showThumbByAsynctack(dataBean.filePath, holder.fileIco);
				} else if (TextUtils.equals(".apk", dataBean.fileExt)) {
					Drawable icon = PackageUtils.getApkIcon(context, dataBean.filePath);
					if (icon != null) {
						holder.fileIco.setImageDrawable(icon);
					} else {
						holder.fileIco.setImageResource(R.drawable.qfav_list_thumb_unknown);
					}
				} else {
					// Any other file gets a type icon chosen from its path.
					int resId = ICBaseDataUtil.getFileImageRes(dataBean.filePath);
					holder.fileIco.setImageResource(resId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return convertView;
	}

	private class GroupViewHolder {
		public RelativeLayout rootView;
		public TextView fileGroupTitle;
		public ImageView indicatorIv;
	}
	
	class ItemViewHolder {
		public ImageView fileChoseIv;
		public ImageView fileIco;
		public TextView fileTitle;
		public TextView fileSize;
	}
	
	class ItemViewImageHolder {
		public CustomGridView gridView;
	}
}
