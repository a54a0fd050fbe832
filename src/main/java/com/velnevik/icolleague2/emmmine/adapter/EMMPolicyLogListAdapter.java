/*
 * Shows policy log entries with a message, timestamp, app name and action. Rows are recycled
 * through ViewHolder tags, and the timestamp is formatted on every bind. A missing app name falls
 * back to the emm_app_name string, and the message and action are set only when non-empty.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanretia.secure.policy.entity.PolicyLog;
import com.velnevik.icolleague2.emmmine.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class EMMPolicyLogListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<PolicyLog> mDatas;
    private Context mContext;

    public EMMPolicyLogListAdapter(Context context, List<PolicyLog> list){
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            // Inflated with no parent, so the list supplies the row's layout params.
            view = mInflater.inflate(R.layout.emm_log_item,null);
            holder.msg = (TextView) view.findViewById(R.id.emm_policy_log_msg_tv);
            holder.time = (TextView) view.findViewById(R.id.emm_policy_log_time_tv);
            holder.appName = (TextView) view.findViewById(R.id.emm_policy_log_appname_tv);
            holder.action = (TextView) view.findViewById(R.id.emm_policy_log_action_tv);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        PolicyLog item = mDatas.get(i);
        if(!TextUtils.isEmpty(item.msg)){
            holder.msg.setText(item.msg);
        }

        // Date reads item.time as milliseconds since the epoch. The pattern uses the default
        // locale and time zone with a 24-hour hour field, and a new formatter is built for each
        // row.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ts = sdf.format(new Date(item.time));
        holder.time.setText(ts);

        // An entry with no app name is labelled with the emm_app_name resource, so this field is
        // written on every bind.
        if(!TextUtils.isEmpty(item.appName)){
            holder.appName.setText(item.appName);
        }else {
            holder.appName.setText(mContext.getString(R.string.emm_app_name));
        }

        if(!TextUtils.isEmpty(item.action)){
            holder.action.setText(item.action);
        }

        return view;
    }

    /**
     * Holds the four TextViews so recycled rows skip findViewById.
     */
    public class ViewHolder{
        TextView msg;
        TextView time;
        TextView appName;
        TextView action;
    }
}
