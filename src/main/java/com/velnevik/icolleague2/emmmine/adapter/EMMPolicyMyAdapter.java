/*
 * Lists security policies, one card per SecpolicylistEntity, showing only the first
 * SecpolicyinfoEntity of each. A card holds five sub-rows for name, time, id, type and detail.
 * Each sub-row contains the same child IDs, device_description and device_property, so children
 * are looked up inside each sub-row view. Labels come from the policy_title string array at
 * indexes 0 to 4 in that order. The detail sub-row hides its value and divider, shows an arrow
 * image, and on tap opens EMMPolicyDetailActivity with the whole entity.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.activity.EMMPolicyDetailActivity;

import java.util.List;

public class EMMPolicyMyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SecpolicyBean.SecpolicylistEntity> mDatas;
    private Context mContext;
    /**
     * Read once in the constructor. The array needs at least five entries, or propertys[4] throws
     * ArrayIndexOutOfBoundsException on the first bind.
     */
    private String[] propertys;

    public EMMPolicyMyAdapter(Context context, List<SecpolicyBean.SecpolicylistEntity> list) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = list;
        this.mContext = context;
        propertys =  mContext.getResources().getStringArray(R.array.policy_title);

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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.emm_item_policy_my, null);
            // Each holder field is a sub-row view, not a TextView. Because the child IDs repeat
            // across sub-rows, looking them up on the card would only reach the first match.
            holder.name = view.findViewById(R.id.policy_name);
            holder.time = view.findViewById(R.id.policy_time);
            holder.id = view.findViewById(R.id.policy_id);
            holder.type = view.findViewById(R.id.policy_type);
            holder.detail = view.findViewById(R.id.policy_detail);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only the first info entry is shown. An entity with an empty secpolicyinfo list throws
        // IndexOutOfBoundsException here.
        SecpolicyBean.SecpolicylistEntity.SecpolicyinfoEntity item = mDatas.get(position).secpolicyinfo.get(0);
        // A label and its value are written only when the value is non-empty; otherwise the
        // sub-row keeps the text already in it.
        if (!TextUtils.isEmpty(item.strsecpolicyname)) {
            ((TextView) holder.name.findViewById(R.id.device_description)).setText(propertys[0]);
            ((TextView) holder.name.findViewById(R.id.device_property)).setText(item.strsecpolicyname);
        }

        if (!TextUtils.isEmpty(item.dtlastedittime)) {
            ((TextView) holder.time.findViewById(R.id.device_description)).setText(propertys[1]);
            ((TextView) holder.time.findViewById(R.id.device_property)).setText(item.dtlastedittime);
        }

        if (!TextUtils.isEmpty(item.uidsecpolicyid)) {
            ((TextView) holder.id.findViewById(R.id.device_description)).setText(propertys[2]);
            ((TextView) holder.id.findViewById(R.id.device_property)).setText(item.uidsecpolicyid);
        }
        if (!TextUtils.isEmpty(item.isecpolicytype)) {
            ((TextView) holder.type.findViewById(R.id.device_description)).setText(propertys[3]);
            ((TextView) holder.type.findViewById(R.id.device_property)).setText(item.isecpolicytype);
        }

        ((TextView) holder.detail.findViewById(R.id.device_description)).setText(propertys[4]);
        // In the detail sub-row, the divider and value text are hidden and the arrow image is
        // shown instead. This runs on every bind, whatever the item holds.
        View view2 = holder.detail.findViewById(R.id.device_detail_line);
        TextView description = (TextView) holder.detail.findViewById(R.id.device_property);
        ImageView imgRight = (ImageView) holder.detail.findViewById(R.id.device_property_iv);
        view2.setVisibility(View.GONE);
        description.setVisibility(View.GONE);
        imgRight.setVisibility(View.VISIBLE);


        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mDatas by the captured position at click time and passes the whole entity,
                // not only its first info entry.
                EMMPolicyDetailActivity.launch(mContext,mDatas.get(position));

            }
        });

        return view;
    }

    /**
     * Holds the five sub-row views, whose children are resolved again on each bind.
     */
    public class ViewHolder {
        View type;
        View id;
        View name;
        View time;
        View detail;
    }
}
