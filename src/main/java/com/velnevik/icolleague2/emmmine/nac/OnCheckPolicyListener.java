/*
 * Receives the outcome of an app policy check: completion with a code and result strings, an
 * error, or an app-control entry to display.
 */
package com.velnevik.icolleague2.emmmine.nac;

import android.content.Context;

import com.lanretia.secure.policy.entity.SecpolicyBean;

import java.util.List;

/**
 * 控制登录选项大检查
 */
public interface OnCheckPolicyListener {

    void onCompleted(Context mContext,int code, List<String> result);

    void onError();

    void showToView(SecpolicyBean.MobileaccessappcontrolEntity appcontrolEntity);
}
