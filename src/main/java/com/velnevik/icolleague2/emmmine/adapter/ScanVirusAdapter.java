/*
 * Shows one scan-result row per app: the installed package's name and icon, plus a green or red
 * status image depending on whether the entry's package type is SAFE_TYPE. setPackageList stores
 * the list and looks up each package's PackageInfo once, into a map keyed by package name. getView
 * then reads that map instead of querying the package manager for each row. Entries whose package
 * was not found have no map entry, and getView sets nothing for them.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.bean.AppPackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 *病毒扫描适配器
 */
public class ScanVirusAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<AppPackageInfo> packageList;
    private LayoutInflater inflater;
    /**
     * PackageInfo per package name, filled by setPackageList; a missing key means the lookup for
     * that package failed.
     */
    private Map<String, PackageInfo> packageInfoMap;
    private PackageManager packageManager;

    public ScanVirusAdapter(Context context, ArrayList<AppPackageInfo> arrayList) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        packageInfoMap = new HashMap<>();
        // mContext must already be set here, since setPackageList uses it for package lookups.
        setPackageList(arrayList);
        packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int i) {
        return packageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.emm_item_set_result_scan_virus, null);
            holder = new ViewHolder();
            holder.appIconIv = (ImageView) view.findViewById(R.id.iv_scan_app);
            holder.appNameTv = (TextView) view.findViewById(R.id.tv_scan_app_name);
            holder.appStausIv = (ImageView) view.findViewById(R.id.iv_scan_app_staus);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AppPackageInfo packageInfo = packageList.get(i);
        PackageInfo info = packageInfoMap.get(packageInfo.getPackageName());
        // Only rows whose package was found in setPackageList get a name, icon and status.
        if (packageInfo != null && info != null) {
            holder.appNameTv.setText(info.applicationInfo.loadLabel(packageManager));
            holder.appIconIv.setImageDrawable(info.applicationInfo.loadIcon(packageManager));
            // Any package type other than SAFE_TYPE, including null, gets the red status image.
            if(AppPackageInfo.PackageType.SAFE_TYPE.equals(packageInfo.getPackageType())){
                holder.appStausIv.setImageResource(R.drawable.ic_set_green_staus_ok);
            }else{
                holder.appStausIv.setImageResource(R.drawable.ic_set_red_staus_error);
            }
        }
        return view;
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void setPackageList(ArrayList<AppPackageInfo> list) {
        // A null list becomes an empty one, so getCount and getItem always have a list to read.
        if (list == null) {
            packageList = new ArrayList<>();
        } else {
            packageList = list;
        }
        // An empty list skips both the lookups and the change notification.
        if (!packageList.isEmpty()) {
            for (AppPackageInfo appPackageInfo : list) {
                PackageInfo packageInfo;
                try {
                    // Flags 0 fetch basic package data; its applicationInfo supplies the label and
                    // icon in getView.
                    packageInfo = mContext.getPackageManager().getPackageInfo(appPackageInfo.getPackageName(), 0);
                    packageInfoMap.put(appPackageInfo.getPackageName(), packageInfo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        ImageView appIconIv;
        ImageView appStausIv;
        TextView appNameTv;
    }
}
