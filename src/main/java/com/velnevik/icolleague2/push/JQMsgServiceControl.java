/*
 * One-method callback, stored in JQPushOptionConfig, that is handed a Context for message service
 * setup.
 */
package com.velnevik.icolleague2.push;

import android.content.Context;

public interface JQMsgServiceControl {
    void initJQMsgService(Context context);
}
