/*
 * Renders AppSafeConnect entries, treating any entry also found in splitData as a section header.
 * Headers use a title layout, show only their text and report disabled through isEnabled. All
 * other entries become app rows with a rounded icon inside a sized frame, the app name, and an
 * uninstall button that passes the entry's app code to MyAccessibilityUtils. Icons come from the
 * installed package through PackageManager when the entry has no URL, and otherwise load from the
 * URL with the shared DisplayImageOptions.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.appstore.utils.MyAccessibilityUtils;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.bean.AppSafeConnect;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class EMMDeviceAdapter extends BaseAdapter {
    private List<AppSafeConnect> listData;
    /**
     * Header markers. Membership is checked with contains, which relies on AppSafeConnect equality
     * and scans the list on every isEnabled and getView call.
     */
    private List<AppSafeConnect> splitData;
    private LayoutInflater mInflater;
    private PackageManager packageManager;
    private Context mContext;
    private DisplayImageOptions options;

    public EMMDeviceAdapter(Context context, List<AppSafeConnect> data, List<AppSafeConnect> splitData) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.listData = data;
        this.splitData = splitData;
        // The default header image stands in for an empty URI, a failed load and a load in
        // progress. Loaded icons are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri( R.drawable.base_default_header_img)
                .showImageOnFail(R.drawable.base_default_header_img)
                .showImageOnLoading( R.drawable.base_default_header_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows return false so the list ignores clicks and selection on them.
        if (splitData.contains(listData.get(position))) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is never reused and no holder is stored with setTag. Each call inflates a
        // fresh view from one of the two layouts.
        DeviceViewHolder viewHolder = new DeviceViewHolder();
        View view;
        // Fetched once on first bind, then reused for every icon lookup.
        if (null == packageManager) {
            packageManager = mContext.getPackageManager();
        }
        if (splitData.contains(listData.get(position))) {
            view = mInflater.inflate(R.layout.emm_title_tag_item, null);
            viewHolder.appName = (TextView) view.findViewById(R.id.emm_device_tv_item);
            viewHolder.appName.setText(listData.get(position).getItem());
        } else {
            view = mInflater.inflate(R.layout.emm_device_item, null);
            viewHolder.logo = (RoundedImageView) view
                    .findViewById(R.id.app_item_icon);
            //logo 背景
            viewHolder.mRoundLayout = (RelativeLayout) view
                    .findViewById(R.id.emm_item_message_icon_layout);
            viewHolder.appName = (TextView) view
                    .findViewById(R.id.emm_device_tv_item);
            viewHolder.uninstall = (TextView) view
                    .findViewById(R.id.emm_device_bt_uninstall);
            viewHolder.appName.setText(listData.get(position).getItem());
            //设置logo 背景图的大小
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mContext, 57), DisplayUtil.dip2px(mContext, 57));
            // The frame is 57dp square with a 15dp left margin, and dip2px converts each value to
            // pixels. Replacing the layout params drops any set in the XML.
            layoutParams.leftMargin = DisplayUtil.dip2px(mContext, 15);
            viewHolder.mRoundLayout.setLayoutParams(layoutParams);

            //logo图的大小
            RelativeLayout.LayoutParams layoutParams2 =
                    new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mContext, 56), DisplayUtil.dip2px(mContext, 56));
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.emm_app_layout);
            // The icon is 56dp, one dp smaller than its 57dp frame.
            viewHolder.logo.setLayoutParams(layoutParams2);
            // With no URL, the icon is taken from the installed package named by the app code. If
            // that package is not installed, the exception is printed and the icon keeps whatever
            // the layout gives it.
            if (TextUtils.isEmpty(listData.get(position).getAppurl())) {
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(listData.get(position).getAppcode(), 0);
                    viewHolder.logo.setImageDrawable(applicationInfo.loadIcon(packageManager));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                String appurl = listData.get(position).getAppurl();
                //设置logo
                EMMAppStoreUtil.loadImage(mContext, appurl, viewHolder.logo, options);
            }
            // Uses the position captured when this row was built to pick the app code to
            // uninstall.
            viewHolder.uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyAccessibilityUtils.getInstance(mContext).uninstallApp(listData.get(position).getAppcode(), false);
                }
            });
        }
        return view;
    }

    public class DeviceViewHolder {
        public TextView appName;
        private TextView uninstall;
        RoundedImageView logo;
        RelativeLayout mRoundLayout;

    }
}
