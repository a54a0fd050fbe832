/*
 * Receives broadcasts about third-party app behavior and forwards their extras to the audit upload
 * helper, which uploads them as either file or app behavior according to the type extra.
 */
package com.velnevik.icolleague2.emmmain.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanretia.tools.EMMThirdAppOperateUploadUtil;

/**
 * 三方数据行为审计广播器
 */
public class EMMThirdAppOperateReceiver extends BroadcastReceiver {
    /**
     * 三方审计行为广播action
     */
    public static final String EMM_THIRD_APP_BEHAVIOR_RECEIVER_ACTION = "emm_third_app_behavior_receiver_action";
    /**
     * 三方行为类型(String)
     */
    public static final String EMM_THIRD_APP_OPERATE_TYPE = "emm_third_app_operate_type";
    /**
     * 三方文件类型
     */
    private static final String EMM_THIRD_APP_OPERATE_TYPE_FILE = "emm_third_app_operate_type_file";
    /**
     * 三方app类型
     */
    private static final String EMM_THIRD_APP_OPERATE_TYPE_APP = "emm_third_app_operate_type_app";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is logged before filtering, so unrelated broadcasts still appear in the log.
        Log.i("emmplugin", "action:" + intent.getAction());
        //过滤广播
        if (!EMM_THIRD_APP_BEHAVIOR_RECEIVER_ACTION.equals(intent.getAction())) {
            return;
        }

        // A broadcast with no extras is ignored.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // A missing type extra falls back to the file type, so a bundle without a type is
            // uploaded as file behavior; unrecognised types fall to the default branch and are
            // dropped.
            String type = bundle.getString(EMM_THIRD_APP_OPERATE_TYPE, EMM_THIRD_APP_OPERATE_TYPE_FILE);
            Log.i("emmplugin", "type:" + type);
            switch (type) {
                case EMM_THIRD_APP_OPERATE_TYPE_FILE://文件
                    EMMThirdAppOperateUploadUtil.onUploadFileOperateBehavior(context, bundle);
                    break;
                case EMM_THIRD_APP_OPERATE_TYPE_APP://app
                    EMMThirdAppOperateUploadUtil.onUploadThirdAppOperateBehavior(context, bundle);
                    break;
                default:
                    break;
            }
        }
    }
}
