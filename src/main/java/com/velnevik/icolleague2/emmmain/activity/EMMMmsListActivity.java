/*
 * Lists SMS conversations from the app's own SMS database and lets the user open, search, delete
 * or compose them. Each onResume reloads all messages on a worker thread, rebuilds the shown rows
 * and a thread-id map through SmsUtil, and then binds the adapter back on the main thread through
 * a Handler. While the screen is resumed, a content observer watches the system SMS provider and
 * reports to mHandler. The whitelist read from policy at creation is passed on to the detail
 * screen.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanretia.base.db.EMMSmsDBUtil;
import com.lanretia.base.entity.MmsEntity;
import com.lanretia.secure.policy.entity.PolicyType;
import com.lanretia.secure.policy.entity.SecpolicyBean;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.adapter.EMMMmsAdapter;
import com.velnevik.icolleague2.emmmain.service.SMSContentObserver;
import com.velnevik.icolleague2.emmmain.util.EMMLauncherUtils;
import com.velnevik.icolleague2.emmmain.util.SmsUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 短信列表
 *
 */
public class EMMMmsListActivity extends LauncherBaseActivity {
    /**
     * Message code on mHandler that triggers updateSmsList.
     */
    private static final int MSG_LIST = 2;
    /**
     * Rows the adapter shows when no search text is entered, rebuilt by SmsUtil.onHandSms from all
     * messages on each reload.
     */
    private ArrayList<MmsEntity> mMmsDataList;
    /**
     * Messages keyed by thread id, used to delete every message of a thread at once.
     */
    private Map<String, List<MmsEntity>> mAllList;
    private TextView mTitleTv;
    private TextView mAddTv;
    private SwipeMenuListView menuListView;
    private EMMMmsAdapter mAdapter;
    private SMSContentObserver smsContentObserver;
    /**
     * Every message as read from the app database before processing; the search scans this list.
     */
    private List<MmsEntity> mAllMmsList;
    private EditText mSearch;
    private TextView mIcon;
    /**
     * 白名单列表
     ***/
    private ArrayList<SecpolicyBean.ContactWhiteListEntity> mDataList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_mms_list);
        // initView creates the collections and the adapter before initData fills the whitelist and
        // before initListener attaches handlers that use them.
        initView();
        initData();
        showBackButton();
        initListener();
    }

    private void initView() {
        mMmsDataList = new ArrayList<>();
        mAllList = new ArrayMap<>();
        mDataList = new ArrayList<>();
        mAllMmsList = new ArrayList<>();
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mAddTv = (TextView) findViewById(R.id.header_bar_tv_more);
        menuListView = (SwipeMenuListView) findViewById(R.id.emm_mms_list_lv);
        mSearch = (EditText) findViewById(R.id.search_edittext);
        mIcon = (TextView) findViewById(R.id.search_icon);
        mTitleTv.setText(getResources().getString(R.string.emm_laucnher_message));
        mAddTv.setBackgroundResource(R.drawable.nav_btn_create_nor);
        mAddTv.setVisibility(View.VISIBLE);

        // mHandler is set by a field initializer, so it already exists when the observer is built
        // here.
        smsContentObserver = new SMSContentObserver(EMMMmsListActivity.this, mHandler);
        /*** 创建适配器 ***/
        mAdapter = new EMMMmsAdapter(EMMMmsListActivity.this, mMmsDataList);
        // Each row gets one swipe action, a red 90dp delete button, which arrives as index 0 in
        // the menu click listener.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
                        0x25)));
                // set item width
                openItem.setWidth(DisplayUtil.dip2px(EMMMmsListActivity.this, 90));
                // set item title
                openItem.setTitle(getString(R.string.delete));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        menuListView.setMenuCreator(creator);
        menuListView.setAdapter(mAdapter);
    }

    private void initData() {
        // Loads the whitelist for the FENCE_CHECK policy type; a null or empty result leaves
        // mDataList empty.
        List<SecpolicyBean.ContactWhiteListEntity> list = EMMLauncherUtils.getLauncherWhiteList(this, PolicyType.FENCE_CHECK.getValue());
        if (list != null && !list.isEmpty()) {
            mDataList.addAll(list);
        }
    }

    private Handler handler = null;

    /**
     * 获取短信
     */
    private void getPhoneData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread: it reads all stored messages, then rebuilds the shown
                // rows and the thread map from them.
                mAllMmsList = EMMSmsDBUtil.getInstance(EMMMmsListActivity.this).queryAllSms();
                mMmsDataList.clear();
                SmsUtil.onHandSms(mAllMmsList, mMmsDataList);
                mAllList = SmsUtil.getAllMmsEntity();
                // handler is assigned before the thread starts, so it is not null here.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }

        };
        try {
            // Created on the calling thread, which is the main thread when called from onResume,
            // so handleMessage and the adapter update run there.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        BinderListData();
                    }
                }
            };
            new Thread(runnable).start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 绑定数据
     */
    private void BinderListData() {
        // Hands the rebuilt list to the adapter, and is skipped if no adapter exists.
        if (mAdapter != null) {
            mAdapter.setDataList(mMmsDataList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(smsContentObserver != null) {
            // Registered with descendants included, so changes anywhere under the SMS provider URI
            // are reported; it is paired with the unregister call in onPause.
            getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsContentObserver);
        }
        // Reloads on every resume, so returning from the detail or compose screen shows the
        // current database contents.
        getPhoneData();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(smsContentObserver != null) {
            getContentResolver().unregisterContentObserver(smsContentObserver);
        }

    }

    private int exit = 0;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Messages posted by the content observer arrive here.
            if (msg.what == MSG_LIST) {
                updateSmsList();
            }
        }
    };


    private void updateSmsList() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void initListener() {
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list directly.
                MmsEntity item = mAdapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent(EMMMmsListActivity.this, EMMSmsDetailActivity.class);
                    intent.putExtra("threadId", item.threadId);
                    intent.putExtra("mDataList", mDataList);
                    intent.putExtra("mMmsDataList", mMmsDataList);
                    // Request code 103 is shared with the compose screen.
                    startActivityForResult(intent, 103);
	                // An unread message is marked read both in the adapter's list and in the
	                // database, so the row updates without a reload.
	                if (!TextUtils.equals("1", item.read)) {
                        // 标记当前短信已读
		                List<MmsEntity> datas = mAdapter.getDataList();
		                if (datas != null && !datas.isEmpty()) {
		                	item.read = "1";
			                // position is also the index in the adapter's list, so the updated
			                // entry replaces the tapped one.
			                datas.set(position, item);
			                mAdapter.setDataList(datas);
		                }
		                EMMSmsDBUtil.getInstance(EMMMmsListActivity.this).setReadSms(item.threadId, item.id);
	                }
                }
            }
        });
        menuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Guards against the position -1 and against a list shorter than the
                        // position.
                        if (position != -1) {
                            List<MmsEntity> shown = mAdapter.getDataList();
                            if (shown != null && shown.size() > position) {
                                MmsEntity deleteSMessageEntity = shown.get(position);
                                if (deleteSMessageEntity != null) {
                                    // Deletes every stored message of the swiped row's thread, not
                                    // just the one shown.
                                    List<MmsEntity> values = mAllList.get(deleteSMessageEntity.threadId);
                                    int delete = EMMSmsDBUtil.getInstance(EMMMmsListActivity.this).deleteSms(values);
                                    // On any result other than -1, the row leaves the shown list
                                    // and every entry with the same thread id leaves mMmsDataList,
                                    // so clearing the search does not bring it back.
                                    if (delete != -1) {
                                        shown.remove(position);
                                        // Walks backwards so that removing an element never shifts
                                        // one still to be checked.
                                        for (int i = mMmsDataList.size() - 1; i >= 0; i--) {
                                            MmsEntity e = mMmsDataList.get(i);
                                            // Compares the string forms of both thread ids.
                                            if (e != null && String.valueOf(e.threadId).equals(String.valueOf(deleteSMessageEntity.threadId))) {
                                                mMmsDataList.remove(i);
                                            }
                                        }
                                        mAdapter.setDataList(shown);
                                        return false;
                                    } else {
                                        return false;
                                    }
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
        mAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EMMMmsListActivity.this, EMMSendSmsActivity.class);
                startActivityForResult(intent,103);
            }
        });
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing hides the search icon and filters the list on each change.
                mIcon.setVisibility(View.GONE);
                onFilter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon comes back once the field is cleared.
                if (TextUtils.isEmpty(mSearch.getText())) {
                    mIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void onFilter(String query) {
        // An empty query restores the full list from the last reload.
        if (TextUtils.isEmpty(query)) {
            mAdapter.setDataList(mMmsDataList);
        } else {
            List<MmsEntity> list = new ArrayList<>();
            if (mAllMmsList != null && !mAllMmsList.isEmpty()) {
                // Matches are substring tests on person, then address, then body, and the else-if
                // chain adds each message at most once; e.g. the query "888" keeps a message whose
                // address contains 888 even if its body does not.
                for (MmsEntity item : mAllMmsList) {
                    if (!TextUtils.isEmpty(item.person) && item.person.contains(query)) {
                        list.add(item);
                    } else if (!TextUtils.isEmpty(item.address) && item.address.contains(query)) {
                        list.add(item);
                    } else if (!TextUtils.isEmpty(item.body) && item.body.contains(query)) {
                        list.add(item);
                    }
                }
            }
            ArrayList<MmsEntity> result = new ArrayList<>();
            // Filtered messages go through the same SmsUtil.onHandSms step as a reload, so results
            // have the same form as the normal list.
            SmsUtil.onHandSms(list, result);
            mAdapter.setDataList(result);
        }
    }

    private void onQueryAllMms() {
        mMmsDataList.clear();
        PackageManager pm = getPackageManager();
        // Reads the phone's SMS provider only if READ_SMS is granted; otherwise it asks for that
        // permission with request code 103.
        if (pm.checkPermission(Manifest.permission.READ_SMS, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            mMmsDataList = (ArrayList<MmsEntity>) SmsUtil.getSmsInPhone(getContentResolver(),EMMMmsListActivity.this,mDataList,mMmsDataList);
            if (mAdapter != null) {
                mAdapter.setDataList(mMmsDataList);
            }
        } else {
            ActivityCompat.requestPermissions(EMMMmsListActivity.this, new String[]{Manifest.permission.READ_SMS}, 103);
        }
    }
}
