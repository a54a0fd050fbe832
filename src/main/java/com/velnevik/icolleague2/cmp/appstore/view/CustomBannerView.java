/*
 * Shows an optional title bar and an auto-scrolling ConvenientBanner, both configured from a JSON
 * object. The constructors inflate the layout and look up the views. refreshData(String) parses
 * the text and delegates to refreshData(JSONObject, int). That method skips work when the JSON's
 * MD5 equals the last applied one. Otherwise it applies the title, icon and "more" settings and
 * sizes the banner container from the screen width. It then builds a fresh banner whose pages come
 * from the config's data list via Gson. The "more" target fields persist across refreshes and are
 * read by the "more" click handler. Every exception is caught and printed, so a bad config leaves
 * the view partly updated rather than crashing.
 */
package com.velnevik.icolleague2.cmp.appstore.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.velnevik.bean.BannerBean;
import com.velnevik.bean.BannerResponse;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.ICAppStoreUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.view.BannerHolderView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * @类描述: 自定义轮播图
 */
public class CustomBannerView extends LinearLayout {


    private RelativeLayout mTitleLayout;
    private TextView mTitleTv;
    private ImageView mIconIv;
    private TextView mMoreTv;
    private RelativeLayout mRollViewContainerLayout;
    /**
     * Replaced by a new instance on every applied refresh; the previous one is removed from the
     * container.
     */
    private ConvenientBanner<BannerBean> mConvenientBanner = null;

    /**
     * MD5 of the last applied JSON text. An identical config returns early, so the running banner
     * is not rebuilt.
     */
    private String contentMd5;

    /**
     * These three are set from the "more" object and are not cleared. A later config without a key
     * keeps the old value, and the click handler may fill them from stored app info.
     */
    private String mAppCode;
    private String mUrl;
    private String mType;

    public CustomBannerView(Context context) {
        super(context);
        initView();
    }

