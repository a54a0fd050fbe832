/*
 * Binds a share-card chat message whose content is a JSON object with a top-level "type" and a
 * "data" object. refresh() parses that JSON into fields, fills the icon, label, title and body
 * views for three share kinds, and attaches long-press and tap listeners. The tap listener and
 * goToWebActivity read those same fields when they run, so they act on whatever the latest
 * refresh() stored. Per type, a tap opens a web page, a cloud-file detail or a detail screen for
 * the shared message.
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

public class ChatRightShareHolderView extends ChatRightBaseHolderView {
    private ImageView  typeIv;
    private ImageView  typeWcIv;
    private TextView   titleTv;
    private TextView   contextTv;
    private TextView   typeNameTv;
    /**
     * Set only for wcShare data that carries "msgId", and not cleared elsewhere in refresh, so it
     * keeps the last value read; sent as the "msgId" extra on tap.
     */
    private long shareMsgId;
    /**分享Web时，web标题*/
    private String shareTitle = "";
    /**分享Web时，web应用logo图片*/
    private String imgUrl = "";
    /**分享Web时，web跳转url地址*/
    private String shareUrl = "";
    /**分享内容*/
    private String shareContent = "";
    /**分享类型 */
    private String shareType = "";
    /**
     * Top-level "type" of the message JSON; it picks the branch in refresh and the action in the
     * tap listener.
     */
    private String type = "";
    /**分享云文件时,参数content*/
    private String paramContent = "";
    /**分享Web时，公众号id*/
    private String id;

    /**
     * Used only for webShare logos: shows base_share_from_linked while loading and caches results
     * in memory and on disk.
     */
    private DisplayImageOptions  options2;

    public ChatRightShareHolderView(Context context, View view) {
        super(context, view);
        typeIv = (ImageView) view.findViewById(R.id.chat_share_type_iv);
        typeWcIv = (ImageView) view.findViewById(R.id.chat_share_wc_type_iv);
        titleTv = (TextView) view.findViewById(R.id.chat_share_title_tv);
        contextTv = (TextView) view.findViewById(R.id.chat_share_content_tv);
        typeNameTv = (TextView) view.findViewById(R.id.share_type_name_tv);
        options2  = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_share_from_linked)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Returning here skips listener setup, so listeners set on contentLayout by an earlier
        // refresh stay attached.
        if (null == mMessageUiVo || TextUtils.isEmpty(mMessageUiVo.getContent())) {
            return;
        }
        contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                showChildQuickActionBar(v, "expand");
                return true;
            }
        });
        try {
            // getString and getJSONObject throw when "type" or "data" is absent; control then
            // jumps to the catch, and the views below show whatever the fields already held.
            JSONObject jsonObject = new JSONObject(mMessageUiVo.getContent());
            type = jsonObject.getString("type");
            JSONObject dataJson = jsonObject.getJSONObject("data");
            // Cleared before reading so a key missing from this message shows as an empty string,
            // not as text left by an earlier refresh.
            shareTitle = "";
            shareContent = "";
            paramContent = "";
            shareType = "";
            if (dataJson.has("title")) {
                shareTitle = dataJson.getString("title");
            }
            if (dataJson.has("content")) {
                shareContent = dataJson.getString("content");
            }
            if (dataJson.has("param")) {
                paramContent = dataJson.getString("param");
            }
            if(dataJson.has("type")) {
                shareType = dataJson.getString("type");
            }
            //分享type:wcShare网赚分享;webShare:Web分享;cloudFileShare:云文件分享;
            switch (type) {
                case "wcShare":
                    // This id is used only by the wcShare tap, which starts the
                    // WC_MSG_DETAIL_ACTION screen with it.
                    if (dataJson.has("msgId")) {
                        shareMsgId = dataJson.getLong("msgId");
                    }
                    // Five subtypes share one badge and shareWeb gets the linked badge; an unknown
                    // subtype leaves typeWcIv showing its previous image.
                    switch (shareType) {
                        case "vote":
                            typeWcIv.setImageResource(R.drawable.base_share_from_wc);
                            break;
                        case "activity":
                            typeWcIv.setImageResource(R.drawable.base_share_from_wc);
                            break;
                        case "text":
                            typeWcIv.setImageResource(R.drawable.base_share_from_wc);
                            break;
                        case "share":
                            typeWcIv.setImageResource(R.drawable.base_share_from_wc);
                            break;
                        case "task":
                            typeWcIv.setImageResource(R.drawable.base_share_from_wc);
                            break;
                        case "shareWeb":
                            typeWcIv.setImageResource(R.drawable.base_share_from_linked);
                            break;
                        default:
                            break;
                    }
                    // The large icon and label are the same for every wcShare subtype.
                    typeIv.setImageResource(R.drawable.chat_share_wc);
                    typeNameTv.setText(R.string.message_label_chat_share_wc);
                    break;
                case "webShare":
                    // Web-only fields are reset here because goToWebActivity reads them later; a
                    // missing "originatorId" leaves id null.
                    imgUrl = "";
                    shareUrl = "";
                    id = null;
                    if (dataJson.has("imgUrl")) {
                        imgUrl = dataJson.getString("imgUrl");
                    }
                    if (dataJson.has("url")) {
                        shareUrl = dataJson.getString("url");
                    }
                    if (dataJson.has("originatorId")) {
                        id = dataJson.getString("originatorId");
                    }
                    // Only officeAccount and browser set the icon and label; any other subtype
                    // leaves typeIv and typeNameTv as they were.
                    switch (shareType) {
                        case "officeAccount":
                            typeIv.setImageResource(R.drawable.chat_share_linked);
                            typeNameTv.setText(R.string.base_label_official_account);
                            break;
                        case "browser":
                            typeIv.setImageResource(R.drawable.chat_share_linked);
                            typeNameTv.setText(R.string.base_label_browser);
                            break;
                        default:
                            break;
                    }
                    // The display task is cancelled first so that a pending load started for an
                    // earlier URL on this same ImageView cannot replace the fixed drawable when it
                    // finishes.
                    if(TextUtils.isEmpty(imgUrl)){
                        ImageLoader.getInstance().cancelDisplayTask(typeWcIv);
                        typeWcIv .setImageResource(R.drawable.base_share_from_linked);
                    }else{
                        ImageLoader.getInstance().displayImage(imgUrl,  typeWcIv , options2);
                    }
                    break;
                // The badge comes from the file name through ICBaseDataUtil.getFileImageRes;
                // without "fileName" the badge is left unchanged. paramContent, read above, is
                // what a tap hands to the cloud disk control.
                case "cloudFileShare":
                    typeNameTv.setText(R.string.message_label_chat_share_cloud);
                    typeIv.setImageResource(R.drawable.chat_share_cloud_file); 
                    if (dataJson.has("fileName")) {
                        String fileName = dataJson.getString("fileName");
                        typeWcIv.setImageResource(ICBaseDataUtil.getFileImageRes(fileName));
                    }
                    break;
                default:
                    break;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so title and body always show the current field values.
        contextTv.setText(shareContent);
        titleTv.setText(shareTitle);
        // The listener reads type, shareUrl, shareTitle, paramContent and shareMsgId when tapped,
        // not when it is created.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (TextUtils.equals(type, "webShare")) {
                        // An action code looked up by the key "chatPageActiong" is stored in
                        // CacheUtil before the page opens.
                        CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));
                        goToWebActivity(mContext, shareUrl, shareTitle);
                        return;
                    }
                    if (TextUtils.equals(type, "cloudFileShare")) {
                        // When no cloud disk control is registered, a tap on a cloud file does
                        // nothing.
                        if (null != JQModuleControlManager.getInstance().getIemmCloudDiskControl()) {
                            JQModuleControlManager.getInstance().getIemmCloudDiskControl().openShareExpandMessageDetail(mContext, paramContent);
                        }
                        return;
                    }
                    if (TextUtils.equals(type, "wcShare")) {
                        Intent intent = new Intent();
                        // The action name is the app package name plus a fixed suffix. If no
                        // activity handles it, startActivity throws ActivityNotFoundException,
                        // which the catch below prints.
                        intent.setAction(mContext.getPackageName()+".action.WC_MSG_DETAIL_ACTION");
                        intent.putExtra("msgId", shareMsgId);
                        mContext.startActivity(intent);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * With an app store controller, this builds its web-view plugin intent and adds a JSON
     * "params" extra from the share fields; otherwise it opens WebViewActivity with the URL only,
     * so the title is not used.
     */
    protected void goToWebActivity(Context context, String url, String title) {
        if (ICContext.getInstance().getAppStoreController() != null) {
            try {
                Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(context, url, "", title, "4", "");
                JSONObject params = new JSONObject();
                params.put("OA_APPCODE", "");
                // org.json's put with a null value removes the key, so when the message had no
                // originatorId, OA_APPID is left out of params.
                params.put("OA_APPID", id);
                params.put("OA_FROM", shareType == null ? "" : shareType);
                params.put("OA_IMG_URL", imgUrl == null ? "" : imgUrl);
                params.put("OA_FORCE_SHOW_TITLE", true);
                params.put("OA_CONTENT_DES", shareContent);
                intent.putExtra("params", params.toString());
                intent.putExtra("moreItemMenuBgResId", R.drawable.base_more_selector);
                intent.putExtra("moreItemMenus", new ParseXmlFile().getMoreMenuOperateItmeBean(mContext));
                mContext.startActivity(intent);
            } catch( Exception e ){
                e.printStackTrace();
            }
        } else {
            WebViewActivity.launch(mContext, url);
        }
    }
}
