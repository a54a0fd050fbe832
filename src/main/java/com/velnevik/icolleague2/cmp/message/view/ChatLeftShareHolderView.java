/*
 * Shows one incoming chat message that shares a cloud file, a post from another in-app module, or
 * a web page. refresh() parses the message's JSON content into instance fields and sets the icons,
 * title and text from them. The click listener reads those same fields when tapped, so it always
 * acts on the latest refresh. A tap opens the cloud-disk detail, sends an implicit detail intent,
 * or goes through goToWebActivity. goToWebActivity prefers the app-store web plugin and falls back
 * to WebViewActivity.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.base.ui.util.JQModuleControlManager;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.WebViewActivity;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 消息分享holderView
 */
public class ChatLeftShareHolderView extends ChatLeftBaseHolderView {
    private TextView titleTv;//三方公用分享标题
    private TextView contextTv;//三方公用分享内容
    private ImageView typeIv;  //3种分享logo icon
    private ImageView typeWcIv; //分享类型小图标
    private TextView typeNameTv;//分享类型名称
    private String shareType = ""; //分享类型
    private String shareContent = ""; //分享内容
    private String paramContent = ""; //json字符串
    private String shareTitle = ""; //分享标题
    private String imgUrl = ""; //消息分享的链接的封面图片
    private String shareUrl = ""; //消息分享的链接地址
    /**
     * Image options for the web-share cover: a linked-share placeholder while loading, cached in
     * memory and on disk.
     */
    private DisplayImageOptions options2;
    /**
     * Filled from data "originatorId" for web shares and sent as OA_APPID when the page opens; it
     * is null when the key is absent.
     */
    private String id_2;
    private String type = ""; // 分享的类型
    /**
     * Set from data "msgId" for wcShare messages and passed as the "msgId" extra of the detail
     * intent.
     */
    private long shareMsgId;

