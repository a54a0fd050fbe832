/*
 * Binds a plain discussion message, showing its full title. The bracketed discussion-name prefix
 * is added only when position is -1.
 */
package com.velnevik.icolleague2.wc.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;

/**
 * @description: 讨论
 */
public class WCMsgTextHolderView extends WCMsgBaseHolderView {

    public WCMsgTextHolderView(Context context, View itemview, WCMsgBean wcone, int position) {
        super(context, itemview, wcone, position);
    }

    public void refreshView(final int position) {
        super.refreshView(position);
        // Lifts any line limit so the whole title is shown.
        mMsgTitleTv.setMaxLines(Integer.MAX_VALUE);
        if (mWCMsgBean.content != null) {
            String wcName = "";
            if (position == -1 && !TextUtils.isEmpty(mWCMsgBean.wcName)) {
                wcName = "[" + mWCMsgBean.wcName + "]  ";
            }
            setTitleLine("", mWCMsgBean.title, wcName, "", "");
        }

    }
}
