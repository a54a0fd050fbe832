/*
 * Shows a read-only list of praise entries handed over in the launching intent. The header reads
 * the intent's "title" plus a count capped at "99+". Tapping a row opens a contact-detail screen
 * for that entry's creator. onCreate runs initView before initData, because initData writes into
 * the views that initView looks up.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCApraiseInfoAdapter;
import com.velnevik.icolleague2.wcservice.bean.WCMsgPriaseBean;

import java.util.ArrayList;

/**
 * 点赞信息
 */
public class WCApraiseInfoActivity extends BaseActivity {

    private TextView mBactTv;
    private PullToRefreshListView mListView;
    /**
     * Replaced in initData by the intent's "datas" list, which is null when that extra is absent.
     */
    private ArrayList<WCMsgPriaseBean> mWCDatas = new ArrayList<WCMsgPriaseBean>();
    private WCApraiseInfoAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wc_apraise_info_list);

        // Must run before initData, which sets text on mBactTv and the adapter on mListView.
        initView();
        showBackButton();
        initData();
    }


    private void initView() {

        mBactTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    private void initData() {
        mWCDatas = (ArrayList<WCMsgPriaseBean>) getIntent().getSerializableExtra("datas");
        String title = getIntent().getStringExtra("title");
        if (mWCDatas != null) {
            // Caps the shown count, so 120 entries gives "title (99+)" and 5 gives "title (5)".
            // Without a list the title is shown unchanged.
            if (mWCDatas.size() > 99) {
                title = title + " (99+)";
            } else {
                title = title + " (" + mWCDatas.size() + ")";
            }
        }
        mBactTv.setText(title);

        mAdapter = new WCApraiseInfoAdapter(this, mWCDatas);
        mListView.setAdapter(mAdapter);


        mListView.getRefreshableView().setSelector(new ColorDrawable(0x00000000));
        mListView.getRefreshableView().setDividerHeight(0);
        // Pull-to-refresh is switched off. onRefreshComplete clears any refreshing state, so the
        // list acts as a plain static list.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.onRefreshComplete();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The reported position is one past the data index, so row 1 maps to mWCDatas
                // index 0. A bad index or null list throws and is swallowed by the catch below.
                int position = arg2 - 1;
                try {
                    Intent intent = new Intent();
                    // The target screen is resolved only by an action string built from the
                    // package name. The creator id is passed as text.
                    intent.setAction(getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                    intent.putExtra("userid", mWCDatas.get(position).createBy + "");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
