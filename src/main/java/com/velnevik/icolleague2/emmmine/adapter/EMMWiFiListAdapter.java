/*
 * Shows Wi-Fi networks as rows with the SSID and a security label, and reuses row views through a
 * ViewHolder kept as the view tag. The security field is a numeric string. getView turns 0 into a
 * string-resource label and 1 to 3 into a short scheme name.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanretia.tools.entity.EMMWifiInfo;
import com.velnevik.icolleague2.emmmine.R;

import java.util.List;

/**
 * WiFi列表适配器
 *
 */
public class EMMWiFiListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<EMMWifiInfo> mDatas;
    private Context mContext;

    public EMMWiFiListAdapter(Context context, List<EMMWifiInfo> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public EMMWifiInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            // The row is inflated without a parent, and the holder keeps its two text views.
            convertView = mInflater.inflate(R.layout.emm_item_wifi_list, null);
            holder.ssidTv = (TextView) convertView.findViewById(R.id.wifi_ssid_tv);
            holder.safeTv = (TextView) convertView.findViewById(R.id.wifi_safe_value_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        EMMWifiInfo info = mDatas.get(position);
        // Each text is set only when its source value is non-empty; otherwise the view's current
        // text stays.
        if (!TextUtils.isEmpty(info.getStrssid())) {
            holder.ssidTv.setText(info.getStrssid());
        }
        if (!TextUtils.isEmpty(info.getIsafe())) {
            // Integer.valueOf throws NumberFormatException for a non-numeric string. For example,
            // "2" gives PSK, while "7" matches no case, leaves isafeTxt null and sets no text.
            int isafe = Integer.valueOf(info.getIsafe());
            String isafeTxt = null;
            switch (isafe) {
                case 0:
                    isafeTxt = mContext.getResources().getString(R.string.emm_securepolicy_no);
                    break;
                case 1:
                    isafeTxt = "WEP";
                    break;
                case 2:
                    isafeTxt = "PSK";
                    break;
                case 3:
                    isafeTxt = "EAP";
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(isafeTxt))
                holder.safeTv.setText(isafeTxt);
        }
        return convertView;
    }

    /**
     * Holds the SSID and security views of one row.
     */
    public class ViewHolder {
        TextView ssidTv;
        TextView safeTv;
    }
}
