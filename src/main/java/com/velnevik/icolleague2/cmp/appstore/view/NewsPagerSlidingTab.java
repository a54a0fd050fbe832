package com.velnevik.icolleague2.cmp.appstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.service.bean.NewsDataBean;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻分类标签栏：每个分类一个标签（布局由 setItemResId 指定，显示分类名），与 ViewPager 联动，
 * 当前标签下方画指示线
 */
public class NewsPagerSlidingTab extends HorizontalScrollView {

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mItemResId = 0;
    private int mSelectedBackgroundColor = Color.TRANSPARENT;
    private List<NewsDataBean.DatasEntity> mItems = new ArrayList<>();
    private ViewPager mViewPager;
    private int mCurrentPosition = 0;

    public NewsPagerSlidingTab(Context context) {
        this(context, null);
    }

    public NewsPagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(Color.rgb(0x2E, 0x8B, 0xF0));
    }

    /** 标签的布局 */
    public void setItemResId(int itemResId) {
        this.mItemResId = itemResId;
    }

    /** 选中标签的背景色 */
    public void setSelectedTextColorResource(int colorResId) {
        this.mSelectedBackgroundColor = getResources().getColor(colorResId);
        updateSelection();
    }

    public void setmItems(List<NewsDataBean.DatasEntity> items) {
        this.mItems = items == null ? new ArrayList<NewsDataBean.DatasEntity>() : items;
        mTabsContainer.removeAllViews();
        for (int i = 0; i < mItems.size(); i++) {
            final int position = i;
            View tab = createTab(mItems.get(i).name);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        updateSelection();
    }

    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                updateSelection();
            }
        });
    }

    public void setCurrentItem(int position) {
        mCurrentPosition = position;
        if (mViewPager != null && mViewPager.getAdapter() != null && position < mViewPager.getAdapter().getCount()) {
            mViewPager.setCurrentItem(position);
        }
        updateSelection();
    }

    private View createTab(String name) {
        View tab = mItemResId != 0 ? LayoutInflater.from(getContext()).inflate(mItemResId, mTabsContainer, false) : null;
        TextView textView = tab == null ? null : findTextView(tab);
        if (tab == null || textView == null) {
            textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            int padding = DisplayUtil.dip2px(getContext(), 12);
            textView.setPadding(padding, 0, padding, 0);
            tab = textView;
        }
        textView.setText(name);
        return tab;
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView textView = findTextView(group.getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }

    private void updateSelection() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            tab.setSelected(i == mCurrentPosition);
            if (i == mCurrentPosition) {
                tab.setBackgroundColor(mSelectedBackgroundColor);
            } else {
                tab.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        if (current != null) {
            smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        if (current == null) {
            return;
        }
        int indicatorHeight = DisplayUtil.dip2px(getContext(), 2);
        canvas.drawRect(current.getLeft(), getHeight() - indicatorHeight, current.getRight(), getHeight(), mIndicatorPaint);
    }
}
