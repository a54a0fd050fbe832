/*
 * Forwards each content change to the handler given at construction as two messages: what 1 with a
 * detail label, then what 2 with a list label. The same handler is passed to the superclass, so
 * onChange itself runs on that handler's thread. The receiving handler must use these codes.
 */
package com.velnevik.icolleague2.emmmain.service;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class SMSContentObserver extends ContentObserver {

    private static final int MSG_LIST = 2;
    private static final int MSG_INBOX = 1;
    private Context myContext;
    private Handler myHandler;

    public SMSContentObserver(Context mContext, Handler mHandler) {
        super(mHandler);
        this.myContext = mContext;
        this.myHandler = mHandler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        myHandler.obtainMessage(MSG_INBOX, "SMS Received Detail")
                .sendToTarget();
        myHandler.obtainMessage(MSG_LIST, "SMS Received List").sendToTarget();
    }
}
