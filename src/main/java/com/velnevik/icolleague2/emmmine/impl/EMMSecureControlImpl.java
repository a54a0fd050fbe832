/*
 * Runs the app access check asynchronously: each accessCheck call builds a new AccessCheckManager
 * with the shared static listener, starts its background thread and returns.
 */
package com.velnevik.icolleague2.emmmine.impl;

import android.content.Context;

import com.lanretia.base.modulecontrol.IEMMSecureControl;
import com.velnevik.icolleague2.emmmine.nac.AccessCheckManager;

/**
 * 应用访问控制实现类
 */
public class EMMSecureControlImpl implements IEMMSecureControl {

    @Override
    public void accessCheck(Context context) {
        AccessCheckManager accessCheckManager = new AccessCheckManager(context, AccessCheckManager.onCheckPolicyListener);
        accessCheckManager.start();
    }
}
