/*
 * Binds an app-store share message in the right-side chat row. refresh first runs the inherited
 * binding, then reads the "data" object inside the message's JSON content for a title, detail id,
 * app code, drawable names and two labels. A click finds the InitConfig topList entry whose app
 * code matches and opens that entry's address plus the detail path, in either the EMM browser or
 * the web-view plugin according to the EMM_OPEN meta-data. A long press opens the inherited
 * quick-action menu with type "appstore".
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.TopItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRightAppStoreHolderView extends ChatRightBaseHolderView {
    private ImageView rightIv, leftIv;
    private TextView titleTv, leftLabelTv, rightLabelTv;

    /**
     * title, detailId and appcode are reset at the start of each refresh, so a reused holder does
     * not keep the values of an earlier message.
     */
    private String title;// 标题
    private String detailId = "";// id
    private String appcode = "";
    public ChatRightAppStoreHolderView(Context context, View child) {
        super(context, child);
        rightIv = (ImageView) child.findViewById(R.id.chat_right_iv);
        leftIv = (ImageView) child.findViewById(R.id.chat_left_iv);
        titleTv = (TextView) child.findViewById(R.id.chat_title_tv);
        leftLabelTv = (TextView) child.findViewById(R.id.chat_left_label_tv);
        rightLabelTv = (TextView) child.findViewById(R.id.chat_right_label_tv);
    }

    @Override
    public void refresh() {
        // Runs the inherited binding first, since contentLayout and mMessageUiVo come from it.
        super.refresh();
        if (mMessageUiVo != null && !TextUtils.isEmpty(mMessageUiVo.getContent())) {
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v, "appstore");
                    return true;
                }
            });

            title = null;
            detailId = "";
            appcode = "";
            titleTv.setText(title);
            try {
                JSONObject json = new JSONObject(mMessageUiVo.getContent());
                // getString turns a nested object into its JSON text, so this parse works whether
                // "data" holds an object or a string containing JSON.
                JSONObject dataJson = new JSONObject(json.getString("data"));
                if (dataJson.has("title")) {
                    title = dataJson.getString("title");
                    titleTv.setText(title);
                }
                if (dataJson.has("detailID")) {
                    detailId = dataJson.getString("detailID");
                }
                if (dataJson.has("appcode")) {
                    appcode = dataJson.getString("appcode");
                }
                // 大图标
                if(dataJson.has("bigIcon")){
                    String uri = dataJson.getString("bigIcon");
                    // Icons are given as drawable names in this app's package; a name that does
                    // not resolve leaves the current image in place.
                    int resId = getImageResIdByName(mContext, uri);
                    if (resId > 0){
                        rightIv.setImageResource(resId);
                    }
                }
                // 小图标
                if(dataJson.has("smallIcon")){
                    String uri = dataJson.getString("smallIcon");
                    int resId = getImageResIdByName(mContext, uri);
                    if (resId > 0){
                        leftIv.setImageResource(resId);
                    }
                }
                if (dataJson.has("rightDes")) {
                    String rightLabel = dataJson.getString("rightDes");
                    rightLabelTv.setText(rightLabel);
                }
                if (dataJson.has("leftDes")) {
                    String rightLabel = dataJson.getString("leftDes");
                    leftLabelTv.setText(rightLabel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            contentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // If no topList entry matches appcode, url stays empty and that empty url is
                    // what gets opened.
                    String url = "";
                    List<TopItem> list = InitConfig.getInstance().topList;
                    for (TopItem item : list) {
                        if (item.appcode.equals(appcode)) {
                            // For example, an entry whose optionalPara is "X" and a detailId of
                            // "42" give "X#/detail/42".
                            url = item.optionalPara + "#/detail/" + detailId;
                            break;
                        }
                    }
                    CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));
                    // The same EMM_OPEN switch as in the public-account view chooses the browser;
                    // a null controller means the click has no effect.
                    if (AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN")) {
                        if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                            ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(mContext, url, appcode, title);
                        }
                    } else {
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                try {
                                    ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(mContext, url, "", title, "4", "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * getIdentifier looks up the fully qualified name "package:drawable/name" and returns 0 when
     * no such drawable exists, which is why callers test for a value above zero.
     */
    private int getImageResIdByName(Context ctx, String pName) {
        Resources res = ctx.getResources();
        String packageName = ctx.getPackageName();
        int resId = res.getIdentifier(packageName + ":drawable/" + pName, null,null);

        return resId;

    }
}
