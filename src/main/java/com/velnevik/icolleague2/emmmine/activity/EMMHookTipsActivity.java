/*
 * Shows a notice that an action was blocked, and closes when the user taps the confirm button or
 * touches outside it. The optional "action" string extra decides which of two messages appears.
 * ACTION_PROCESS_TEXT shows the access message. Any other action, or a missing or empty extra,
 * shows the sharing message. initViews must run before the listeners are set and before either
 * message is chosen, because both depend on the views it finds.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.emmmine.R;

public class EMMHookTipsActivity extends Activity {

    private Button mConfirm;
    private RelativeLayout mLayout;
    private TextView forbiddenShared;
    private TextView forbiddenAccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.emm_activity_hooktip);
        initViews();

        Intent intent = getIntent();
        // A missing or empty action takes the else branch, which shows the sharing message.
        if (intent.hasExtra("action") && !TextUtils.isEmpty(intent.getStringExtra("action"))) {
            String action = intent.getStringExtra("action");
            showForbidden(action);
        } else if (forbiddenAccess != null && forbiddenShared != null) {
            forbiddenShared.setVisibility(View.VISIBLE);
            forbiddenAccess.setVisibility(View.GONE);
        }
        initListenters();
    }

    private void showForbidden(String action) {
        if (forbiddenAccess == null || forbiddenShared == null) {
            return;
        }
        switch (action) {
            // This is the only case that shows the access message; every listed chooser, send and
            // search action falls through to default along with any unknown action.
            case Intent.ACTION_PROCESS_TEXT:
                forbiddenShared.setVisibility(View.GONE);
                forbiddenAccess.setVisibility(View.VISIBLE);
                break;
            case "com.huawei.intent.action.hwCHOOSER":
            case "android.intent.action.hwCHOOSER":
            case "com.sina.weibo.sdk.action.ACTION_WEIBO_ACTIVITY":
            case "android.intent.action.CHOOSER":
            case Intent.ACTION_SEND:
            case Intent.ACTION_SENDTO:
            case Intent.ACTION_SEND_MULTIPLE:
            case Intent.ACTION_WEB_SEARCH:
            default:
                forbiddenShared.setVisibility(View.VISIBLE);
                forbiddenAccess.setVisibility(View.GONE);
                break;
        }
    }

    private void initListenters() {
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        mConfirm = (Button) findViewById(R.id.confirm);
        mLayout = (RelativeLayout) findViewById(R.id.hook_layout);
        forbiddenShared = (TextView) findViewById(R.id.forbidden_shared);
        forbiddenAccess = (TextView) findViewById(R.id.forbidden_access);

        // setAlpha takes 0 to 255, so 100 leaves the background about 39% opaque.
        mLayout.getBackground().setAlpha(100);

    }
}
