/*
 * Shows a shared link card whose title, text and icon come from the message content JSON. A
 * top-level "type" decides what a tap does, and the fields inside "data" supply the text and the
 * target. Only "appShare" cards react to a tap, opening the app given by appCode at redirectUrl
 * through the app store controller. A long press opens the quick action bar for every card.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.base.ui.util.JQImageLoaderUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.context.ICContext;

import org.json.JSONObject;

public class ChatRightLinkHolderView extends ChatRightBaseHolderView{

    /**
     * Parsed from the current message on each refresh and read later by the click listener, so
     * they must be reset before each parse.
     */
    private String type;
    private String title = "";
    private String content= "";
    private String iconUrl;
    private String appCode="";
    private String redirectUrl="";

    private ImageView iconImage;
    private TextView titleTv;
    private TextView contentTv;


    public ChatRightLinkHolderView(Context mContext, View v) {
        super(mContext, v);
        type = "";
        iconImage = (ImageView) v.findViewById(R.id.image_icon_iv);
        titleTv = (TextView) v.findViewById(R.id.title_tv);
        contentTv = (TextView) v.findViewById(R.id.content_tv);
    }

    @Override
    public void refresh() {
        super.refresh();

        if (mMessageUiVo != null) {

            // Reset so that keys missing from this message do not keep values from a message shown
            // earlier in the same view.
            type = "";
            title = "";
            content = "";
            iconUrl = null;
            appCode = "";
            redirectUrl = "";
            try {
                JSONObject jsonObject = new JSONObject(mMessageUiVo.getContent());
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }
                // getJSONObject throws when "data" is missing, so the title and content stay empty
                // and no icon load is attempted.
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject.has("title")) {
                    title = dataObject.getString("title");
                }
                if (dataObject.has("content")) {
                    content = dataObject.getString("content");
                }

                if(dataObject.has("appCode")){
                    appCode = dataObject.getString("appCode");
                }

                if(dataObject.has("redirectUrl")){
                    redirectUrl= dataObject.getString("redirectUrl");
                }

                if (dataObject.has("iconUrl")) {
                    iconUrl = dataObject.getString("iconUrl");
                }
                // iconUrl stays null when the key is absent; the null is passed on to
                // JQImageLoaderUtil unchanged.
                JQImageLoaderUtil.loadImage(mContext, iconImage, iconUrl);
            }catch (Exception e){
                e.printStackTrace();
            }
            // Set even if parsing failed, using the values parsed before the failure.
            titleTv.setText(title);
            contentTv.setText(content);

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Example: {"type":"appShare","data":{"appCode":"x","redirectUrl":"u"}} opens
                    // app x at u; any other type, or a missing controller, makes the tap do
                    // nothing.
                    if(TextUtils.equals(type,"appShare")) {
                        if(ICContext.getInstance().getEMMICAppStoreController()!=null){
                            ICContext.getInstance().getEMMICAppStoreController().openAppAndRedirectUrl(mContext,appCode,redirectUrl,null);
                        }
                    }

                }
            });

            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showChildQuickActionBar(v,"expand");
                    return true;
                }
            });

        }
    }
}
