/*
 * Lists an activity's responses as three expandable groups: joining, not sure, and not joining.
 * Group headers come from the "groupDatas" intent extra, and the member lists come from a
 * WCMsgActiveResultBean in "resultData". When the result is present, the adapter also gets the
 * overall count, and the first group with any members is expanded.
 */
package com.velnevik.icolleague2.wc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCActiveResultAdapter;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveItemBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveResultBean;

import java.util.ArrayList;

/**
 * Description:活动消息详情界面
 *
 */
public class WCMsgDetailActiveResultActivity extends BaseActivity {

    private ExpandableListView expandableListView;
    /**
     * The initial empty list is replaced by whatever the "groupDatas" extra holds, which may be
     * null.
     */
    private ArrayList<WCMsgActiveItemBean> groupDatas = new ArrayList();
    private ArrayList<ArrayList<UserBean>> childDatas = new ArrayList();
    private WCActiveResultAdapter mAdapter;
    private TextView mTitleTv;//标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_detail_active_result);
        initView();
        showBackButton();
        initData();
        showBackButton();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        expandableListView = (ExpandableListView) findViewById(R.id.wc_active_result);
    }

    private void initData() {
        String title = getIntent().getStringExtra("title");
        // Falls back to the default result title when the extra is missing or empty.
        if (TextUtils.isEmpty(title)) {
            mTitleTv.setText(R.string.wc_title_active_result);
        } else {
            mTitleTv.setText(title);
        }
        groupDatas = (ArrayList<WCMsgActiveItemBean>) getIntent().getSerializableExtra("groupDatas");
        WCMsgActiveResultBean resultData = (WCMsgActiveResultBean) getIntent().getSerializableExtra("resultData");
        // Children are added in the order join, notsurejoin, notjoin, so child index 0, 1 and 2
        // line up with the groups expanded below.
        if (resultData != null) {
            childDatas.add(resultData.join);
            childDatas.add(resultData.notsurejoin);
            childDatas.add(resultData.notjoin);
        }
        mAdapter = new WCActiveResultAdapter(groupDatas, childDatas, this);
        if (resultData != null) {
            // The total is the sum of all three lists. For example, 3 joining, 1 unsure and 2 not
            // joining gives 6.
            mAdapter.setTotal(resultData.join.size() + resultData.notjoin.size() + resultData.notsurejoin.size());
        }
        expandableListView.setAdapter(mAdapter);
        // Without result data the list is shown with no children, and no group is expanded.
        if (resultData == null) {
            return;
        }
        // Only the first non-empty group opens. For example, with no joiners and two unsure
        // members, group 1 is expanded.
        if (resultData.join.size() > 0) {
            expandableListView.expandGroup(0);
        } else if (resultData.notsurejoin.size() > 0) {
            expandableListView.expandGroup(1);
        } else if (resultData.notjoin.size() > 0) {
            expandableListView.expandGroup(2);
        }
    }

}
