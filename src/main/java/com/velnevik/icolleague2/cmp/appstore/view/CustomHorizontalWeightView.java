/*
 * Renders a titled row of equally wide tiles from a JSON object. It has an optional header with an
 * icon, a title and a "more" link, and a container holding one inflated item per element of data.
 * refreshData skips JSON whose MD5 matches the last applied content; otherwise it fills the
 * header, rebuilds the container and wires click listeners. The "more" link and each tile resolve
 * a target the same way: they use their own url, appCode and type and fill a missing appCode, url
 * and name from the stored AppInfoVo. The url then opens as an inner app for type "5", or as an
 * online light app otherwise. The "more" target lives in the mUrl, mAppCode and mType fields,
 * shared between refresh and click.
 */
package com.velnevik.icolleague2.cmp.appstore.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomHorizontalWeightView extends LinearLayout {
    private RelativeLayout mTitleLayout;
    private TextView mTitleTv;
    private TextView mMoreTv;
    private ImageView mIconIv;
    private LinearLayout mContainerLayout;
    /**
     * mUrl, mAppCode and mType hold the "more" link's target; each is set only when its key is
     * present, so a refresh without it keeps the earlier value.
     */
    private String mUrl;
    private String mAppCode;
    private String mType;
    /**
     * MD5 of the last accepted JSON text, used to skip unchanged refreshes.
     */
    private String contentMd5;

    public CustomHorizontalWeightView(Context context) {
        super(context);
        initView();
    }

    public CustomHorizontalWeightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public CustomHorizontalWeightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public CustomHorizontalWeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the layout with no parent, adds it with default LinearLayout params and caches the
     * header views and the tile container.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.appstore_custom_horizontal_weight_view, null);
        addView(view);
        mTitleLayout = view.findViewById(R.id.weight_view_title_layout);
        mTitleTv = view.findViewById(R.id.weight_view_title_tv);
        mMoreTv = view.findViewById(R.id.weight_view_more_tv);
        mIconIv = view.findViewById(R.id.weight_view_iv);
        mContainerLayout = view.findViewById(R.id.weight_view_container);
    }


    /**
     * horSpacing is the width in pixels of the gap placed between neighbouring tiles; malformed
     * JSON is only logged.
     */
    public void refreshData(String data, int horSpacing) {
        try {
            JSONObject json = new JSONObject(data);
            refreshData(json, horSpacing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshData(JSONObject jsonObject, int horSpacing) {
        if (jsonObject == null) {
            return;
        }
        try {
            // The same JSON text as the last accepted call returns early, leaving tiles and
            // listeners untouched.
            if (TextUtils.equals(MD5Util.MD5(jsonObject.toString()), contentMd5)) {
                return;
            }
            contentMd5 = MD5Util.MD5(jsonObject.toString());
            //图标
            if (jsonObject.has("icon")) {
                // Any of icon, title or more makes the header visible; if none is present, its
                // visibility stays as it was.
                mTitleLayout.setVisibility(VISIBLE);
                String iconUrl = jsonObject.getString("icon");
                // http values load remotely; others are looked up as a drawable name in this app's
                // package, and the image is kept unchanged when getIdentifier returns 0.
                if (iconUrl.startsWith("http")) {
                    ImageLoader.getInstance().displayImage(iconUrl, mIconIv);
                } else {
                    try {
                        int drawableRid = getContext().getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + iconUrl, null, null);
                        if (drawableRid > 0) {
                            mIconIv.setImageResource(drawableRid);
                        }
                    } catch (Exception e) {

                    }
                }
            }
            //标题
            if (jsonObject.has("title")) {
                mTitleLayout.setVisibility(VISIBLE);
                mTitleTv.setText(jsonObject.getString("title"));
            }
            if (jsonObject.has("titleColor")) {
                // Color.parseColor accepts forms such as "#RRGGBB"; an unparseable value throws,
                // and the outer catch ends the refresh at that point.
                mTitleTv.setTextColor(Color.parseColor(jsonObject.getString("titleColor")));
            }
            if (jsonObject.has("more")) {
                mTitleLayout.setVisibility(VISIBLE);
                mMoreTv.setVisibility(VISIBLE);
                // The colour, text and target keys of the more object are each optional.
                JSONObject obj = jsonObject.getJSONObject("more");
                if (obj.has("textColor")) {
                    int textColor = Color.parseColor(obj.getString("textColor"));
                    mMoreTv.setTextColor(textColor);
                }
                if (obj.has("title")) {
                    mMoreTv.setText(obj.getString("title"));
                }
                if (obj.has("url")) {
                    mUrl = obj.getString("url");
                }
                if (obj.has("appCode")) {
                    mAppCode = obj.getString("appCode");
                }
                if (obj.has("type")) {
                    mType = obj.getString("type");
                }
                mMoreTv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Fast repeat taps are ignored.
                        if (BtnUtil.isFastDoubleClick())
                            return;
                        // A database lookup by the stored app code supplies any missing code, url
                        // and name, plus the remark; the filled code and url are written back to
                        // the fields, so later taps reuse them.
                        AppInfoVo appInfo = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(mAppCode);
                        // The name defaults to the header title text currently shown.
                        String name = mTitleTv.getText().toString();
                        String remark = "";
                        if (appInfo != null) {
                            if (TextUtils.isEmpty(mAppCode)) {
                                mAppCode = appInfo.getAppCode();
                            }
                            if (TextUtils.isEmpty(mUrl)) {
                                mUrl = appInfo.getInstallUrl();
                            }
                            if (TextUtils.isEmpty(name)) {
                                name = appInfo.getAppName();
                            }
                            remark = appInfo.getRemark();
                        }
                        // With no url after the fallback the tap does nothing; type "5" uses the
                        // url as an inner-app keyword, and other types open an online light app.
                        if (!TextUtils.isEmpty(mUrl)) {
                            if (TextUtils.equals(mType, "5")) {
                                InnerAppUtil.openInnerAppByKeyword(getContext(), mUrl, null, null);
                            } else {
                                EMMBrowserUtil.openOnlineLightApp(getContext(), mAppCode, name, mUrl, remark);
                            }
                        }
                    }
                });
            }
            // Old tiles and spacers are removed even when the new object has no data, so a refresh
            // without data leaves the container empty.
            mContainerLayout.removeAllViews();
            if (jsonObject.has("data")) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each tile is inflated from its own layout and filled from element i; object
                    // is final, so the click listener reads this element's keys at tap time.
                    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.appstore_custom_horizontal_weight_item, null);
                    RoundedImageView iconIv = layout.findViewById(R.id.icon_iv);
                    TextView titleTv = layout.findViewById(R.id.title_tv);
                    final JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("bgUrl")) {
                        String bgUrl = object.getString("bgUrl");
                        // Empty or non-http bgUrl values fall back to a drawable lookup in this
                        // app's package; a missing drawable leaves the tile's default image.
                        if (!TextUtils.isEmpty(bgUrl) && bgUrl.startsWith("http")) {
                            ImageLoader.getInstance().displayImage(bgUrl, iconIv);
                        } else {
                            try {
                                Resources resources = getContext().getResources();
                                String name = getContext().getPackageName() + ":drawable/" + bgUrl;
                                try {
                                    int drawableRid = resources.getIdentifier(name, null, null);
                                    if (drawableRid > 0) {
                                        iconIv.setImageResource(drawableRid);
                                    }
                                } catch (Exception e) {

                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                    if (object.has("title")) {
                        titleTv.setText(object.getString("title"));
                    }
                    if (object.has("textColor")) {
                        // A bad textColor throws here and stops the loop, so later tiles are not
                        // added.
                        int textColor = Color.parseColor(object.getString("textColor"));
                        titleTv.setTextColor(textColor);
                    }
                    layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tile's own url, appCode and type are read on each tap; the
                            // AppInfoVo fallback mirrors the "more" link but fills only locals, so
                            // nothing persists between taps.
                            try {
                                String url = "";
                                String appCode = "";
                                String type = "";
                                if (object.has("url")) {
                                    url = object.getString("url");
                                }
                                if (object.has("appCode")) {
                                    appCode = object.getString("appCode");
                                }
                                if (object.has("type")) {
                                    type = object.getString("type");
                                }
                                AppInfoVo appInfo = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(appCode);
                                // The name defaults to this tile's shown title.
                                String name = titleTv.getText().toString();
                                String remark = "";
                                if (appInfo != null) {
                                    if (TextUtils.isEmpty(appCode)) {
                                        appCode = appInfo.getAppCode();
                                    }
                                    if (TextUtils.isEmpty(url)) {
                                        url = appInfo.getInstallUrl();
                                    }
                                    if (TextUtils.isEmpty(name)) {
                                        name = appInfo.getAppName();
                                    }
                                    remark = appInfo.getRemark();
                                }
                                if (!TextUtils.isEmpty(url)) {
                                    if (TextUtils.equals(type, "5")) {
                                        InnerAppUtil.openInnerAppByKeyword(getContext(), url, null, null);
                                    } else {
                                        EMMBrowserUtil.openOnlineLightApp(getContext(), appCode, name, url, remark);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Width 0 with weight 1 gives each tile an equal share of the width left after
                    // the fixed spacers.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                    params.weight = 1;
                    mContainerLayout.addView(layout, params);
                    // A spacer follows every tile except the last, so n tiles get n - 1 gaps; with
                    // 3 tiles and horSpacing 20, the 40 pixels of gaps come off first and the rest
                    // is split into thirds.
                    if (i < jsonArray.length() - 1) {
                        View view1 = new View(getContext());
                        // The spacer is horSpacing pixels wide and 5 pixels high.
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(horSpacing, 5);
                        mContainerLayout.addView(view1, params2);
                    }
                }
            }
        } catch (Exception e) {
            // JSON and colour errors are only logged; header changes and tiles added before the
            // failure remain.
            e.printStackTrace();
        }
    }

}
