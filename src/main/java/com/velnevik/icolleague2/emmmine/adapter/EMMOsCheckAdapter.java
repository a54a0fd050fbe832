/*
 * Shows one text line per OS check result, taken from the "checkResult" key of each HashMap in the
 * list. Rows are recycled through OSViewHolder tags.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.emmmine.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EMMOsCheckAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, String>> list;
    private Context context;

    public EMMOsCheckAdapter(Context context, ArrayList<HashMap<String, String>> list) {

        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OSViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the list's layout params
            // without adding it; ListView adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.emm_os_check_item, parent, false);
            holder = new OSViewHolder();
            holder.checkResult = (TextView) convertView.findViewById(R.id.emm_os_tv_risk);
            convertView.setTag(holder);
        } else {
            holder = (OSViewHolder) convertView.getTag();
        }
        HashMap<String, String> map = list.get(position);
        // A map without the "checkResult" key yields null, which TextView.setText shows as empty
        // text.
        holder.checkResult.setText(map.get("checkResult"));
        return convertView;
    }


    /**
     * Holds the result TextView so recycled rows skip findViewById.
     */
    public class OSViewHolder {
        public TextView checkResult;
    }

}
