/*
 * Shared base fragment that reads display flags and header colours from its arguments and styles a
 * common header bar. Colours come from the arguments when needSetBarColor is set, and fall back to
 * the app-data cache keys "top-backgroud-color" and "top-text-color" when empty. Once the activity
 * exists, onActivityCreated runs ParseXmlFile if the cached background colour is empty, then
 * applies the colours to the fragment's view. Subclasses can override the empty hooks, and every
 * startActivity or startActivityForResult call goes through a 300 ms repeat-click filter.
 */
package com.velnevik.icolleague2.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.FragmentCallback;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.util.Map;

public class BaseFragment extends Fragment {
    /**
     * Starts true; onCreate overrides it only when a "defaultShow" argument is present, and
     * setShow or changeRefreshData can change it later.
     */
    protected boolean isShow = true;
    protected Activity activity;
    protected boolean hasBack = false;
    protected boolean showWaterMark = false;
    protected FragmentCallback mFragmentCallback;
    /**
     * Separate timestamps for startActivityForResult and startActivity, so a fast call to one does
     * not block the other.
     */
    private long timeForResult = 0;
    private long time = 0;
    protected String topTitleColor, topBgColor;
    protected ImageView mWatermarkIv;
    /**
     * When true, header colours are read from the "topTitleColor" and "topBgColor" arguments
     * before any cache fallback.
     */
    protected boolean needSetBarColor = false;
    /**
     * 是否是当前选中的页签
     */
    protected boolean isCurrentFragment;

    /**
     * fragment回调
     */
    public void setFragmentCallback(FragmentCallback mFragmentCallback) {
        this.mFragmentCallback = mFragmentCallback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads store the host, so activity is set on old and new platform
        // levels alike; this overload requires the context to be an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing "back" or "needSetBarColor" argument reads as false.
            hasBack = getArguments().getBoolean("back");
            if (getArguments().containsKey("defaultShow"))
                isShow = getArguments().getBoolean("defaultShow");
            if (getArguments().containsKey("showWaterMark")) {
                showWaterMark = getArguments().getBoolean("showWaterMark");
            }
            needSetBarColor = getArguments().getBoolean("needSetBarColor");

            if (needSetBarColor) {
                topTitleColor = getArguments().getString("topTitleColor");
                topBgColor = getArguments().getString("topBgColor");
                // An empty or missing argument colour falls back to the cached app-wide value, so
                // an explicit argument always takes priority.
                if (TextUtils.isEmpty(topBgColor)) {
                    topBgColor = CacheUtil.getInstance().getAppData("top-backgroud-color");
                }
                if (TextUtils.isEmpty(topTitleColor)) {
                    topTitleColor = CacheUtil.getInstance().getAppData("top-text-color");
                }
            }
        }
    }

    /**
     * Re-reads the bar colour arguments and forces isShow back to true; it expects arguments to
     * have been set, because getArguments() is used without a null check.
     */
    public void changeRefreshData() {
        isShow = true;
        needSetBarColor = getArguments().getBoolean("needSetBarColor");
        if (needSetBarColor) {
            topTitleColor = getArguments().getString("topTitleColor");
            topBgColor = getArguments().getString("topBgColor");
            if (TextUtils.isEmpty(topBgColor)) {
                topBgColor = CacheUtil.getInstance().getAppData("top-backgroud-color");
            }
            if (TextUtils.isEmpty(topTitleColor)) {
                topTitleColor = CacheUtil.getInstance().getAppData("top-text-color");
            }
        }
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public void setIsCurrentFragment(boolean isCurrentFragment) {
    }

    public void tabOnClick() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the XML parser when the cache has no top background colour, so initTopLayoutStyle
        // below reads the cache after that step.
        if (TextUtils.isEmpty(CacheUtil.getInstance().getAppData("top-backgroud-color"))) {
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            parseXmlFile.parseXml(activity);
        }
        initTopLayoutStyle(getView());
    }

    /**
     * A null view returns at once; otherwise the colours are resolved again at call time, so a
     * cache filled after onCreate is still used.
     */
    public void initTopLayoutStyle(View mView) {
        if (mView == null) {
            return;
        }
        View headerBar = mView.findViewById(R.id.header_bar_root);
        if (headerBar != null) {
            if (TextUtils.isEmpty(topBgColor)) {
                topBgColor = CacheUtil.getInstance().getAppData("top-backgroud-color");
            }
            if (!TextUtils.isEmpty(topBgColor)) {
                // Color.parseColor needs a form such as "#RRGGBB" and throws
                // IllegalArgumentException for a string it can't read.
                headerBar.setBackgroundColor(Color.parseColor(topBgColor));

                if (mView.findViewById(R.id.header_line_view) != null) {
                    // The divider line is compared with the cached value, not with topBgColor, and
                    // only the exact string "#ffffff" shows it; for example, "#FFFFFF" hides it.
                    if (TextUtils.equals(CacheUtil.getInstance().getAppData("top-backgroud-color"), "#ffffff")) {
                        mView.findViewById(R.id.header_line_view).setVisibility(View.VISIBLE);
                    } else {
                        mView.findViewById(R.id.header_line_view).setVisibility(View.GONE);
                    }
                }
            }
        }
        Log.i("info", "topBgColor = " + topBgColor + "    name = " + getClass().getSimpleName());
        if (TextUtils.isEmpty(topTitleColor)) {
            topTitleColor = CacheUtil.getInstance().getAppData("top-text-color");
        }
        // The text colour is applied even when the view has no header_bar_root, to each of the
        // five header text views that exist.
        if (!TextUtils.isEmpty(topTitleColor)) {
            int color = Color.parseColor(topTitleColor);
            TextView backTv = (TextView) mView.findViewById(R.id.header_bar_tv_back);
            if (backTv != null) {
                backTv.setTextColor(color);
            }
            TextView closeTv = (TextView) mView.findViewById(R.id.header_bar_tv_close);
            if (closeTv != null) {
                closeTv.setTextColor(color);
            }
            TextView titleTv = (TextView) mView.findViewById(R.id.header_bar_tv_title);
            if (titleTv != null) {
                titleTv.setTextColor(color);
            }
            TextView moreTv = (TextView) mView.findViewById(R.id.header_bar_tv_more);
            if (moreTv != null) {
                moreTv.setTextColor(color);
            }
            TextView moreTv2 = (TextView) mView.findViewById(R.id.header_bar_tv_more2);
            if (moreTv2 != null) {
                moreTv2.setTextColor(color);
            }
        }
    }

    public void setSelectedMap(Map<String, String> selectedMap) {
    }

    public void searchByKeyword(String text) {

    }

    /**
     * 避免快速点击
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (intent == null) {
            return;
        }
        // Example: with a first launch at t=1000 ms, a second at 1200 ms is dropped (200 ≤ 300)
        // and one at 1350 ms goes through; the extra "uncheckRepeat" = true skips the check but
        // still updates the timestamp.
        if (intent.getBooleanExtra("uncheckRepeat", false) || System.currentTimeMillis() - timeForResult > 300) {
            timeForResult = System.currentTimeMillis();
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 避免快速点击
     */
    @Override
    public void startActivity(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("uncheckRepeat", false) || System.currentTimeMillis() - time > 300) {
            time = System.currentTimeMillis();
            super.startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initAdvertisingView(View mView, RelativeLayout.LayoutParams params) {
    }
}
