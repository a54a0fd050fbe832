/*
 * Builds one list from maps that are either section titles or apps, and shows each in the same
 * emm_app_item row layout. A map with an "icon" value becomes an app row, showing the icon loaded
 * through EMMAppStoreUtil and the "item" text as the name. A map without it becomes a title row,
 * showing "item" as a heading. Maps that also appear in splitData are reported as disabled, so the
 * list view does not treat them as clickable. Row views are reused through a ViewHolder kept as
 * the view tag.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;
import java.util.Map;

/**
 * 安全接入显示应用列表适配器
 *
 */
public class EMMSecureAccessAdapter extends BaseAdapter {

    private List<Map<String, String>> listData;
    /**
     * Entries here mark rows that are not selectable. Membership is tested with List.contains, so
     * it follows the maps' equals, which compares entries.
     */
    private List<Map<String, String>> splitData;
    private Context mContext;
    private LayoutInflater mInflater;
    //默认图片
    private int defaultImgId = 0;
    //加载图片的设置
    private DisplayImageOptions options;

    public EMMSecureAccessAdapter(Context context,
                                  List<Map<String, String>> listData, List<Map<String, String>> splitData) {
        super();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.listData = listData;
        this.splitData = splitData;

        //图片参数的初始化
        defaultImgId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/appstore_app_loadfail", null, null);
        // getIdentifier returns 0 when no drawable named appstore_app_loadfail exists in the
        // context's package, and then the module's default header image is used.
        if (defaultImgId <= 0) {
            defaultImgId = R.drawable.base_default_header_img;
        }

        // One image stands in for empty URIs, failures and loading, and loaded images are cached
        // in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImgId)
                .showImageOnFail(defaultImgId)
                .showImageOnLoading(defaultImgId)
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
        // An entry found in splitData is always disabled; any other entry falls back to
        // BaseAdapter, which enables every row.
        if (splitData.contains(listData.get(position))) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.emm_app_item, null);
            holder = new ViewHolder();
            holder.mTittleItem = (LinearLayout) convertView.findViewById(R.id.emm_tittle_item);
            holder.mAppItem = (LinearLayout) convertView.findViewById(R.id.emm_apps_item);
            holder.mRoundLayout = (RelativeLayout) convertView.findViewById(R.id.emm_item_message_icon_layouts);
            holder.mLogo = (RoundedImageView) convertView.findViewById(R.id.app_item_icon);
            holder.mTittleName = (TextView) convertView.findViewById(R.id.emm_app_tv_item);
            holder.mAppName = (TextView) convertView.findViewById(R.id.emm_app_tv_name);
            // Sizes are fixed once, when the row is inflated: a 57 by 57 container with a left
            // margin of 15, holding a 56 by 56 logo. Each value is passed through
            // DisplayUtil.dip2px, and recycled rows keep these sizes.
            RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mContext, 57), DisplayUtil.dip2px(mContext, 57));
            mLayoutParams.leftMargin = DisplayUtil.dip2px(mContext, 15);
            holder.mRoundLayout.setLayoutParams(mLayoutParams);
            RelativeLayout.LayoutParams mLayoutParam = new RelativeLayout.LayoutParams(DisplayUtil.dip2px(mContext, 56), DisplayUtil.dip2px(mContext, 56));
            // RelativeLayout reads a CENTER_IN_PARENT rule only as on or off, so any nonzero
            // subject such as this id centers the logo in its container.
            mLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT, R.id.emm_app_layout);
            holder.mLogo.setLayoutParams(mLayoutParam);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String pictureUrl = listData.get(position).get("icon");
        // The presence of an icon value decides the row kind. Each branch hides the other half of
        // the layout, so a recycled row can switch between title and app.
        if (pictureUrl != null) {
            holder.mAppItem.setVisibility(View.VISIBLE);
            holder.mTittleItem.setVisibility(View.GONE);

            EMMAppStoreUtil.loadImage(mInflater.getContext(), pictureUrl, holder.mLogo, options);

            holder.mAppName.setText(listData.get(position).get("item"));
        } else {
            holder.mAppItem.setVisibility(View.GONE);
            holder.mTittleItem.setVisibility(View.VISIBLE);

            holder.mTittleName.setText(listData.get(position).get("item"));
        }

        return convertView;
    }

    /**
     * Caches both halves of the shared row layout, so one recycled row can become either kind.
     */
    private class ViewHolder {
        private TextView mTittleName;
        private LinearLayout mTittleItem;
        private LinearLayout mAppItem;
        private TextView mAppName;
        private RoundedImageView mLogo;
        private RelativeLayout mRoundLayout;
    }
}
