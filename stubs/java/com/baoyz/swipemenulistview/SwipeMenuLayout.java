// Stand-in for SwipeMenuListView's row (com.baoyz.swipemenulistview.SwipeMenuLayout): the adapter's
// row view with the row's menu buttons beside it, shown while the menu is open. A button tap goes
// to the list's menu click listener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SwipeMenuLayout extends LinearLayout {

    private final SwipeMenuListView mListView;
    private final SwipeMenu mMenu;
    private final LinearLayout mMenuView;
    private View mContentView;
    private int mPosition;

    SwipeMenuLayout(View contentView, SwipeMenu menu, SwipeMenuListView listView) {
        super(contentView.getContext());
        setOrientation(HORIZONTAL);
        mListView = listView;
        mMenu = menu;
        mMenuView = new LinearLayout(getContext());
        mMenuView.setOrientation(HORIZONTAL);
        mMenuView.setVisibility(GONE);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            mMenuView.addView(createItemView(items.get(i), i));
        }
        setContentView(contentView);
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private View createItemView(SwipeMenuItem item, final int index) {
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setLayoutParams(new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
        if (item.getBackground() != null) {
            itemView.setBackground(item.getBackground());
        }
        if (item.getIcon() != null) {
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(item.getIcon());
            itemView.addView(icon);
        }
        String title = mMenu.getViewType() == 1 && item.getTitle2() != null ? item.getTitle2() : item.getTitle();
        if (title != null) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(item.getTitleColor());
            if (item.getTitleSize() > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            itemView.addView(titleView);
        }
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListView.onMenuItemClick(SwipeMenuLayout.this, index);
            }
        });
        return itemView;
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        if (contentView == mContentView) {
            return;
        }
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        addView(contentView, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    public boolean isOpen() {
        return mMenuView.getVisibility() == VISIBLE;
    }

    public void openMenu() {
        if (!mMenu.getMenuItems().isEmpty()) {
            mMenuView.setVisibility(VISIBLE);
            mListView.onMenuOpened(this);
        }
    }

    /** Hides the menu without telling the list's listeners (a recycled row). */
    void resetMenu() {
        if (isOpen()) {
            mMenuView.setVisibility(GONE);
            mListView.onMenuReset(this);
        }
    }

    public void closeMenu() {
        if (isOpen()) {
            mMenuView.setVisibility(GONE);
            mListView.onMenuClosed(this);
        }
    }
}
