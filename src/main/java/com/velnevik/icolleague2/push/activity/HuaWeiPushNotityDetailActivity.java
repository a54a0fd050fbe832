/*
 * Activity started with a data URI: it shows an optional splash layout named in the push
 * configuration, takes the custom payload from the URI, and passes it to the inherited
 * dealMessage, which forwards it and closes the activity.
 */
package com.velnevik.icolleague2.push.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velnevik.icolleague2.push.util.JQPushSettingUtil;

public class HuaWeiPushNotityDetailActivity extends PushActionActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is configured as a resource name string. getIdentifier returns 0 when no
            // layout with that name exists, so the id > 0 check skips setContentView in that case.
            String launchLayoutID = JQPushSettingUtil.getInstance().getJqPushOptionConfig().getLaunchLayoutID();
            if (!TextUtils.isEmpty(launchLayoutID)) {
                int id = getResources().getIdentifier(launchLayoutID, "layout", getPackageName());
                if (id > 0) {
                    setContentView(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = getIntent();
        //获取toUri里面的自定义参数
        String keyCode = "";
        if (intent.getData() != null) {
            try {
                keyCode = intent.getData().toString();
                int index = keyCode.indexOf("?param=");
                keyCode = keyCode.substring(index + 7);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dealMessage(keyCode);
    }
}
