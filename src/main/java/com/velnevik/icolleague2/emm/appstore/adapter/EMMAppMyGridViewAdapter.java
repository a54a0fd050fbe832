package com.velnevik.icolleague2.emm.appstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.base.entity.App;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.velnevik.icolleague2.emm.appstore.OnChangeListener;
import com.velnevik.icolleague2.emm.appstore.R;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * “我的应用”九宫格：应用图标、名称、未读角标；编辑状态下可删除的应用显示删除标记。
 * appcode 为空的应用是最后的“添加应用”按钮。
 */
public class EMMAppMyGridViewAdapter extends BaseAdapter {

    protected Context mContext;
    private List<App> mAppList;
    private boolean isShowDelete = false;
    private OnChangeListener mListener;
    private Map<String, Integer> mUnReadNumMap = new HashMap<>();
    private DisplayImageOptions options;

    public EMMAppMyGridViewAdapter(Context context, List<App> appList) {
        this.mContext = context;
        this.mAppList = appList == null ? new ArrayList<App>() : appList;
        this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.appstore_app_loadfail)
                .showImageOnFail(R.drawable.appstore_app_loadfail).showImageOnLoading(R.drawable.appstore_app_loadfail)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void setAppList(List<App> appList) {
        this.mAppList = appList == null ? new ArrayList<App>() : appList;
        notifyDataSetChanged();
    }

    public List<App> getAppInfoList() {
        return mAppList;
    }

    public void setListener(OnChangeListener listener) {
        this.mListener = listener;
    }

    public boolean isShowDelete() {
        return isShowDelete;
    }

    public void setIsShowDelete(boolean showDelete) {
        this.isShowDelete = showDelete;
        if (mListener != null) {
            mListener.onEditState(showDelete);
        }
        notifyDataSetChanged();
    }

    /**
     * 更新应用未读数，key 为 appcode
     */
    public void updateUnReadNumByAppCode(Map<String, Integer> unReadNumMap) {
        this.mUnReadNumMap = unReadNumMap == null ? new HashMap<String, Integer>() : unReadNumMap;
        notifyDataSetChanged();
    }

    /**
     * 拖动排序：交给监听者调整列表顺序并保存
     */
    public void reorderItems(int oldPosition, int newPosition) {
        if (mListener != null) {
            mListener.onChange(oldPosition, newPosition);
        }
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public App getItem(int position) {
        return mAppList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = createItemView(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        App app = getItem(position);
        if (TextUtils.isEmpty(app.getAppcode())) {
            // 添加应用
            holder.iconIv.setImageResource(R.drawable.appstore_more_selector);
            holder.nameTv.setText(R.string.appstore_label_add_app);
            holder.numTv.setVisibility(View.GONE);
            holder.deleteTv.setVisibility(View.GONE);
            return convertView;
        }
        holder.nameTv.setText(app.getAppname());
        EMMAppStoreUtil.loadImage(mContext, app.getIcourl(), holder.iconIv, options);
        Integer num = mUnReadNumMap.get(app.getAppcode());
        if (num != null && num > 0 && !isShowDelete) {
            holder.numTv.setVisibility(View.VISIBLE);
            holder.numTv.setText(num > 99 ? "99+" : String.valueOf(num));
        } else {
            holder.numTv.setVisibility(View.GONE);
        }
        // 默认关注（ifollow 为 1）的应用不能删除
        holder.deleteTv.setVisibility(isShowDelete && !"1".equals(app.getIfollow()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private View createItemView(ViewHolder holder) {
        int iconSize = DisplayUtil.dip2px(mContext, 48);
        int badgeSize = DisplayUtil.dip2px(mContext, 18);
        LinearLayout item = new LinearLayout(mContext);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        // 格子高 90dp（EMMWKMyAppFragment 按 90dp 一行设置九宫格高度）：上下留白 + 角标半高 + 图标 + 名称
        item.setPadding(0, DisplayUtil.dip2px(mContext, 5), 0, DisplayUtil.dip2px(mContext, 5));

        FrameLayout iconLayout = new FrameLayout(mContext);
        holder.iconIv = new ImageView(mContext);
        holder.iconIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER_HORIZONTAL);
        iconParams.setMargins(badgeSize / 2, badgeSize / 2, badgeSize / 2, 0);
        iconLayout.addView(holder.iconIv, iconParams);

        holder.numTv = createBadge(Color.RED, badgeSize);
        iconLayout.addView(holder.numTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, badgeSize, Gravity.TOP | Gravity.RIGHT));
        holder.deleteTv = createBadge(Color.GRAY, badgeSize);
        holder.deleteTv.setText("-");
        iconLayout.addView(holder.deleteTv, new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.LEFT));
        item.addView(iconLayout);

        holder.nameTv = new TextView(mContext);
        holder.nameTv.setSingleLine(true);
        holder.nameTv.setEllipsize(TextUtils.TruncateAt.END);
        holder.nameTv.setGravity(Gravity.CENTER);
        holder.nameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        item.addView(holder.nameTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    private TextView createBadge(int color, int size) {
        TextView badge = new TextView(mContext);
        badge.setMinWidth(size);
        badge.setGravity(Gravity.CENTER);
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(size / 2f);
        badge.setBackground(bg);
        badge.setVisibility(View.GONE);
        return badge;
    }

    static class ViewHolder {
        ImageView iconIv;
        TextView nameTv;
        TextView numTv;
        TextView deleteTv;
    }
}