    public CustomBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CustomBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();

    }

    private void initView() {
        // Added to this layout before the lookups, so findViewById on this view finds the inflated
        // children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.appstore_custom_banner_view,null);
        addView(view);

        mTitleLayout = (RelativeLayout) findViewById(R.id.banner_view_title_layout);
        mTitleTv = (TextView) findViewById(R.id.banner_view_title_tv);
        mMoreTv = (TextView) findViewById(R.id.banner_view_more_tv);
        mIconIv = (ImageView) findViewById(R.id.banner_view_iv);
        mRollViewContainerLayout = (RelativeLayout) findViewById(R.id.banner_view_container);
    }

    /**
     * Text that is not valid JSON is printed and ignored, leaving the view unchanged.
     */
    public void refreshData(String result, int defaultHead) {
        try {

            JSONObject jsonObject = new JSONObject(result);
            refreshData(jsonObject, defaultHead);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshData(JSONObject jsonObject, int defaultHead) {
        try {

            if (jsonObject != null) {

                if (TextUtils.equals(MD5Util.MD5(jsonObject.toString()), contentMd5)) {

                    return;
                }

                // The hash is stored before anything is applied. If a later step throws, resending
                // the same config is skipped by the check above.
                contentMd5 = MD5Util.MD5(jsonObject.toString());

                if (jsonObject.has("icon")) {
                    mTitleLayout.setVisibility(VISIBLE);
                    mMoreTv.setVisibility(VISIBLE);
                    String icon = jsonObject.getString("icon");
                    // Matches both http and https URLs. Any other value is taken as a drawable
                    // name in this app's package; an unknown name gives 0 and leaves the image
                    // unchanged.
                    if (icon.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(icon, mIconIv);

                    } else {
                        try {
                            int resource = getContext().getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + icon, null, null);
                            if (resource > 0) {
                                mIconIv.setImageResource(resource);
                            }
                        } catch (Exception e) {

                        }
                    }
                }

                // The title bar is shown when icon, title or more is present and is never hidden
                // here, so without them it keeps its layout visibility.
                if (jsonObject.has("title")) {
                    mTitleLayout.setVisibility(VISIBLE);
                    mTitleTv.setText(jsonObject.getString("title"));
                }

                if (jsonObject.has("titleColor")) {
                    // Color.parseColor throws on an unrecognised colour string, which skips the
                    // rest of the refresh via the outer catch.
                    mTitleTv.setTextColor(Color.parseColor(jsonObject.getString("titleColor")));
                }

                if (jsonObject.has("more")) {
                    mTitleLayout.setVisibility(VISIBLE);
                    mMoreTv.setVisibility(VISIBLE);
                    JSONObject moreObject = jsonObject.getJSONObject("more");
                    if (moreObject.has("textColor")) {
                        mMoreTv.setTextColor(Color.parseColor(moreObject.getString("textColor")));
                    }

                    if (moreObject.has("title")) {
                        mMoreTv.setText(moreObject.getString("title"));
                    }

                    if (moreObject.has("url")) {
                        mUrl = moreObject.getString("url");
                    }

                    if (moreObject.has("appCode")) {
                        mAppCode = moreObject.getString("appCode");
                    }

                    if (moreObject.has("type")) {
                        mType = moreObject.getString("type");
                    }

                    // A new listener is installed on each refresh that has a "more" object.
                    mMoreTv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (BtnUtil.isFastDoubleClick()) {
                                return;
                            }

                            // Looks up stored app info by the configured code and fills only the
                            // values that are empty. mAppCode and mUrl are written back to the
                            // fields, so the filled values stick for later clicks; the title stays
                            // local.
                            AppInfoVo appInfoVo = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(mAppCode);
                            String tempTitle = mTitleTv.getText().toString();
                            String tempRemark = "";
                            if (appInfoVo != null) {
                                if (TextUtils.isEmpty(mAppCode)) {
                                    mAppCode = appInfoVo.getAppCode();
                                }
                                if (TextUtils.isEmpty(mUrl)) {
                                    mUrl = appInfoVo.getInstallUrl();
                                }
                                if (TextUtils.isEmpty(tempTitle)) {
                                    tempTitle = appInfoVo.getAppName();
                                }
                                tempRemark = appInfoVo.getRemark();
                            }

                            if (!TextUtils.isEmpty(mUrl)) {
                                // Type "5" opens the URL as an inner app keyword; any other type,
                                // or none, opens it as an online light app. Nothing happens when
                                // no URL is found.
                                if (TextUtils.equals(mType, "5")) {
                                    InnerAppUtil.openInnerAppByKeyword(getContext(), mUrl, null, null);
                                } else {
                                    EMMBrowserUtil.openOnlineLightApp(getContext(), mAppCode, tempTitle, mUrl, tempRemark);
                                }
                            }
                        }
                    });
                }


                // Banner height as a fraction of the usable width when the config gives no
                // heightRatio.
                double heightRatio = 0.5;

                if (jsonObject.has("heightRatio")) {
                    heightRatio = jsonObject.getDouble("heightRatio");
                }

                // LayoutParams here is LinearLayout's, so the container's parent must be a
                // LinearLayout.
                LayoutParams layoutParams = (LayoutParams) mRollViewContainerLayout.getLayoutParams();
                int width = DisplayUtil.getWidthPixel(getContext());
                // Example: screen width 1080, defaultHead 60, ratio 0.5 gives (1080 - 60) * 0.5 =
                // 510 pixels.
                layoutParams.height = (int) ((width - defaultHead) * heightRatio);
                mRollViewContainerLayout.setLayoutParams(layoutParams);



                mConvenientBanner = new ConvenientBanner<>(getContext());
                // 滚动的速度
                int speed = 5000;
                // Values under 1000 are ignored and the 5000 default is kept; e.g. 800 becomes
                // 5000, 3000 stays 3000.
                if (jsonObject.has("speed")) {
                    int speedResult = jsonObject.getInt("speed");
                    if (speedResult >= 1000) {
                        speed = speedResult;
                    }

                }


                Gson gson = new Gson();
                // The whole config is parsed again into BannerResponse. Without a data array the
                // list is null, and size() throws into the outer catch after the height has
                // already changed.
                BannerResponse response = gson.fromJson(jsonObject.toString(), BannerResponse.class);
                final List<BannerBean> mBannerList = response.data;

                // With two or more pages the indicators are visible and paging loops. With zero or
                // one, transparent indicator drawables hide them and looping is off.
                if (mBannerList.size() > 1) {
                    mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator, R.drawable.base_indicator_focused});
                    mConvenientBanner.setCanLoop(true);
                } else {
                    mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator_trans, R.drawable.base_indicator_trans});
                    mConvenientBanner.setCanLoop(false);
                }


                mConvenientBanner.startTurning(speed);

                String bannerTextPosition = "";
                String bannerTextColor = "";
                if (jsonObject.has("bannerTextPosition")) {
                    bannerTextPosition = jsonObject.getString("bannerTextPosition");
                }

                if (jsonObject.has("bannerTextColor")) {
                    bannerTextColor = jsonObject.getString("bannerTextColor");

                }


                // Empty, "left-top" and "left-bottom" align the indicator left; any other value,
                // e.g. "right-bottom", aligns it right.
                if (TextUtils.isEmpty(bannerTextPosition)) {
                    mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
                } else {
                    switch (bannerTextPosition) {
                        case "left-top":
                        case "left-bottom":
                            mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
                            break;
                        default:
                            mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                            break;
                    }

                }

                mRollViewContainerLayout.removeAllViews();

                mRollViewContainerLayout.addView(mConvenientBanner);

                // Copied into finals for the anonymous creator; every page holder gets the same
                // text colour and position.
                final String textColor = bannerTextColor;
                final String textPosition = bannerTextPosition;

                //设置数据
                mConvenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
                    @Override
                    public BannerHolderView createHolder() {
                        return new BannerHolderView(textColor, textPosition, R.layout.appstore_custom_banner_view_item);
                    }
                }, mBannerList);
                mConvenientBanner.notifyDataSetChanged();

                // Indexes the list captured from this refresh, so clicks always match the pages
                // currently shown.
                mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        try {
                            if (BtnUtil.isFastDoubleClick()) {
                                return;
                            }

                            if (NetWorkUtil.isNetworkConnected(getContext())) {


                                BannerBean bannerBean = mBannerList.get(position);
                                String url = bannerBean.targetUrl;
                                String summary = bannerBean.summary;
                                if (!TextUtils.isEmpty(url)) {

                                    // An http(s) target opens as an online light app titled with
                                    // the summary. Anything else is looked up as a stored module
                                    // code, and an unknown code opens nothing.
                                    if (url.startsWith("http")) {
                                        EMMBrowserUtil.openOnlineLightApp(getContext(), "", summary, url, "");
                                    } else {

                                        ModuleVo moduleVo = ICAppStoreDbUtil.getInstance().queryAppModuleByCode(url);
                                        if (moduleVo != null) {
                                            ICAppStoreUtil.openApp(getContext(), moduleVo);
                                        }

                                    }
                                    // The action log is written for every non-empty target,
                                    // whether or not a module was found.
                                    String key = "appstoreMainPageAction";
                                    String clickName = "appstoreBannerAction";
                                    ICActionLogUtil.getInstance().addActionLogBykey(key, clickName);
                                }

                            } else {
                                // Offline clicks only show a toast and do not open the target.
                                Toast.makeText(getContext(),
                                        R.string.base_toast_check_network,
                                        Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
