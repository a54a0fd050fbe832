/*
 * Lists plain strings, one name per row. setData replaces the list reference and refreshes, and a
 * null list gives zero rows.
 */
package com.velnevik.icolleague2.emmmain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.emmmain.R;

import java.util.List;

public class EMMBlackListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<String> mDataList;


    public EMMBlackListAdapter(Context context, List<String> data) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataList = data;
    }

    public void setData(List<String> data) {
        mDataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates the row and tags its holder only once; recycled views reuse the stored holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.emm_item_white_list, null);
            ViewHold viewHold = new ViewHold();
            viewHold.mNameTv = (TextView) convertView.findViewById(R.id.emm_white_list_name_tv);
            convertView.setTag(viewHold);
        }

        ViewHold viewHold1 = (ViewHold) convertView.getTag();
        // Indexes the list directly; positions stay below getCount, which is 0 when the list is
        // null.
        viewHold1.mNameTv.setText(mDataList.get(position));
        return convertView;
    }

    public static class ViewHold {
        TextView mNameTv;
    }

}
