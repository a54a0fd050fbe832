/*
 * Lists the security policies in effect by reading six policy types from the EMMPolicyUtil
 * instance once, during onCreate. When all six lookups return null, a no-policy view is shown and
 * the list is hidden. Otherwise each non-null policy is appended to mDatas and handed to
 * EMMPolicyMyAdapter. initView must run before setData because setData uses the views it looks up.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lanretia.secure.policy.EMMPolicyUtil;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.adapter.EMMPolicyMyAdapter;

import java.util.ArrayList;
import java.util.List;

public class EMMMyPolicyActivity extends BaseActivity {

    private View mNoPolicyTv;
    private ListView mPolicyLv;
    /**
     * setData appends to this list without clearing it, so the list holds one entry per policy
     * only while setData runs once per instance.
     */
    private List<SecpolicyBean.SecpolicylistEntity> mDatas = new ArrayList<>();
    private EMMPolicyMyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_policy_my);
        setTitle(getString(R.string.my_policy));
        showBackButton();
        initView();
        setData();
    }

    private void initView() {
        mNoPolicyTv = findViewById(R.id.no_policy_tv);
        mPolicyLv = (ListView) findViewById(R.id.policy_lv);
        // A transparent selector means that tapping a row draws no highlight.
        mPolicyLv.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void setData() {
        SecpolicyBean.SecpolicylistEntity configCheck = EMMPolicyUtil.getInstance(this).getPolicy(PolicyType.SECURE_CHECK.getValue());//配置检测部分策略
        SecpolicyBean.SecpolicylistEntity configWipe = EMMPolicyUtil.getInstance(this).getPolicy(PolicyType.SECURE_CONTROL.getValue());//配置清除部分策略
        SecpolicyBean.SecpolicylistEntity configRaserver = EMMPolicyUtil.getInstance(this).getPolicy(PolicyType.WATERWARK.getValue());//水印策略
        SecpolicyBean.SecpolicylistEntity configAccess = EMMPolicyUtil.getInstance(this).getPolicy(PolicyType.ACCESS_CHECK.getValue());//接入管控策略
        SecpolicyBean.SecpolicylistEntity fenceCheck = EMMPolicyUtil.getInstance(this).getPolicy(PolicyType.FENCE_CHECK.getValue());//围栏策略
        SecpolicyBean.SecpolicylistEntity uploadLogs = EMMPolicyUtil.getInstance(this).getPolicy(PolicyType.EMMLOG_UPLOAD.getValue());//EMM日志上传策略


        // The empty view is shown only when every one of the six lookups returned nothing.
        if ((configCheck == null) && (configWipe == null)  && (configRaserver == null) &&  (configAccess == null) &&  (fenceCheck == null) && (uploadLogs== null)) {
            mNoPolicyTv.setVisibility(View.VISIBLE);
            mPolicyLv.setVisibility(View.GONE);
        }else{
            if (configCheck!=null)mDatas.add(configCheck);
            if (configWipe!=null)mDatas.add(configWipe);
            if (configRaserver!=null)mDatas.add(configRaserver);
            if (configAccess!=null)mDatas.add(configAccess);
            // The display order differs from the lookup order, because log upload is added before
            // fence. With only those two policies present, the list shows upload first, then
            // fence.
            if (uploadLogs!=null)mDatas.add(uploadLogs);
            if (fenceCheck!=null)mDatas.add(fenceCheck);

            myAdapter = new EMMPolicyMyAdapter(this, mDatas);
            mPolicyLv.setAdapter(myAdapter);
        }

    }
}
