/*
 * Exposes chat sharing to other modules through one lazily created instance; shareExpandMessage
 * passes its arguments to ChatShareActivity.launch and returns true.
 */
package com.velnevik.icolleague2.cmp.message.controller.impl;

import android.content.Context;

import com.velnevik.base.ui.listen.IChatControl;
import com.velnevik.icolleague2.cmp.message.activity.ChatShareActivity;
import com.velnevik.sdktools.entity.JQSerializableMap;

/**
 * 对外功能类
 */

public class ICChatControlImpl implements IChatControl{
    private static ICChatControlImpl instance=null;

    /**
     * The instance is checked once without locking and again under the class lock, so threads
     * racing on first use get one object.
     */
    public static ICChatControlImpl getInstance(){
        if(instance==null){
            synchronized(ICChatControlImpl.class){
                if(instance==null){
                    instance=new ICChatControlImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean shareExpandMessage(Context context, JQSerializableMap params) {
        ChatShareActivity.launch(context, params);
        return true;
    }


}
