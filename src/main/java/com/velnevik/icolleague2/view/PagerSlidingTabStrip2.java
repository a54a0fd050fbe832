package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.initdata.MenuItemNav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按导航项（MenuItemNav）生成标签的 PagerSlidingTabStrip：
 * 每个标签由 setItemResId 指定的布局生成（标题 R.id.textView），文字颜色取导航项的 textNorColor / textSelColor，
 * 可显示未读数，点击标签时回调 OnTabItemClickListen
 */
public class PagerSlidingTabStrip2 extends PagerSlidingTabStrip {

    /** 标签点击回调 */
    public interface OnTabItemClickListen {
        void onTabitemClick(int position);
    }

    private int itemResId;
    private List<MenuItemNav> mItems = new ArrayList<>();
    private OnTabItemClickListen onTabItemClickListen;
    /** 导航项 id -> 未读数 */
    private final Map<String, String> unReadNumMap = new HashMap<>();
    private final Map<String, TextView> badgeViewMap = new HashMap<>();

    public PagerSlidingTabStrip2(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setItemResId(int itemResId) {
        this.itemResId = itemResId;
    }

    public void setmItems(List<MenuItemNav> items) {
        this.mItems = items == null ? new ArrayList<MenuItemNav>() : items;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setOnTabItemClickListen(OnTabItemClickListen listen) {
        this.onTabItemClickListen = listen;
    }

    /** 切到第 position 页 */
    public void setCurrentItem(int position) {
        if (pager != null) {
            pager.setCurrentItem(position);
        }
        currentPosition = position;
        updateTabStyles();
        invalidate();
    }

    /** 每个标签左右内边距设为 space（px），标签按内容宽度排列 */
    public void updateTabStyles(int space) {
        this.tabPadding = space;
        this.shouldExpand = false;
        updateTabStyles();
        requestLayout();
    }

    @Override
    protected void onTabClick(int position) {
        super.onTabClick(position);
        if (onTabItemClickListen != null) {
            onTabItemClickListen.onTabitemClick(position);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        badgeViewMap.clear();
        super.notifyDataSetChanged();
    }

    @Override
    protected View createTabView(int position) {
        MenuItemNav item = position < mItems.size() ? mItems.get(position) : null;
        View itemView = itemResId != 0 ? LayoutInflater.from(getContext()).inflate(itemResId, tabsContainer, false) : null;
        TextView titleTv = itemView == null ? null : (TextView) itemView.findViewById(R.id.textView);
        if (titleTv == null) {
            titleTv = new TextView(getContext());
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setSingleLine();
            itemView = titleTv;
        }
        CharSequence title = item == null ? null : item.title;
        if (TextUtils.isEmpty(title)) {
            title = pager.getAdapter().getPageTitle(position);
        }
        titleTv.setText(title == null ? "" : title);
        if (item == null || TextUtils.isEmpty(item.id)) {
            return itemView;
        }
        // 未读数角标
        FrameLayout tab = new FrameLayout(getContext());
        tab.addView(itemView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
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
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                dp(16), Gravity.TOP | Gravity.RIGHT);
        badgeParams.topMargin = dp(2);
        tab.addView(badge, badgeParams);
        badgeViewMap.put(item.id, badge);
        showUnReadNum(badge, unReadNumMap.get(item.id));
        return tab;
    }

    @Override
    protected void updateTabText(View tab, int position, boolean selected) {
        TextView titleTv = findTitle(tab);
        if (titleTv == null) {
            return;
        }
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        MenuItemNav item = position < mItems.size() ? mItems.get(position) : null;
        int norColor = parseColor(item == null ? null : item.textNorColor, tabTextColor);
        int selColor = parseColor(item == null ? null : item.textSelColor, selectedTabTextColor);
        titleTv.setTextColor(selected ? selColor : norColor);
    }

    private TextView findTitle(View tab) {
        if (tab instanceof FrameLayout && ((FrameLayout) tab).getChildCount() > 0) {
            tab = ((FrameLayout) tab).getChildAt(0);
        }
        if (tab instanceof TextView) {
            return (TextView) tab;
        }
        View title = tab.findViewById(R.id.textView);
        return title instanceof TextView ? (TextView) title : null;
    }

    private static int parseColor(String color, int defColor) {
        try {
            return TextUtils.isEmpty(color) ? defColor : Color.parseColor(color);
        } catch (Exception e) {
            return defColor;
        }
    }

    /**
     * 设置导航项 id 的标签上的未读数，num 为空或不大于 0 时隐藏
     */
    public void addMapUnReadNum(String id, String num) {
        unReadNumMap.put(id, num);
        TextView badge = badgeViewMap.get(id);
        if (badge != null) {
            showUnReadNum(badge, num);
        }
    }

    private void showUnReadNum(TextView badge, String num) {
        int count;
        try {
            count = Integer.parseInt(num);
        } catch (Exception e) {
            count = 0;
        }
        if (count > 0) {
            badge.setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(VISIBLE);
        } else {
            badge.setVisibility(GONE);
        }
    }
}
