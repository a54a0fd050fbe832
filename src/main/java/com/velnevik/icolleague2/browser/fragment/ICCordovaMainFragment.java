/*
 * Wraps ICCordovaFragment in a screen with a header bar. Arguments appCode, defaulturl and title
 * become an ICBrowserSetting, and the web fragment is added as a child in browser_container. The
 * header's visibility follows InitConfig, and the back button steps the child's web history. A
 * local broadcast receiver lives from onCreate to onDestroyView and lets other code toggle zoom,
 * the top bar and the back button. After each visibility change, the title width is recomputed so
 * the title stays centred.
 */
package com.velnevik.icolleague2.browser.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.browser.entity.ICBrowserSetting;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.lang.ref.WeakReference;

public class ICCordovaMainFragment extends BaseFragment implements View.OnClickListener {

    private ICCordovaFragment mCurFragment;
    private TextView mTitleTv, mBackTv, mCloseTv;
    private ImageButton mMoreBtn;
    private ICBrowserSetting mBrowserSettings;
    /**
     * Empty strings until initData replaces them with argument values, which may be null if a key
     * is absent.
     */
    private String mUrl = "", mAppCode = "", mTitle = "";

    private View mTopLayout;
    private AppStoreBroadcastReceiver mAppStoreBroadcastReceiver;
    private String TAG = ICCordovaMainFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        // Both action strings are derived from the activity by Constants, so sender and receiver
        // must use the same helpers.
        filter.addAction(Constants.getAppstoreWebFragmentAction(getActivity()));
        filter.addAction(Constants.getZoomWebFragmentAction(getActivity()));
        // The receiver holds this fragment only through a weak reference, so registration alone
        // does not keep the fragment alive.
        mAppStoreBroadcastReceiver = new AppStoreBroadcastReceiver(this);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mAppStoreBroadcastReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.ic_fragment_cordova_main_browser, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();

    }

    private void initView(View view) {
        mCloseTv = (TextView) view.findViewById(R.id.header_bar_tv_close);
        mBackTv = (TextView) view.findViewById(R.id.header_bar_tv_back);
        mMoreBtn = (ImageButton) view.findViewById(R.id.header_bar_btn_more);
        mTitleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);
        mTopLayout = view.findViewById(R.id.title);
    }

    private void initData() {
        // Only the exact string "0" turns the header on; any other value, including null, leaves
        // the visibility set in the layout. The negative padding pulls the back icon 3 dp closer
        // to its text.
        if ("0".equals(InitConfig.getInstance().browserNavHidden)) {
            mTopLayout.setVisibility(View.VISIBLE);
            mBackTv.setVisibility(View.VISIBLE);
            mBackTv.setText(R.string.base_label_back);
            mCloseTv.setText(R.string.base_label_close);
            mBackTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(getActivity(), 3f));
        }

        mCloseTv.setOnClickListener(this);
        mBackTv.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);

        mAppCode = getArguments().getString("appCode");
        mUrl = getArguments().getString("defaulturl");
        mTitle = getArguments().getString("title");
        mBrowserSettings = new ICBrowserSetting(mTitle, mAppCode, mUrl);
        // Stores the inverse of InitConfig's forbid flag. ICCordovaFragment passes the setting
        // straight to setBuiltInZoomControls, so a config value of true means zoom is off.
        mBrowserSettings.setForbidZoomControls(!InitConfig.getInstance().browserForbidZoomControls);
        mTitleTv.setText(mBrowserSettings.getTitle());
        initTitleWidth();


        mCurFragment = ICCordovaFragment.newInstance(mBrowserSettings);
        // The child fragment manager ties the web fragment's lifecycle to this fragment; TAG is
        // used as its tag.
        getChildFragmentManager().beginTransaction().add(R.id.browser_container, mCurFragment, TAG).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Matches the registration in onCreate; any exception from unregistering is printed
            // rather than thrown.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mAppStoreBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button has an action; close and more do nothing here
        if (v.getId() == R.id.header_bar_tv_back) {
            // The result of goBack is ignored, so nothing happens when there is no history.
            if (mCurFragment != null) mCurFragment.goBack();
        }
    }

    private void initTitleWidth() {
        // Delayed 100 ms so the header views are measured and getWidth returns real sizes. Width
        // is screen width minus twice (11 dp + back width + close part); the close part is close
        // width + 12 dp, counted only when close is visible. Example: screen 1080 px, 11 dp = 33
        // px, back 120 px, close hidden: 1080 − 2 × 153 = 774 px.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
                    int width = 0;
                    if (mCloseTv.getVisibility() == View.VISIBLE) {
                        width = mCloseTv.getWidth() + DisplayUtil.dip2px(getActivity(), 12f);
                    }
                    layoutParams.width =
                            DisplayUtil.getWidthPixel(getActivity()) - (DisplayUtil.dip2px(getActivity(), 11f) + mBackTv.getWidth() + width) * 2;
                    mTitleTv.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 100L);
    }

    public static class AppStoreBroadcastReceiver extends BroadcastReceiver {
        private final WeakReference<ICCordovaMainFragment> mICCordovaMainFragment;

        public AppStoreBroadcastReceiver(ICCordovaMainFragment mainFragment) {
            mICCordovaMainFragment = new WeakReference<>(mainFragment);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (TextUtils.equals(Constants.getZoomWebFragmentAction(context), action)) {
                    boolean isForbid = intent.getBooleanExtra("forbidZoomControls", false);
                    if (mICCordovaMainFragment.get().mCurFragment != null) {
                        mICCordovaMainFragment.get().mCurFragment.setZoomControls(!isForbid);
                    }
                }
                if (TextUtils.equals(Constants.getAppstoreWebFragmentAction(context), action)) {
                    boolean isShow = intent.getBooleanExtra("show", false);
                    int type = intent.getIntExtra("type", 0);
                    // type 0: top bar, type 2: back button
                    if (type == 0) {
                        if (isShow) {
                            mICCordovaMainFragment.get().mTopLayout.setVisibility(View.VISIBLE);
                        } else {
                            mICCordovaMainFragment.get().mTopLayout.setVisibility(View.GONE);
                        }
                    } else if (type == 2) {
                        if (isShow) {
                            mICCordovaMainFragment.get().mBackTv.setVisibility(View.VISIBLE);
                        } else {
                            mICCordovaMainFragment.get().mBackTv.setVisibility(View.GONE);
                        }
                    }
                    mICCordovaMainFragment.get().initTitleWidth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
