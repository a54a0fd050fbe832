/*
 * Binds a meeting invitation message whose JSON "data" holds "number" and "time". It shows those
 * two values, opens the "xiaoyu" quick action bar on long press, and on tap passes the raw message
 * content to ICXiaoYuController.onCallMeetingByNoLogin when that controller exists.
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

public class ChatRightXiaoYuHolderView extends ChatRightBaseHolderView {

	
	private TextView mRoomMeetingNumberTv;
	
	private TextView mStartTimeTv;
	
	public ChatRightXiaoYuHolderView(Context context, View view) {
		super(context, view);
		mRoomMeetingNumberTv=(TextView) view.findViewById(R.id.xy_roomnumber_tv);
		mStartTimeTv=(TextView) view.findViewById(R.id.xy_start_time_tv);
	}

	@Override
	public void refresh() {
		super.refresh();
		// Empty content returns before any listener is set or any text is changed.
		if (null == mMessageUiVo || TextUtils.isEmpty(mMessageUiVo.getContent())) {
			return;
		}
		contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showChildQuickActionBar(v, "xiaoyu");
                return true;
            }
        });
		try {
			// Keys are read in order, and a missing one throws into the catch. For example, data
			// with "number" and "password" but no "time" updates the room number and leaves the
			// start time as it was.
			JSONObject mJSONCotent = new JSONObject(mMessageUiVo.getContent());
			String roomNumber=mJSONCotent.getJSONObject("data").getString("number");
			String password=mJSONCotent.getJSONObject("data").getString("password");
			mRoomMeetingNumberTv.setText(roomNumber);
			String startTime=mJSONCotent.getJSONObject("data").getString("time");
			mStartTimeTv.setText(startTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap passes the full content string, not the parsed fields, and does nothing
				// when no controller is registered.
				if (ICContext.getInstance().getICXiaoYuController() != null) {
					ICContext.getInstance().getICXiaoYuController().onCallMeetingByNoLogin(mContext, mMessageUiVo.getContent());
				}
			}
		});
	}
}
