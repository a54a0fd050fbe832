/*
 * Shows a drop-down list of share actions, half the screen wide, for one web page and runs the
 * chosen action using the page details in mapContent. Callers supply the menu items and the map
 * before showing it; the map uses keys such as url, title, content, imgUrl, from, originatorId,
 * type and fromTitle. Sharing to a colleague or to WC starts an activity through an action string
 * prefixed with the package name, and copying puts the url on the clipboard. Collecting sends an
 * AddCollectionRequest with this object as its NetWorkCallback. success or fail then updates the
 * UI on the Activity's thread and closes the progress dialog, and success also closes the menu.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velnevik.icolleague2.BaseMoreItemOperate;
import com.velnevik.icolleague2.adapter.BaseMoreMenuItemAdapter;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.baseutil.ClipboardManagerUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMoreMenuPopuwindow implements NetWorkCallback{
    private Context mContext;
    private PopupWindow mPopupWindow;
    private ListView mListView;
    private ArrayList<MoreMenuItemBean> mDatas;
    private BaseMoreMenuItemAdapter mAdapter;
    /**
     * Starts empty rather than null, so an item click before setMapContent only finds no url.
     */
    private Map<String, String> mapContent = new HashMap<>();
    private LayoutInflater mInflater;
    private BaseMoreItemOperate mBaseMoreItemOperate;

    public BaseMoreMenuPopuwindow(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        initPopuwindow();
    }

    public BaseMoreMenuPopuwindow(Context context, ArrayList<MoreMenuItemBean> datas) {
        mContext = context;

        mInflater = LayoutInflater.from(context);

        setmDatas(datas);

        initPopuwindow();
    }

    /**
     * A null map becomes an empty one, which makes every menu item just close the menu.
     */
    public void setMapContent(Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        mapContent = map;
    }

    public void setBaseMoreItemOperate(BaseMoreItemOperate baseMoreItemOperate) {
        mBaseMoreItemOperate = baseMoreItemOperate;
    }

    /**
     * Null becomes an empty list. Item clicks look up the id in this list by position, so it must
     * match the rows on screen.
     */
    public void setmDatas(ArrayList<MoreMenuItemBean> datas) {
        if (datas == null) {
            datas = new ArrayList<MoreMenuItemBean>();
        }
        mDatas = datas;
    }

    public void initPopuwindow() {
        View view = mInflater.inflate(R.layout.popuwindow_base_more_menu_layout, null);
        // An empty listener makes the root view clickable, so taps on blank areas of the menu are
        // consumed here and do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new BaseMoreMenuItemAdapter(mContext, mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No action can run without a url, so when it is null or empty, any item click
                // just closes the menu.
                String url = mapContent.get("url");
                if (!TextUtils.isEmpty(url)) {
                    String itemId = mDatas.get(position).id;
                    // Items are matched by their id string. An unknown id does nothing and leaves
                    // the menu open.
                    switch (itemId) {
                        case "share_to_chat":
                            shareToColleague();
                            mPopupWindow.dismiss();
                            break;
                        case "share_to_wc":
                            shareToWC();
                            mPopupWindow.dismiss();
                            break;
                        // This case does not close the menu. success closes it once the server
                        // accepts the request; a failure leaves it open.
                        case "share_to_collected":
                            collected("url");
                            break;
                        case "share_to_clipboard":
                            ClipboardManagerUtil.copy(url, mContext);
                            mPopupWindow.dismiss();
                            break;
                        default:
                            break;
                    }
                } else {
                    mPopupWindow.dismiss();
                }
            }
        });

        // The width is half the screen width in pixels. The cast means the context must be an
        // Activity.
        mPopupWindow = new PopupWindow(view, DisplayUtil.getWidthPixel((Activity) mContext)/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    public void show(View parent, int xoff, int yoff) {
        if (mPopupWindow != null) {
            mPopupWindow.showAsDropDown(parent, xoff, yoff);
        }
    }

    public void show(View parent) {
        // Puts the menu's right edge 6dp past the anchor's right edge. Example: screen 1080px,
        // anchor 120px wide, 6dp = 18px gives left = 540 - 120 - 18 = 402. With an xoff of -402
        // and the anchor at x 900, the menu spans 498 to 1038.
        int left = DisplayUtil.getWidthPixel(mContext)/2 - parent.getWidth() - DisplayUtil.dip2px(mContext, 6);
        int top = DisplayUtil.dip2px(mContext, 0);
        show(parent, -left, top);
    }

    private void shareToColleague() {
        try {
            Intent intent = new Intent();
            // The target screen is found by an action string prefixed with the package name. Any
            // failure to start it, such as no matching activity, is only printed.
            intent.setAction(mContext.getPackageName() + ".action.CONTACT_TRANSMIT_ACTION");
            intent.putExtra("userid", CacheUtil.getInstance().getUserId());
            intent.putExtra("Mode", 37);
            JSONObject json = new JSONObject();

            String url = mapContent.get("url");
            String imgUrl = mapContent.get("imgUrl");
            String content = mapContent.get("content");
            String title = mapContent.get("title");
            String from = mapContent.get("from");
            String originatorId = mapContent.get("originatorId");
            String type = mapContent.get("type");

            try {
                json.put("type", type);

                JSONObject data = new JSONObject();
                data.put("type", from);
                data.put("imgUrl", imgUrl);
                data.put("title", title);
                // Only originatorId and content are defaulted to empty strings. JSONObject.put
                // with a null value removes the key, so a null title, imgUrl, url or from is left
                // out of data.
                if (originatorId == null) {
                    originatorId = "";
                }
                data.put("originatorId", originatorId);
                if (content == null) {
                    content = "";
                }
                data.put("content", content);//分享的网页描述
                data.put("url", url);
                json.put("data", data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The target receives the JSON as a string, together with the success and failure
            // messages it should show.
            intent.putExtra("content", json.toString());
            intent.putExtra("warnText", mContext.getString(R.string.base_toast_share_success));
            intent.putExtra("warnErrorText", mContext.getString(R.string.base_toast_share_fail));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareToWC() {
        try {
            Intent intent = new Intent();
            intent.setAction(mContext.getPackageName() + ".action.WC_CREARE_SHARE_TO_WC_ACTION");

            String url = mapContent.get("url");
            String originatorId = mapContent.get("originatorId");
            String imgUrl = mapContent.get("imgUrl");
            String title = mapContent.get("title");
            String content = mapContent.get("content");
            String from = mapContent.get("from");
            String type = mapContent.get("type");

            // Unlike the colleague share, every extra here defaults to an empty string when
            // missing, except title, which is passed as it is.
            if (imgUrl == null) {
                imgUrl = "";
            }
            intent.putExtra("imgUrl", imgUrl);
            if (url == null) {
                url = "";
            }
            intent.putExtra("url", url);
            if (type == null) {
                type = "";
            }
            intent.putExtra("type", type);
            if (originatorId == null) {
                originatorId = "";
            }
            intent.putExtra("originatorId", originatorId);
            if (from == null) {
                from = "";
            }
            intent.putExtra("from", from);

            intent.putExtra("content", title);//wc分享的标题
            if (content == null) {
                content = "";
            }
            intent.putExtra("shareContent", content);//wc分享的详情信息

            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void collected(String url) {
        // Connectivity is checked first. When offline, only a toast is shown, no request is sent
        // and no progress dialog is opened.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            // This dialog is cancelled by both success and fail.
            DialogUtil.getInstance().showProgressDialog(mContext);
            String content = "";
            try {
                JSONObject object = new JSONObject();

                JSONObject data = new JSONObject();
                data.put("type", mapContent.get("from"));
                data.put("url", mapContent.get("url"));
                data.put("originatorId", mapContent.get("originatorId"));

                data.put("imgUrl", mapContent.get("imgUrl"));
                data.put("content", mapContent.get("content"));
                data.put("title", mapContent.get("title"));

                // The saved payload wraps the page fields under data with the fixed type webShare.
                // If building it throws, content stays empty and the request is still sent.
                object.put("type", "webShare");
                object.put("data", data);

                content = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String businessId = mapContent.get("originatorId");

            // Only official-account pages get a type name: fromTitle if present, otherwise the
            // generic label. Example: from officeAccount with no fromTitle gives
            // base_label_official_account; any other from gives an empty name.
            String businessTypeName = "";
            if (TextUtils.equals("officeAccount", mapContent.get("from"))) {
                if (TextUtils.isEmpty(mapContent.get("fromTitle"))) {
                    businessTypeName = mContext.getString(R.string.base_label_official_account);
                } else {
                    businessTypeName = mapContent.get("fromTitle");
                }
            }

            // The app id is the package name followed by .url, so a package a.b gives a.b.url.
            String appId = mContext.getPackageName() + ".url";

            NetWork.getInstance().sendRequest(new AddCollectionRequest(url, mapContent.get("title"), content, businessId,
                    businessTypeName, appId, ""), this);
        } else {
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(final String responseString, final Response response, Object... values) {
        // Handling is posted to the UI thread because the body shows toasts and pop-ups. The cast
        // also requires mContext to be an Activity.
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // getString throws when message or code is missing. That falls into the
                        // catch, which shows the generic failure toast.
                        String msg = jsonObject.getString("message");
                        if (TextUtils.isEmpty(msg)) {
                            msg = mContext.getString(R.string.base_toast_collected_fail);
                        }
                        // Only code 1000 counts as success: it shows the confirmation and closes
                        // the menu. Any other code shows the server's message, or the generic
                        // failure text when that message is empty.
                        if (TextUtils.equals(jsonObject.getString("code"), "1000")) {
                            new BaseWarnPopuwindow(mContext).show();
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                        } else {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    }
                    // This runs after either branch and after a caught exception, so the progress
                    // dialog is closed in each of those cases.
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        }
    }

    @Override
    public void fail(int code, final String responseString, Object... values) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every failure shows the same generic toast whatever the code, and the menu
                    // stays open.
                    Toast.makeText(mContext,R.string.base_toast_collected_fail , Toast.LENGTH_SHORT).show();
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        }
    }
}
