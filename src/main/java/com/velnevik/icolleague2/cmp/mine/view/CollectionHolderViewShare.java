/*
 * Binds a saved collection item whose content is a JSON share record to a list row, and opens the
 * shared target when the row is tapped. refreshView resets the parsed fields, reads the top-level
 * "type" and the "data" object, and sets up the icons for the three handled kinds: wcShare,
 * cloudFileShare and webShare. It then renders the title with emotion spans and installs click and
 * long-click listeners. These listeners read the fields at tap time, so a tap acts on the values
 * from the latest bind. goToWebActivity is reached only for webShare; it builds the final URL and
 * a JSON parameter bundle for an in-app browser.
 */
package com.velnevik.icolleague2.cmp.mine.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.base.ui.util.JQModuleControlManager;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.ICBaseDataUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class CollectionHolderViewShare extends CollectionHolderViewBase {

    /**
     * Thumbnail for file and web shares: it is made visible for cloudFileShare and webShare and
     * hidden for wcShare.
     */
    public ImageView mImageViewIv;
    /**
     * Type badge inside mIconLayout, shown only for wcShare rows.
     */
    public ImageView typeWcIv;
    /**分享类型*/
    private String shareType = "";
    /**分享内容*/
    private String shareContent = "";
    /**云盘分享打开详情的参数*/
    private String paramContent = "";
    /**分享来源*/
    private String shareFrom = "";
    /**分享标题*/
    private String shareTitle = "";
    /**分享内容*/
    private String content;
    /**分享Wc消息id*/
    private long shareMsgId;
    /**分享类型*/
    private String type = "";


    /**
     * Badge container; its visibility is always the opposite of mImageViewIv for the three handled
     * types.
     */
    private RelativeLayout mIconLayout;
    public TextView mContentTv;
    private LinearLayout mContentLayout;
    /**
     * Options for the webShare thumbnail, built once per holder and reused on every bind.
     */
    private DisplayImageOptions optionImage;

    /**图片url*/
    private String imgUrl = "";
    /**分享的来源的号码*/
    private String id_2 = "";
    /**分享的url*/
    private String shareUrl = "";

    public CollectionHolderViewShare(Context context, View view) {
        super(context, view);
        mImageViewIv = (ImageView)view.findViewById(R.id.web_icon_iv);
        typeWcIv = (ImageView)view.findViewById(R.id.type_iv);
        mContentTv = (TextView)view.findViewById(R.id.content_tv);
        mContentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
        mIconLayout = (RelativeLayout)view.findViewById(R.id.web_type_layout);

        // The same linked-share drawable is used while loading, for an empty URI and on failure,
        // so a webShare without imgUrl still shows an icon; images are cached in memory and on
        // disk.
        optionImage = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_share_from_linked)
                .showImageForEmptyUri(R.drawable.base_share_from_linked)
                .showImageOnFail(R.drawable.base_share_from_linked)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }


    @Override
    public void refreshView() {
        super.refreshView();
        if (mCollectionBean != null){

            try{
                // Every parsed field is reset first because the holder is reused for other rows.
                // Without this, a missing key or a parse failure would keep the previous item's
                // values, and a tap would open the previous item's target.
                type = "";
                shareTitle = "";
                shareContent = "";
                shareType = "";
                paramContent = "";
                shareMsgId = 0;
                imgUrl = "";
                shareUrl = "";
                id_2 = "";
                // getString and getJSONObject throw when "type" or "data" is missing; the catch
                // then skips the rest of the icon setup, and the title step below still runs with
                // whatever was parsed before the throw.
                JSONObject jsonObject = new JSONObject(mCollectionBean.content);
                type = jsonObject.getString("type");

                JSONObject data = jsonObject.getJSONObject("data");
                // Optional keys are read only when present, so absent ones keep the empty defaults
                // set above.
                if (data.has("title")){
                    shareTitle = data.getString("title");
                }
                if (data.has("content")){
                    shareContent = data.getString("content");
                }
                if (data.has("type")){
                    shareType = data.getString("type");
                }
                if (data.has("param")){
                    paramContent = data.getString("param");
                }

                // A type matching none of the cases leaves both image views' visibility as the
                // previous binding set it.
                switch (type) {

                    case "wcShare":

                        // The tap handler sends this id to the message detail screen; it stays 0
                        // when the key is absent.
                        if (data.has("msgId")){
                            shareMsgId = data.getLong("msgId");
                        }

                        mImageViewIv.setVisibility(View.GONE);
                        mIconLayout.setVisibility(View.VISIBLE);

                        String actTag = shareType;
                        // Every listed subtype sets the same drawable; any other subtype leaves
                        // typeWcIv's background unchanged from the last bind.
                        switch (actTag) {
                            case "task": // 任务
                                typeWcIv.setBackgroundResource(R.drawable.base_share_from_wc);
                                break;
                            case "activity": // 活动
                                typeWcIv.setBackgroundResource(R.drawable.base_share_from_wc);
                                break;
                            case "vote": // 投票
                                typeWcIv.setBackgroundResource(R.drawable.base_share_from_wc);
                                break;
                            case "share": // 分享
                            case "text": // 文字
                                typeWcIv.setBackgroundResource(R.drawable.base_share_from_wc);
                                break;



                        }


                        break;

                    case "cloudFileShare":

                        mImageViewIv.setVisibility(View.VISIBLE);
                        mIconLayout.setVisibility(View.GONE);

                        // The icon is chosen from the file name's result in
                        // ICBaseDataUtil.getFileImageRes; without fileName the view keeps its
                        // earlier image.
                        if (data.has("fileName")){
                            String fileName = data.getString("fileName");
                            mImageViewIv.setImageResource(ICBaseDataUtil.getFileImageRes(fileName));
                        }


                        break;
                    case "webShare":

                        // These values are kept in fields because goToWebActivity reads them
                        // later, when the row is tapped.
                        if (data.has("imgUrl")){
                            imgUrl = data.getString("imgUrl");
                        }
                        if (data.has("url")){
                            shareUrl = data.getString("url");
                        }
                        if (data.has("originatorId")){
                            id_2 = data.getString("originatorId");
                        }

                        // For officeAccount and browser subtypes the head image is reloaded from
                        // mCollectionBean.originatorId, not from the originatorId inside data;
                        // other subtypes leave mUserHeadIv untouched here.
                        switch (shareType) {
                            case "officeAccount":
                                String downloadPublicNumHeadUrl = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(mCollectionBean.originatorId);
                                ImageLoader.getInstance().displayImage(downloadPublicNumHeadUrl, mUserHeadIv, options);
                                break;
                            case "browser":
                                String downloadContactHeadUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(mCollectionBean.originatorId);
                                ImageLoader.getInstance().displayImage(downloadContactHeadUrl, mUserHeadIv, options);
                                break;

                        }

                        mImageViewIv.setVisibility(View.VISIBLE);
                        mIconLayout.setVisibility(View.GONE);

                        // An empty imgUrl falls back to the empty-URI drawable in optionImage.
                        ImageLoader.getInstance().displayImage(imgUrl, mImageViewIv, optionImage);


                        break;




                }

            }catch (Exception e){
                // A malformed record only logs, and the bind continues with the title and
                // listeners.
                e.printStackTrace();
            }

            try{


                // This runs in its own try, so the title is set even when parsing above failed. In
                // that case the title is empty.
                shareTitle = BaseUtil.getFormatUserToName(shareTitle);
                // A trailing "[" with no later "]" is cut off so the emotion parser never sees an
                // unclosed tag. For example, "Hi [smi" becomes "Hi ", and "a[b]c[" becomes
                // "a[b]c". With no "[" both indexes can be -1 and the test fails.
                int lastIndex = shareTitle.lastIndexOf("[");
                if (lastIndex > shareTitle.lastIndexOf("]")) {
                    shareTitle = shareTitle.substring(0, lastIndex);
                }

                // A leading space is added for display, and emotion conversion runs only when both
                // brackets remain after trimming.
                SpannableString content = new SpannableString(" " + shareTitle);
                if (shareTitle.contains("[") && shareTitle.contains("]")) {
                    content = EmotionUtil.getInstance().convertSpannableStringToEmotion(mContext, content, null);
                }
                mContentTv.setText(content, TextView.BufferType.SPANNABLE);


            }catch (Exception e){
                e.printStackTrace();
            }

            // Listeners are replaced on every bind. A type outside the three handled kinds does
            // nothing on tap.
            mContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals(type,"webShare")){
                        goToWebActivity();
                    }else if (TextUtils.equals(type,"cloudFileShare")){
                        // When the cloud disk module control is absent, the tap does nothing;
                        // paramContent is the raw data.param string.
                        if(JQModuleControlManager.getInstance().getIemmCloudDiskControl()!=null) {
                            JQModuleControlManager.getInstance().getIemmCloudDiskControl().openShareExpandMessageDetail(mContext, paramContent);

                        }
                    }else if (TextUtils.equals(type,"wcShare")){
                        try{
                            Intent intent = new Intent();
                            // The detail screen is resolved by an implicit action built from the
                            // package name; the catch keeps an unresolved intent
                            // (ActivityNotFoundException) from crashing the list.
                            intent.setAction(mContext.getPackageName() + ".action.WC_MSG_DETAIL_ACTION");
                            intent.putExtra("msgId", shareMsgId);
                            mContext.startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            mContentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press hands this row's position to the adapter callback and returns
                    // true, which consumes the event so no click follows it.
                    if (mAdapterOnItemOperate != null) {
                        mAdapterOnItemOperate.onItemOperate(position);
                    }
                    return true;
                }
            });
        }
    }

    private void goToWebActivity() {
        try {
            // The action code for the key chatPageActiong is stored before navigating; the same
            // key is logged again after the launch attempt.
            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));

            String tmpUrl = shareUrl;
            if(!TextUtils.isEmpty(shareUrl) && !shareUrl.startsWith("http")){
                tmpUrl = ConfigUtil.getInst().getContactDomain().substring(0,ConfigUtil.getInst().getContactDomain().length()-1) +shareUrl;
            }

            JSONObject json;
            json = new JSONObject();
            String appCode = "";
            // OA_APPCODE is always sent empty; the app id comes from id_2, and the other keys
            // carry the subtype, image URL and description.
            json.put("OA_APPCODE", appCode);
            json.put("OA_APPID", id_2);
            String oaFrom = shareType == null? "": shareType;
            json.put("OA_FROM", oaFrom);
            String imgUrl = this.imgUrl == null? "": this.imgUrl;
            json.put("OA_IMG_URL", imgUrl);
            json.put("OA_FORCE_SHOW_TITLE", true);
            json.put("OA_CONTENT_DES", shareContent);

            String url = tmpUrl;

            // The EMM_OPEN manifest meta-data flag picks the browser path; in both paths a missing
            // controller means nothing opens, yet the action log below still runs.
            if(AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN")){
                //内嵌浏览器打开E应用
                if(ICContext.getInstance().getEMMICAppStoreController()!=null){
                    ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(mContext, url, "", shareTitle, json.toString());
                }
            }else {
                //显示右键菜单
                ParseXmlFile parseXmlFile = new ParseXmlFile();
                // The overflow menu items are parsed here and passed in the intent together with
                // the menu background resource.
                ArrayList<MoreMenuItemBean> list = parseXmlFile.getMoreMenuOperateItmeBean(mContext);
                if(ICContext.getInstance().getAppStoreController()!=null) {
                    // The cast needs mContext to be an Activity; otherwise the ClassCastException
                    // is caught below and only logged.
                    Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent((Activity) mContext, url, "", shareTitle, "4", "");
                    intent.putExtra("params", json.toString());
                    intent.putExtra("moreItemMenuBgResId", R.drawable.base_more_selector);
                    intent.putExtra("moreItemMenus", list);
                    mContext.startActivity(intent);
                }
            }

            ICActionLogUtil.getInstance().addActionLogBykey("chatPageActiong", "businessNumPageAction");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
