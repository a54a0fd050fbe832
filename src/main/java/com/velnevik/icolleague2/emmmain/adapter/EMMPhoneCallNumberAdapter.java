/*
 * Lists plain phone number strings one per row, binding each string into the number text view of a
 * recycled row layout.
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

public class EMMPhoneCallNumberAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * May be null, in which case getCount reports zero rows and getItem returns null.
     */
    private List<String> mDataList;

    public EMMPhoneCallNumberAdapter(Context context, List<String> dataList) {
        mContext = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setDataList(List<String> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public String getItem(int position) {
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
        // Recycled rows carry their holder in the view tag, so only a fresh row inflates the
        // layout and looks up the text view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.emm_item_call, null);
            hold = new ViewHold();
            hold.mNumberTv = (TextView) convertView.findViewById(R.id.emm_phone_number_tv);
            convertView.setTag(hold);
        }
        hold = (ViewHold) convertView.getTag();
        hold.mNumberTv.setText(mDataList.get(position));
        return convertView;
    }

    public static class ViewHold {
        TextView mNumberTv;
    }
}
