/*
 * Lists File entries, each row showing the file name and an icon. Directories get a folder icon;
 * other files get an icon chosen by ICBaseDataUtil from the lowercased extension. getCount treats
 * a null list as empty, and setDataList replaces the list and redraws at once. encod is only
 * stored and returned through setEncod and getEncode; nothing here reads it.
 */
package com.velnevik.base.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.base.ui.R;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;

import java.io.File;
import java.util.List;

public class JQBaseUncompresResultAdapter extends BaseAdapter {

    private List<File> mFileList;
    private LayoutInflater mInflater;
    private String encod = "";

    public JQBaseUncompresResultAdapter(Context context,List<File> fileNameList) {
        this.mFileList = fileNameList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Unlike the constructor, this calls notifyDataSetChanged so the list redraws.
     */
    public void setDataList(List<File> fileNameList) {
        mFileList = fileNameList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFileList == null ? 0 : mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFileList == null ? null : mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so item IDs cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.jq_base_uncompres_file_item, null);
            hold = new ViewHold();
            hold.mFileIcon = (ImageView) convertView.findViewById(R.id.emm_file_reader_file_icon);
            hold.mFileNameTv = (TextView) convertView.findViewById(R.id.emm_file_reader_file_tv);
            convertView.setTag(hold);
        } else {
            hold = (ViewHold) convertView.getTag();
        }
        File mFile = mFileList.get(position);
        String fileName = mFile.getName();
        hold.mFileNameTv.setText(fileName);
        String extName = "";
        // The extension is the text after the last dot, lowercased: 'Report.PDF' gives 'pdf'. A
        // name without a dot gives the whole name, and an empty name leaves ''.
        if (!TextUtils.isEmpty(mFile.getName()))
            extName = mFile.getName().substring(mFile.getName().lastIndexOf(".") + 1).toLowerCase();
        // Directories get the folder icon whatever their extension; only files go through
        // setFileIcon.
        if (mFile.isDirectory())
            hold.mFileIcon.setImageResource(R.drawable.jq_base_file_icon_folder);
        else
            setFileIcon(hold.mFileIcon, extName);

        return convertView;
    }

    private void setFileIcon(ImageView view, String extName) {
        ICBaseDataUtil.iconSwitch(extName, view);
    }

    public static class ViewHold {
        ImageView mFileIcon;
        TextView mFileNameTv;
    }
    public void setEncod(String encod){
        this.encod = encod;
    }

    public String getEncode() {
        return encod;
    }
}
