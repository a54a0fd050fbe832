/*
 * Shows a one-row bulletin strip, 40dp high, inside this LinearLayout: an optional icon, a
 * separator line and a BulletinJsonView of items built from a JSON object. refreshData parses the
 * JSON and skips it when its MD5 matches the last applied content. Otherwise it sets the icon,
 * hands the item array to a BulletinJsonAdapter, applies the speed and installs one click
 * listener. A tapped item opens a stored app module when it has an appCode; otherwise its url
 * opens either through InnerAppUtil or as an online light app. Every constructor runs initView
 * first, so the child views exist before any refresh.
 */
package com.velnevik.icolleague2.cmp.appstore.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velnevik.icolleague2.baseutil.BtnUtil;
import com.velnevik.icolleague2.baseutil.InnerAppUtil;
import com.velnevik.icolleague2.browserplugin.util.EMMBrowserUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.BulletinJsonAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.CustomBulletinViewBean;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.ICAppStoreUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义视图-公告栏视图
 */

public class CustomBulletinView extends LinearLayout {
    /**
     * Scrolling item view that receives the adapter, the speed and the click listener on each
     * accepted refresh.
     */
    private BulletinJsonView bulletinView;
    private ImageView mIconIv;
    private View line;
    /**
     * MD5 of the JSON text of the last refresh that got past the duplicate check; null until the
     * first refresh.
     */
    private String contentMd5;

    public CustomBulletinView(Context context) {
        super(context);
        initView();
    }

    public CustomBulletinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public CustomBulletinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    public CustomBulletinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Inflates the bulletin layout with no parent, adds it to this view and caches the icon,
     * separator and scrolling view found in it.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.appstore_custom_bulletin_view, null);
        // Full width, with a fixed height of 40dp converted to pixels for the current screen
        // density.
        LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getContext(), 40));
        addView(view, params);
        bulletinView = view.findViewById(R.id.bulletin_view);
        mIconIv = view.findViewById(R.id.bulletin_icon_iv);
        line = view.findViewById(R.id.bulletin_line);
    }

    /**
     * Parses the text into a JSONObject and delegates; malformed JSON is only logged and leaves
     * the view unchanged.
     */
    public void refreshData(String dataJson) {
        try {
            JSONObject json = new JSONObject(dataJson);
            refreshData(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshData(JSONObject jsonObject) {
        try {
            if (jsonObject == null) {
                return;
            }
            // JSON text identical to the previous accepted call returns early, so repeated
            // refreshes with unchanged data keep the current items and listener.
            if (TextUtils.equals(MD5Util.MD5(jsonObject.toString()), contentMd5)) {
                return;
            }
            contentMd5 = MD5Util.MD5(jsonObject.toString());
            //图标
            if (jsonObject.has("icon")) {
                String iconUrl = jsonObject.getString("icon");
                // An empty icon string leaves the icon and line as they were; only a non-empty one
                // makes both visible.
                if (!TextUtils.isEmpty(iconUrl)) {
                    mIconIv.setVisibility(VISIBLE);
                    line.setVisibility(VISIBLE);
                    // Values starting with http are loaded remotely; anything else is treated as a
                    // drawable name in this app's package, e.g. "ic_notice" becomes
                    // "<package>:drawable/ic_notice".
                    if (iconUrl.startsWith("http")) {
                        ImageLoader.getInstance().displayImage(iconUrl, mIconIv);
                    } else {
                        try {
                            int drawableRid = getContext().getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + iconUrl, null, null);
                            // getIdentifier returns 0 when no such drawable exists, so the current
                            // image is kept.
                            if (drawableRid > 0) {
                                mIconIv.setImageResource(drawableRid);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
            //消息列表
            if (jsonObject.get("data") != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                if (jsonArray != null) {
                    //解析公告数据列表
                    List<CustomBulletinViewBean> data = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CustomBulletinViewBean item = new CustomBulletinViewBean();
                        if (jsonArray.getJSONObject(i).has("title")) {
                            item.title = jsonArray.getJSONObject(i).getString("title");
                        }
                        if (jsonArray.getJSONObject(i).has("url")) {
                            item.url = jsonArray.getJSONObject(i).getString("url");
                        }
                        if (jsonArray.getJSONObject(i).has("appCode")) {
                            item.appCode = jsonArray.getJSONObject(i).getString("appCode");
                        }
                        if (jsonArray.getJSONObject(i).has("type")) {
                            item.type = jsonArray.getJSONObject(i).getString("type");
                        }
                        data.add(item);
                    }
                    // Removes the views of the previous content before the new adapter is
                    // attached.
                    bulletinView.removeAllViews();
                    BulletinJsonAdapter adapter = new BulletinJsonAdapter(getContext(), jsonArray);
                    bulletinView.setAdapter(adapter);
                }
                //滚动速度
                if (jsonObject.has("speed")) {
                    int interval = jsonObject.getInt("speed");
                    // Only values above 1000 reach setSpeed; a value of 1000 or less, or a missing
                    // key, leaves the earlier speed in place.
                    if (interval > 1000) {
                        bulletinView.setSpeed(interval);
                    }
                }
                // A new listener replaces the previous one on every accepted refresh; it reads the
                // tapped item's own fields, not anything stored in this view.
                bulletinView.setOnBulletinItemClickListener(new BulletinJsonView.OnBulletinItemClickListener() {
                    @Override
                    public void onBulletinItemClick(Object body) {
                        // Rapid repeat taps are dropped before any parsing or navigation.
                        if (BtnUtil.isFastDoubleClick()) {
                            return;
                        }
                        if (body != null) {
                            // The item body is cast to JSONObject; fields it lacks stay empty
                            // strings, and a read failure keeps whatever was read before it but
                            // clears type.
                            JSONObject object = (JSONObject) body;
                            String title = "";
                            String url = "";
                            String appCode = "";
                            String type = "";
                            try {
                                if (object.has("title")) {
                                    title = object.getString("title");
                                }
                                if (object.has("url")) {
                                    url = object.getString("url");
                                }
                                if (object.has("appCode")) {
                                    appCode = object.getString("appCode");
                                }
                                if (object.has("type")) {
                                    type = object.getString("type");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                type = "";
                            }
                            // appCode takes precedence over url: with an appCode the item opens
                            // the module stored in the local database, and if none is found the
                            // tap does nothing.
                            if (!TextUtils.isEmpty(appCode)) {
                                //跳转应用
                                ModuleVo moduleVo = ICAppStoreDbUtil.getInstance().queryAppModuleByCode(appCode);
                                if (moduleVo != null) {
                                    if (!TextUtils.isEmpty(url)) {
                                        // A non-empty item url and title override the stored
                                        // module's install URL and name for this launch.
                                        moduleVo.setInstallUrl(url);
                                    }
                                    if (!TextUtils.isEmpty(title)) {
                                        moduleVo.setName(title);
                                    }
                                    ICAppStoreUtil.openApp(getContext(), moduleVo);
                                }
                            } else if (!TextUtils.isEmpty(url)) {
                                //跳转网页
                                if (TextUtils.equals(type, "5")) {
                                    // Type "5" opens the url as an inner-app keyword; any other
                                    // type opens it as an online light app with the empty appCode
                                    // and remark.
                                    InnerAppUtil.openInnerAppByKeyword(getContext(), url, null, null);
                                } else {
                                    EMMBrowserUtil.openOnlineLightApp(getContext(), appCode, title, url, "");
                                }
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any JSON error, including a missing data key read by get, ends the refresh here;
            // steps already applied, such as the icon and the stored hash, stay.
            e.printStackTrace();
        }
    }

}
