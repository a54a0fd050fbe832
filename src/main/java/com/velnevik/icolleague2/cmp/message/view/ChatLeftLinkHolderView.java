/*
 * Shows a received link card by parsing the message JSON for a title, content and icon URL,
 * filling the two text views and loading the icon. refresh() resets the shown values before
 * parsing, so a message without them displays empty text. A long press opens the quick action bar
 * tagged "expand".
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.base.ui.util.JQImageLoaderUtil;
import com.velnevik.icolleague2.message.R;

import org.json.JSONObject;

/**
 * Holder for a received link card. The shown fields are cleared on each refresh, so on a reused
 * holder a missing key leaves its field empty.
 */
public class ChatLeftLinkHolderView extends ChatLeftBaseHolderView {
    /**
     * Only title, content and iconUrl are reset on refresh. type, appCode and redirectUrl keep the
     * value from the last message that had the key.
     */
    private String type = "";
    private String title = "";
    private String content = "";
    private String appCode = "";
    private String redirectUrl = "";
    private String iconUrl;
    private ImageView iconImage;
    private TextView titleTv;
    private TextView contentTv;
    public ChatLeftLinkHolderView(Context context, View contentView) {
        super(context,contentView);
        iconImage = (ImageView) contentView.findViewById(R.id.image_icon_iv);
        titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        contentTv = (TextView) contentView.findViewById(R.id.content_tv);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMessageUiVo != null) {
            title = "";
            content = "";
            iconUrl = null;
            try {
                JSONObject jo =  new JSONObject(mMessageUiVo.getContent());
                // "type" is read from the top level; every other key is read from the nested
                // "data" object.
                if (jo.has("type")) {
                    this.type = jo.getString("type");
                }
                // A missing "data" object throws into the catch. The icon is then not loaded, and
                // the title and content stay empty.
                jo = jo.getJSONObject("data");
                if (jo.has("title")) {
                    this.title = jo.getString("title");
                }

                if (jo.has("content")) {
                    this.content = jo.getString("content");
                }
                if (jo.has("appCode")) {
                    this.appCode = jo.getString("appCode");
                }
                if (jo.has("redirectUrl")) {
                    this.redirectUrl = jo.getString("redirectUrl");
                }
                if (jo.has("iconUrl")) {
                    this.iconUrl = jo.getString("iconUrl");
                }
                // iconUrl stays null when this message carries no "iconUrl".
                JQImageLoaderUtil.loadImage(mContext,iconImage,iconUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set after the try, so even a message that fails to parse overwrites the previous
            // message's text with empty strings.
            titleTv.setText(title);
            contentTv.setText(content);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press so the short-click listener does not
                    // also fire.
                    showChildQuickActionBar(v, "expand");
                    return true;
                }
            });
        }
    }
}
