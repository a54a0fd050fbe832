/*
 * Lists application names from a list of App entries, one name per row, reusing row views through
 * a holder kept in the view tag.
 */
package com.velnevik.icolleague2.emmmain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanretia.base.entity.App;
import com.velnevik.icolleague2.emmmain.R;

import java.util.List;

public class EMMWhiteListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * May be null, in which case the list shows no rows; there is no setter, so the adapter keeps
     * the constructor's list for its whole life.
     */
    private List<App> mDataList;

    public EMMWhiteListAdapter(Context context, List<App> dataList) {
        mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        mDataList = dataList;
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
        ViewHold hold = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.emm_item_white_list, null);
            hold = new ViewHold();
            hold.mNameTv = (TextView) convertView.findViewById(R.id.emm_white_list_name_tv);
            convertView.setTag(hold);
        }

        hold = (ViewHold) convertView.getTag();
        App app = mDataList.get(position);
        // Only the name from getAppname is shown; no other App field is bound to the row.
        hold.mNameTv.setText(app.getAppname());
        return convertView;
    }

    public static class ViewHold {
        TextView mNameTv;
    }
}
