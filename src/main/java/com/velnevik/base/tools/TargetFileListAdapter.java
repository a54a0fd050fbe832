/*
 * Adapts the direct children of one directory to a ListView. The children are listed once at
 * construction, and each row shows a folder or file icon next to the child's name.
 */
package com.velnevik.base.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;

import java.io.File;

/**
 * 类描述：ListView适配器
 */
public class TargetFileListAdapter extends BaseAdapter {

    private Context context;
    private File[] targetList;

    public TargetFileListAdapter(Context context, File destFile) {
        this.context = context;
        // The listing is a snapshot: files created or removed later do not appear until a new
        // adapter is built for the directory.
        targetList = destFile.listFiles();
    }

    @Override
    public int getCount() {
        return targetList.length;
    }

    @Override
    public Object getItem(int position) {
        return targetList[position];
    }

    @Override
    public long getItemId(int position) {
        // The array position doubles as the row id, since the array offers no other key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; the icon and the name are both reset below for
            // every position, so nothing from an earlier row carries over.
            convertView = LayoutInflater.from(context).inflate(R.layout.jq_uncompress_file_item, parent, false);
        }
        File curFile = targetList[position];
        ImageView fileIconImageView = (ImageView) convertView.findViewById(R.id.jq_file_icon);
        // Directories get the folder icon, and every other entry gets the file icon.
        if (curFile.isDirectory()) {
            fileIconImageView.setImageResource(R.drawable.jq_uncompress_folder);
        } else {
            fileIconImageView.setImageResource(R.drawable.jq_uncompress_file);
        }
        TextView fileNameTextView = (TextView) convertView.findViewById(R.id.jq_file_name);
        fileNameTextView.setText(curFile.getName());
        return convertView;
    }
}
