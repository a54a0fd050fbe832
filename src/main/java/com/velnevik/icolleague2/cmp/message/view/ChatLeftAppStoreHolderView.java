/*
 * Binds an app store card in a chat and opens the linked app detail page when the card is tapped.
 * refresh reads the message content as JSON whose "data" field holds another JSON string, and
 * fills the title, labels and icons from it while storing title, detailID and appcode in fields.
 * The click listener reads those fields at tap time to build the page address from the matching
 * entry of InitConfig's top list and passes it to the EMM or regular app store controller.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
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

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatLeftAppStoreHolderView extends ChatLeftBaseHolderView {

    private TextView titleTv;
    private TextView leftLabelTv;
    private TextView rightLabelTv;
    private ImageView leftIv;
    private ImageView rightIv;
    private String title;
    /**
     * Reset to empty on every refresh before parsing, so a card without these keys never keeps the
     * previous message's ids.
     */
    private String detailId = "";
    private String appcode = "";

    public ChatLeftAppStoreHolderView(Context context, View view) {
        super(context, view);

        rightIv = view.findViewById(R.id.chat_right_iv);
        leftIv = view.findViewById(R.id.chat_left_iv);
        titleTv = view.findViewById(R.id.chat_title_tv);
        leftLabelTv = view.findViewById(R.id.chat_left_label_tv);
        rightLabelTv = view.findViewById(R.id.chat_right_label_tv);
    }

    @Override
    public void refresh() {
        super.refresh();

        // With a null message or empty content nothing here runs, so listeners and views keep
        // whatever the previous refresh set.
        if (null != mMessageUiVo && !TextUtils.isEmpty(mMessageUiVo.getContent())) {

            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v, "appstore");
                    return true;
                }
            });

            String content = mMessageUiVo.getContent();
            JSONObject jsonObject = null;
            // Cleared first so nothing from a previous message carries over; if parsing throws,
            // the title stays blank and the ids stay empty.
            title = null;
            detailId = "";
            appcode = "";
            titleTv.setText(title);
            try {
                jsonObject = new JSONObject(content);
                // "data" is read as a string and parsed again, so it must hold JSON text; a
                // missing key or bad text throws JSONException and skips every field below.
                JSONObject contentObject = new JSONObject(jsonObject.getString("data"));

                // Every key is optional. A missing title, detailID or appcode stays empty; a
                // missing icon or label keeps what an earlier refresh of this holder showed.
                if (contentObject.has("title")) {
                    title = contentObject.getString("title");
                    titleTv.setText(title);
                }

                if (contentObject.has("detailID")) {
                    detailId = contentObject.getString("detailID");
                }

                if (contentObject.has("appcode")) {
                    appcode = contentObject.getString("appcode");
                }

                if (contentObject.has("bigIcon")) {
                    String iconName = contentObject.getString("bigIcon");
                    int resId = getImageResIdByName(mContext, iconName);
                    // getImageResIdByName returns 0 for an unknown name, so an unknown icon leaves
                    // the image as it was.
                    if (resId > 0) {
                        rightIv.setImageResource(resId);
                    }

                }

                if (contentObject.has("smallIcon")) {
                    String iconName = contentObject.getString("smallIcon");
                    int resId = getImageResIdByName(mContext, iconName);

                    if (resId > 0) {
                        leftIv.setImageResource(resId);
                    }
                }

                if (contentObject.has("rightDes")) {
                    String rightDes = contentObject.getString("rightDes");
                    rightLabelTv.setText(rightDes);
                }

                if (contentObject.has("leftDes")) {
                    String leftDes = contentObject.getString("leftDes");
                    leftLabelTv.setText(leftDes);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener reads the fields rather than values copied at refresh time, so a tap
            // uses what the latest refresh stored.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "";
                    // The first top-list entry with an equal appcode wins; with detailID 42 the
                    // address is its optionalPara followed by #/detail/42. If none matches, the
                    // address stays empty.
                    Iterator<TopItem> it = InitConfig.getInstance().topList.iterator();
                    while (it.hasNext()) {
                        TopItem type = it.next();
                        if (type.appcode.equals(appcode)) {
                            url = type.optionalPara + "#/detail/" + detailId;
                            break;
                        }
                    }

                    //聊天页面消息动作跳转ICH5界面埋点
                    CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));
                    // 当前应用为MDM版本
                    if (AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN")) {
                        // With the EMM_OPEN meta-data flag set the EMM browser is used, and
                        // without it the web view plugin; a missing controller means the tap does
                        // nothing.
                        if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                            ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(mContext, url, appcode, title);
                        }
                    } else {
                        if (ICContext.getInstance().getAppStoreController() == null) {
                            return;
                        }
                        if (ICContext.getInstance().getAppStoreController() != null) {
                            try {
                                ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(mContext, url, "", title, "4", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            });
        }

    }

    private int getImageResIdByName(Context context, String propertyName) {
        // Looks up a drawable by name in the app's own package, so the name ic_x becomes
        // package:drawable/ic_x; Resources.getIdentifier returns 0 when none exists.
        return context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + propertyName, null, null);
    }

}
