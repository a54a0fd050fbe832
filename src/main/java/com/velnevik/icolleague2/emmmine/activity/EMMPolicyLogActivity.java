/*
 * Shows the stored error log of security policies. onCreate fetches it once, reverses it and hands
 * it to EMMPolicyLogListAdapter. When nothing is stored, the empty placeholder is shown instead of
 * the list.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanretia.log.DebugLogger;
import com.lanretia.secure.policy.util.EMMPolicyDataUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMPolicyLogListAdapter;

import java.util.Collections;
import java.util.List;

/**
 * 非法操作日志页面
 */
public class EMMPolicyLogActivity extends BaseActivity {

    private static final String TAG = "EMMPolicyLogActivity";

    private ListView mPolicyLogLv;

    private LinearLayout mNoLog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_policy_log);

        setTitle(getString(R.string.illegal_logging));
        showBackButton();
        // initView runs before setData because setData uses both views it looks up.
        initView();
        setData();
    }

    private void setData() {

        List policyLogList = EMMPolicyDataUtil.getPolicyErrLogList(getApplicationContext());
        if (policyLogList != null && !policyLogList.isEmpty()) {
            // The list returned by the util is reversed in place, so its last stored entry appears
            // at the top.
            Collections.reverse(policyLogList);
            DebugLogger.log(1, TAG, "policyLogList=" + policyLogList.size());
            mPolicyLogLv.setAdapter(new EMMPolicyLogListAdapter(this, policyLogList));
        } else {
            // This branch runs for a null or empty log; the list view is hidden so only the
            // placeholder shows.
            mNoLog.setVisibility(View.VISIBLE);
            mPolicyLogLv.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mPolicyLogLv = (ListView) findViewById(R.id.policy_log_lv);

        mNoLog = (LinearLayout) findViewById(R.id.emm_safety_no_log_policy);
    }
}
