package com.velnevik.icolleague2.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部 tab 栏：每个模块一个 tab（图标、标题、未读数）
 */
public class CustomTabView extends LinearLayout {

    /**
     * tab 点击回调
     */
    public interface OnTabCheckListener {
        void onTabSelected(View v, int position, boolean iSselected);
    }

    private final List<View> mTabViews = new ArrayList<>();

    private final List<TextView> mBadgeViews = new ArrayList<>();

    private List<MenuItemNav> mItems = new ArrayList<>();

    private OnTabCheckListener mOnTabCheckListener;

    public CustomTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public CustomTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabCheckListener(OnTabCheckListener listener) {
        this.mOnTabCheckListener = listener;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private static int parseColor(String color, int defColor) {
        try {
            return TextUtils.isEmpty(color) ? defColor : Color.parseColor(color);
        } catch (Exception e) {
            return defColor;
        }
    }

    /**
     * 按模块列表重建 tab，selectedIndex 为选中的 tab（不触发回调）
     */
    public void refrehsTabViews(List<MenuItemNav> items, int selectedIndex) {
        removeAllViews();
        mTabViews.clear();
        mBadgeViews.clear();
        mItems = items == null ? new ArrayList<MenuItemNav>() : items;
        for (int i = 0; i < mItems.size(); i++) {
            MenuItemNav item = mItems.get(i);
            FrameLayout tab = new FrameLayout(getContext());
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(VERTICAL);
            content.setGravity(Gravity.CENTER);
            content.setPadding(0, dp(4), 0, dp(4));

            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(BitmapUtil.getStateListDrawable(getContext(), item.norIcon, item.preIcon));
            content.addView(icon, new LayoutParams(dp(24), dp(24)));

            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            title.setSingleLine(true);
            int norColor = parseColor(item.textNorColor, Color.GRAY);
            int selColor = parseColor(item.textSelColor, norColor);
            title.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                    new int[]{selColor, norColor}));
            content.addView(title);
            tab.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            TextView badge = new TextView(getContext());
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badge.setGravity(Gravity.CENTER);
            badge.setMinWidth(dp(16));
            badge.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable badgeBg = new GradientDrawable();
            badgeBg.setColor(Color.RED);
            badgeBg.setCornerRadius(dp(8));
            badge.setBackground(badgeBg);
            badge.setVisibility(GONE);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = dp(20);
            badgeParams.topMargin = dp(2);
            tab.addView(badge, badgeParams);

            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            mTabViews.add(tab);
            mBadgeViews.add(badge);
        }
        updateSelected(selectedIndex);
    }

    private void updateSelected(int position) {
        for (int i = 0; i < mTabViews.size(); i++) {
            mTabViews.get(i).setSelected(i == position);
        }
    }

    /**
     * 选中第 position 个 tab，并通知 OnTabCheckListener
     */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= mTabViews.size()) {
            return;
        }
        updateSelected(position);
        if (mOnTabCheckListener != null) {
            mOnTabCheckListener.onTabSelected(mTabViews.get(position), position, true);
        }
    }

    /**
     * 设置模块 moduleId 的 tab 上的未读数，num 为空或不大于 0 时隐藏
     *
     * @param currentPosition 当前选中的 tab
     */
    public void addMapUnReadNum(int currentPosition, String moduleId, String num) {
        for (int i = 0; i < mItems.size() && i < mBadgeViews.size(); i++) {
            if (!TextUtils.equals(mItems.get(i).id, moduleId)) {
                continue;
            }
            int count = 0;
            try {
                count = Integer.parseInt(num);
            } catch (Exception e) {
                count = 0;
            }
            TextView badge = mBadgeViews.get(i);
            if (count > 0) {
                badge.setText(count > 99 ? "99+" : String.valueOf(count));
                badge.setVisibility(VISIBLE);
            } else {
                badge.setVisibility(GONE);
            }
        }
    }
}
