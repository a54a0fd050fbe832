/*
 * Acts as a pass-through screen: it takes the Intent carried in its "realIntent" extra, starts a
 * copy of it and finishes itself.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class InjectActivity extends Activity {
    String deviceId;
    String mobile;
    String secretKey;
    String tunnelPort;
    String tunnelip;
    String realName;
    String emmToken;
    String serverNames;
    String department;
    String watermarkStr;
    private Intent intent;
    private String userName;
    private String pwStr;
    private String domain;
    private boolean isBanScreen;
    private boolean isOpenAppAudit;
    private String waterMark;
    static String TAG = "InjectActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = getIntent();
        // The caller must supply this extra; startRealActivity copies it, and a null value would
        // fail there.
        realIntent = (Intent) intent.getParcelableExtra("realIntent");
    }

    @Override
    protected void onResume() {
        super.onResume();

        startRealActivity();
    }

    private Intent realIntent = null;

    private void startRealActivity() {
        // Runs from onResume. The copy keeps the component of the stored intent, and the activity
        // finishes right after starting it.
        Intent intent = new Intent(realIntent);
        intent.setComponent(realIntent.getComponent());
        startActivity(intent);
        finish();
    }
}
