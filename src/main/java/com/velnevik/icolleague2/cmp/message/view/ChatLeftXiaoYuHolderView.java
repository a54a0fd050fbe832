/*
 * Shows a video-meeting invite message. It parses the room number and start time out of the
 * message's JSON "data" object. A tap passes the raw content to the meeting controller, which
 * joins without login, and a long press opens the "xiaoyu" quick-action bar.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.context.ICContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小鱼会议消息holderView
 */
public class ChatLeftXiaoYuHolderView extends ChatLeftBaseHolderView {
    private TextView mRoomMeetingNumberTv;//小鱼房间号
    private TextView mStartTimeTv;//会议开始时间


    public ChatLeftXiaoYuHolderView(Context context, View convertView) {
        super(context, convertView);

        mRoomMeetingNumberTv = (TextView) convertView.findViewById(R.id.xy_roomnumber_tv);
        mStartTimeTv = (TextView) convertView.findViewById(R.id.xy_start_time_tv);

    }

    @Override
    public void refresh() {
        super.refresh();
        // Listeners are set and fields bound only when content is present.
        if (mMessageUiVo != null && !TextUtils.isEmpty(mMessageUiVo.getContent())) {
            contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    showChildQuickActionBar(arg0, "xiaoyu");
                    return true;
                }
            });
            try {
                JSONObject object = new JSONObject(mMessageUiVo.getContent());
                // Content is expected as {"data": {"number", "password", "time"}}; getString
                // throws when a key is missing.
                String roomNumber = object.getJSONObject("data").getString("number");
                // The value is discarded, but a missing "password" throws here. The room number is
                // then never shown and the start time is never reached.
                object.getJSONObject("data").getString("password");
                mRoomMeetingNumberTv.setText(roomNumber);
                String startTime = object.getJSONObject("data").getString("time");
                mStartTimeTv.setText(startTime);
            } catch (JSONException e) {
                // Only JSONException is caught, so a parse failure leaves both text views as the
                // last refresh left them.
                e.printStackTrace();
            }

            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no meeting controller is registered, the tap does nothing.
                    if (ICContext.getInstance().getICXiaoYuController() != null) {
                        ICContext.getInstance().getICXiaoYuController().onCallMeetingByNoLogin(mContext, mMessageUiVo.getContent());
                    }
                }
            });
        }
    }
}
