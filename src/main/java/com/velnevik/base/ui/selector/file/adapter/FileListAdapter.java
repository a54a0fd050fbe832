/*
 * Backs a file-selector list, turning a list of File objects into rows that show an icon, name,
 * size and a right-hand indicator. Callers fill or change the list through the mutators, and each
 * of them calls notifyDataSetChanged so the list redraws. getView reuses row views through a
 * HolderView tag. It marks a file as checked when its absolute path is in the selected list.
 * Directories get a folder icon and an arrow instead of a size and checkbox.
 */
package com.velnevik.base.ui.selector.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.base.ui.R;
import com.velnevik.base.ui.util.JQResUtil;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    private static final int ICON_FOLDER = R.drawable.jq_base_file_icon_folder;

    private static final int ICON_FILE = R.drawable.jq_base_file_icon_file;

    private List<File> mData = new ArrayList<File>();

    private final LayoutInflater mInflater;
    /**
     * Holds absolute path strings. Rows are matched against it by exact string equality, so a
     * relative or differently written path never shows as checked.
     */
    private List<String> selected = new ArrayList<>();
    /**
     * When true, getView hides the right-hand arrow or checkbox on every row.
     */
    private boolean openFile = false;

    private Context context;

    public FileListAdapter(Context context, boolean openFile) {
        mInflater = LayoutInflater.from(context);
        this.openFile = openFile;
        this.context = context;
    }

    /**
     * A null argument keeps the previous selection but still triggers a redraw. A non-null list is
     * kept by reference, so the caller's later changes show up on the next redraw.
     */
    public void setSelected(ArrayList<String> selected) {
        if (selected != null) {
            this.selected = selected;
        }
        notifyDataSetChanged();
    }

    public void add(File file) {
        mData.add(file);
        notifyDataSetChanged();
    }

    public void remove(File file) {
        mData.remove(file);
        notifyDataSetChanged();
    }

    /**
     * List.add(index, ...) throws IndexOutOfBoundsException unless 0 <= index <= getCount().
     */
    public void insert(File file, int index) {
        mData.add(index, file);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public File getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Returns the backing list itself. Changes made through it skip notifyDataSetChanged until a
     * mutator or setSelected is called.
     */
    public List<File> getListItems() {
        return mData;
    }

    /**
     * Stores the caller's list by reference rather than copying it. A null argument makes getCount
     * throw.
     */
    public void setListItems(List<File> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // Inflates and looks up the child views only for new rows. Recycled rows reuse the
        // HolderView stored in their tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.jq_file_selector_adapter_item, null);
            holderView = new HolderView();
            holderView.mFileIconIv = (ImageView) convertView.findViewById(R.id.file_icon_iv);
            holderView.mFileSelectedIv = (ImageView) convertView.findViewById(R.id.iv_select);
            holderView.mFileNameTv = (TextView) convertView.findViewById(R.id.file_name_tv);
            holderView.mFileSizeTv = (TextView) convertView.findViewById(R.id.file_size_tv);
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        File file = getItem(position);
        holderView.mFileNameTv.setText(file.getName());
        if (openFile) {
            holderView.mFileSelectedIv.setVisibility(View.GONE);
        } else {
            holderView.mFileSelectedIv.setVisibility(View.VISIBLE);
        }
        if (file.isDirectory()) {
            holderView.mFileIconIv.setImageResource(ICON_FOLDER);
            holderView.mFileSizeTv.setVisibility(View.GONE);
            // 除了图标不一样,还有右方向的箭头
            holderView.mFileSelectedIv.setImageResource(R.drawable.jq_base_arrow_right);
        } else {// 如果是文件
            if (JQResUtil.isImage(file.getAbsolutePath())) {
                JQResUtil.setFileIcon(file.getName(), holderView.mFileIconIv);
            } else {
                JQResUtil.setFileIcon(file.getAbsolutePath(), holderView.mFileIconIv);
            }
            holderView.mFileSizeTv.setText(JQFileUtil.getFolderSize(file.length()));
            holderView.mFileSizeTv.setVisibility(View.VISIBLE);
            // Only files reach this check. A directory always shows the arrow and never a
            // checkbox, even if its path is in the selected list.
            if (selected.contains(file.getAbsolutePath())) {
                holderView.mFileSelectedIv.setImageResource(R.drawable.jq_base_checkbox_on);
            } else {
                holderView.mFileSelectedIv.setImageResource(R.drawable.jq_base_checkbox_off);
            }
        }
        return convertView;
    }

    public class HolderView {

        public ImageView mFileIconIv;
        public ImageView mFileSelectedIv;
        public TextView mFileNameTv;
        public TextView mFileSizeTv;

    }
}
