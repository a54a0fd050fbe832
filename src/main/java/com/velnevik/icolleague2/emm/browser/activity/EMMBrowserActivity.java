package com.velnevik.icolleague2.emm.browser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretia.base.entity.App;
import com.lanretia.browser.entity.EMMBrowserSettings;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.emm.browser.fragment.EMMBrowserFragment;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import org.json.JSONObject;

/**
 * EMM 安全浏览器页面：顶部导航栏（返回、标题、关闭）+ EMMBrowserFragment。
 * params 为页面 jqOpenPage 传入的 json（backRefreshJsName、hideBack、hideClose 等）。
 */
public class EMMBrowserActivity extends BaseActivity {

    private static final String EXTRA_SETTINGS = "emm_browser_settings";
    private static final String EXTRA_APP = "emm_browser_open_app";
    private static final String EXTRA_PARAMS = "params";

    private EMMBrowserFragment mCurFragment;
    private View mHeaderLayout;
    private TextView mBackTv, mCloseTv, mTitleTv;
    private String backRefreshJsName = "";

    public static void launch(Context context, EMMBrowserSettings settings, App app) {
        context.startActivity(getIntent(context, settings, app, null));
    }

    public static void launch(Context context, EMMBrowserSettings settings, App app, int requestCode) {
        ((Activity) context).startActivityForResult(getIntent(context, settings, app, null), requestCode);
    }

    public static void launch(Context context, EMMBrowserSettings settings, App app, String params) {
        context.startActivity(getIntent(context, settings, app, params));
    }

    public static void launch(Context context, EMMBrowserSettings settings, App app, String params, int requestCode) {
        ((Activity) context).startActivityForResult(getIntent(context, settings, app, params), requestCode);
    }

    private static Intent getIntent(Context context, EMMBrowserSettings settings, App app, String params) {
        Intent intent = new Intent(context, EMMBrowserActivity.class);
        intent.putExtra(EXTRA_SETTINGS, settings);
        if (app != null) {
            intent.putExtra(EXTRA_APP, app);
        }
        if (!TextUtils.isEmpty(params)) {
            intent.putExtra(EXTRA_PARAMS, params);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EMMBrowserSettings settings = (EMMBrowserSettings) getIntent().getSerializableExtra(EXTRA_SETTINGS);
        App app = (App) getIntent().getSerializableExtra(EXTRA_APP);

        boolean hideBack = false, hideClose = false;
        String params = getIntent().getStringExtra(EXTRA_PARAMS);
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject json = new JSONObject(params);
                backRefreshJsName = json.optString("backRefreshJsName", "");
                hideBack = json.optBoolean("hideBack", false);
                hideClose = json.optBoolean("hideClose", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setFitsSystemWindows(true);
        root.addView(createHeader(settings, hideBack, hideClose), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 48)));
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (savedInstanceState == null) {
            mCurFragment = EMMBrowserFragment.newInstance(settings, app,
                    InitConfig.getInstance().appStoreBrowserForbidZoomControls, false);
            getSupportFragmentManager().beginTransaction().add(container.getId(), mCurFragment).commit();
        } else {
            for (Object f : getSupportFragmentManager().getFragments()) {
                if (f instanceof EMMBrowserFragment) {
                    mCurFragment = (EMMBrowserFragment) f;
                }
            }
        }
    }

    private View createHeader(EMMBrowserSettings settings, boolean hideBack, boolean hideClose) {
        RelativeLayout header = new RelativeLayout(this);
        mHeaderLayout = header;
        int padding = DisplayUtil.dip2px(this, 12);

        mTitleTv = new TextView(this);
        mTitleTv.setTextSize(18);
        mTitleTv.setSingleLine(true);
        mTitleTv.setGravity(Gravity.CENTER);
        if (settings != null && settings.getTitle() != null) {
            mTitleTv.setText(settings.getTitle());
        }
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(mTitleTv, titleParams);

        mBackTv = new TextView(this);
        mBackTv.setText(R.string.base_label_back);
        mBackTv.setGravity(Gravity.CENTER_VERTICAL);
        mBackTv.setPadding(padding, 0, padding, 0);
        mBackTv.setVisibility(hideBack ? View.GONE : View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurFragment == null || !mCurFragment.btnBack()) {
                    if (mCurFragment != null && mCurFragment.getWebView() != null && mCurFragment.getWebView().canGoBack()) {
                        mCurFragment.getWebView().goBack();
                    } else {
                        closeActivity();
                    }
                }
            }
        });
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        header.addView(mBackTv, backParams);

        mCloseTv = new TextView(this);
        mCloseTv.setText(R.string.base_label_close);
        mCloseTv.setGravity(Gravity.CENTER_VERTICAL);
        mCloseTv.setPadding(padding, 0, padding, 0);
        mCloseTv.setVisibility(hideClose ? View.GONE : View.VISIBLE);
        mCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        header.addView(mCloseTv, closeParams);
        return header;
    }

    public String getBackRefreshJsName() {
        return backRefreshJsName;
    }

    /**
     * 设置浏览器显示顶部bar或缩放按钮
     *
     * @param type     SET_APPBAR_SHOW 或缩放的广播 action
     * @param indexBtn 0 顶部栏，1 关闭按钮，2 返回按钮
     */
    public void setBrowserTopBarOrZoom(String type, int indexBtn, boolean show) {
        if (TextUtils.equals(Constants.getZoomWebActivityAction(this), type)) {
            if (mCurFragment != null && mCurFragment.getWebView() != null) {
                mCurFragment.getWebView().getSettings().setBuiltInZoomControls(!show);
            }
        }
        if (TextUtils.equals("SET_APPBAR_SHOW", type)) {
            View target = indexBtn == 0 ? mHeaderLayout : (indexBtn == 1 ? mCloseTv : (indexBtn == 2 ? mBackTv : null));
            if (target != null) {
                target.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void closeActivity() {
        if (!TextUtils.isEmpty(backRefreshJsName)) {
            Intent intent = new Intent();
            intent.putExtra("backRefreshJsName", backRefreshJsName);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // 页面通过 jqSetClickBackBtnHandle 设置了 keyBack 时，由页面处理返回键
        if (mCurFragment != null && mCurFragment.getWebView() != null) {
            String keyBack = mCurFragment.getWebView().getEMMSettings().getTempMap().get("keyBack");
            if (!TextUtils.isEmpty(keyBack)) {
                mCurFragment.getWebView().loadUrl("javascript:" + keyBack + "()");
                return;
            }
        }
        if (mCurFragment != null && mCurFragment.getWebView() != null && mCurFragment.getWebView().canGoBack()) {
            mCurFragment.getWebView().goBack();
            return;
        }
        closeActivity();
    }
}