    public ChatLeftShareHolderView(Context context, View convertView) {
        super(context, convertView);
        typeIv = (ImageView) convertView.findViewById(R.id.chat_share_type_iv);
        typeWcIv = (ImageView) convertView.findViewById(R.id.chat_share_wc_type_iv);
        titleTv = (TextView) convertView.findViewById(R.id.chat_share_title_tv);
        contextTv = (TextView) convertView.findViewById(R.id.chat_share_content_tv);
        typeNameTv = (TextView) convertView.findViewById(R.id.share_type_name_tv);
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_share_from_linked)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Nothing is bound or made clickable when there is no message or its content is empty.
        if (mMessageUiVo != null && !TextUtils.isEmpty(mMessageUiVo.getContent())) {
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    showChildQuickActionBar(arg0, "expand");
                    return true;
                }
            });
            try {
                // The expected shape is {"type": ..., "data": {...}}; getString and getJSONObject
                // throw when "type" or "data" is missing, and the catch below absorbs that.
                JSONObject jsonObject = new JSONObject(mMessageUiVo.getContent());
                //分享类型
                type = jsonObject.getString("type");
                JSONObject data = jsonObject.getJSONObject("data");
                // The shared fields are cleared first, so a key missing from this message cannot
                // keep a value from an earlier refresh of the same holder.
                shareTitle = "";
                shareContent = "";
                paramContent = "";
                shareType = "";
                if (data.has("title")) {
                    shareTitle = data.getString("title");
                }
                if (data.has("content")) {
                    shareContent = data.getString("content");
                }
                if (data.has("param")) {
                    paramContent = data.getString("param");
                }
                if (data.has("type")) {
                    shareType = data.getString("type");
                }
                // The outer type picks the branch. An unlisted value matches no case and changes
                // no icon or label.
                switch (type) {
                    case "cloudFileShare":
                        String fileName = "";
                        typeNameTv.setText(R.string.message_label_chat_share_cloud);
                        typeIv.setImageResource(R.drawable.chat_share_cloud_file);
                        if (data.has("fileName")) {
                            fileName = data.getString("fileName");
                            // The small icon follows the file name, typically its extension, and
                            // is only replaced when "fileName" is present.
                            typeWcIv.setImageResource(ICBaseDataUtil.getFileImageRes(fileName));
                        }
                        break;
                    case "wcShare":
                        if (data.has("msgId")) {
                            shareMsgId = data.getLong("msgId");
                        }
                        // Every listed sub-type gets the module icon, except "shareWeb", which
                        // gets the linked-page icon. An unknown sub-type leaves the small icon as
                        // it was.
                        switch (shareType) {
                            case "text":
                                typeWcIv.setImageResource(R.drawable.base_share_from_wc);
                                break;
                            case "activity":
                                typeWcIv.setImageResource(R.drawable.base_share_from_wc);
                                break;
                            case "vote":
                                typeWcIv.setImageResource(R.drawable.base_share_from_wc);
                                break;
                            case "shareWeb":
                                typeWcIv.setImageResource(R.drawable.base_share_from_linked);
                                break;
                            case "share":
                                typeWcIv.setImageResource(R.drawable.base_share_from_wc);
                                break;
                            case "task":
                                typeWcIv.setImageResource(R.drawable.base_share_from_wc);
                                break;
                            default:
                                break;
                        }
                        typeIv.setImageResource(R.drawable.chat_share_wc);
                        typeNameTv.setText(R.string.message_label_chat_share_wc);
                        break;
                    case "webShare":
                        // These web-only fields are reset here rather than with the common ones,
                        // because only this branch fills them.
                        imgUrl = "";
                        shareUrl = "";
                        id_2 = null;
                        if (data.has("imgUrl")) {
                            imgUrl = data.getString("imgUrl");
                        }
                        if (data.has("url")) {
                            shareUrl = data.getString("url");
                        }
                        if (data.has("originatorId")) {
                            id_2 = data.getString("originatorId");
                        }
                        // The sub-type sets the big icon and label. Any value other than
                        // "officeAccount" or "browser" leaves them unchanged.
                        switch (shareType) {
                            case "officeAccount":
                                typeIv.setImageResource(R.drawable.chat_share_linked);
                                typeNameTv.setText(R.string.base_label_official_account);
                                break;
                            case "browser":
                                typeIv.setImageResource(R.drawable.chat_share_linked);
                                typeNameTv.setText(R.string.base_label_browser);
                                break;
                        }
                        if (TextUtils.isEmpty(imgUrl)) {
                            // Cancelling any pending load first stops a cover image requested by
                            // an earlier refresh from replacing this placeholder later.
                            ImageLoader.getInstance().cancelDisplayTask(typeWcIv);
                            typeWcIv.setImageResource(R.drawable.base_share_from_linked);
                        } else {
                            ImageLoader.getInstance().displayImage(imgUrl, typeWcIv, options2);
                        }
                        break;
                }
            } catch (Exception e) {
                // A parse failure is only logged. Title and content are still bound below, from
                // whatever the fields held when the failure happened.
                e.printStackTrace();
            }

            contextTv.setText(shareContent);
            titleTv.setText(shareTitle);
            // The click branches on the same outer type as the switch above, and any other type
            // does nothing.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (TextUtils.equals(type, "webShare")) { //跳转wap
                            // The action code is stored before opening the page, presumably so the
                            // web side can tell the page came from a chat.
                            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));
                            goToWebActivity(mContext, shareUrl, shareTitle);
                        } else if (TextUtils.equals(type, "cloudFileShare")) {  //跳转文件详情
                            // When no cloud-disk module is registered, the tap is ignored.
                            if (JQModuleControlManager.getInstance().getIemmCloudDiskControl() != null) {
                                JQModuleControlManager.getInstance().getIemmCloudDiskControl().openShareExpandMessageDetail(mContext, paramContent);
                            }
                        } else if (TextUtils.equals(type, "wcShare")) { //跳转活力圈消息详情
                            Intent intent = new Intent();
                            // The action is built from the app's package name, for example
                            // "com.example" gives "com.example.action.WC_MSG_DETAIL_ACTION". It is
                            // an implicit intent, so some activity must declare it.
                            intent.setAction(mContext.getPackageName() + ".action.WC_MSG_DETAIL_ACTION");
                            intent.putExtra("msgId", shareMsgId);
                            mContext.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 内置模块跳转H5
     */
    protected void goToWebActivity(Context context, String url, String title) {

        // With an app-store controller, the plugin web view is used along with the extra
        // parameters. Without one, the plain WebViewActivity opens just the URL.
        if (ICContext.getInstance().getAppStoreController() != null) {
            try {
                Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(context, url, "",
                        title, "4", "");
                // Page parameters are passed as a single JSON string in the "params" extra. Null
                // shareType and imgUrl are sent as empty strings.
                JSONObject paramJsonObject = new JSONObject();
                paramJsonObject.put("OA_APPCODE", "");
                paramJsonObject.put("OA_APPID", id_2);
                paramJsonObject.put("OA_FROM", shareType == null ? "" : shareType);
                paramJsonObject.put("OA_IMG_URL", imgUrl == null ? "" : imgUrl);
                paramJsonObject.put("OA_FORCE_SHOW_TITLE", true);
                paramJsonObject.put("OA_CONTENT_DES", shareContent);
                intent.putExtra("params", paramJsonObject.toString());
                intent.putExtra("moreItemMenuBgResId", R.drawable.base_more_selector);

                // The "more" menu items are read by ParseXmlFile and attached to the intent.
                intent.putExtra("moreItemMenus", new ParseXmlFile().getMoreMenuOperateItmeBean(mContext));
                mContext.startActivity(intent);
            } catch (Exception e) {
                // Any failure while building or starting the plugin intent is only logged, and no
                // page opens.
                e.printStackTrace();
            }
        } else {
            WebViewActivity.launch(mContext, url);
        }
    }
}
