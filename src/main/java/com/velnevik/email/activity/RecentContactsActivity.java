/*
 * Shows the sender's stored contacts as a searchable list and lets the user pick recipients.
 * onCreate builds the views, then initData fills a selection map from the incoming "NAME_LIST"
 * extra, loads all contacts for the "sender" extra and runs an empty search, which creates the
 * adapter bound to that map. Each text change reruns the filter and rebuilds the adapter over the
 * same map. Picks leave through the header's right button as "NAME_LIST", or through the local
 * contacts screen, whose returned list is passed straight back to this activity's caller.
 */
package com.velnevik.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ex.chips.ICEmailDbUtil;
import com.android.ex.chips.LocalContactBean;
import com.velnevik.email.R;
import com.velnevik.email.util.ICEmailUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 最近联系人
 */
public class RecentContactsActivity extends Activity {

    private ListView contactListview;
    private RecentContactAdapter mAdapter;
    private TextView hint;
    private EditText searchEt;

    private TextView mBackTv;
    private TextView mTitleTv;
    private TextView mRightTv;

    /**
     * Selected contacts keyed by email address, handed to every new adapter so checks survive a
     * change of search text.
     */
    private Map<String, LocalContactBean> mMapCache = new HashMap<String, LocalContactBean>();
    /**
     * Rows currently shown; cleared and refilled on each search.
     */
    private List<LocalContactBean> mDatas = new ArrayList<LocalContactBean>();
    /**
     * Full contact list for the sender, the source that every search filters.
     */
    private List<LocalContactBean> mAllDatas = new ArrayList<LocalContactBean>();
    private String sender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout brings its own header bar, so the action bar is hidden.
        getActionBar().hide();
        setContentView(R.layout.activity_email_recent_contacts);
        ICEmailUtil.setNavBarStyle(this);
        ICEmailUtil.initTopLayoutStyle(this, findViewById(R.id.header_bar_root));
        initView();
        initData();
    }

    private void initView() {
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);

        hint = (TextView) findViewById(R.id.contact_hint);
        contactListview = (ListView) findViewById(R.id.listview);
        searchEt = (EditText) findViewById(R.id.search_et);

        mBackTv.setVisibility(View.VISIBLE);
        mRightTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTitleTv.setText(R.string.email_contacts_activity_title);

        // Only onTextChanged reacts, and it reads the trimmed field text, so leading or trailing
        // spaces never change the result.
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSearch(searchEt.getText().toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.local_contacts_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RecentContactsActivity.this, LocalContactsActivity.class);
                intent.putExtra("sender", sender);

                // Current picks go along so the local contacts screen can start with them; with
                // none selected the extra is left off.
                Map<String, LocalContactBean> map = mAdapter.getSelected();
                if (map != null && map.size() > 0) {
                    List<LocalContactBean> list = new ArrayList<>();
                    for (String key : map.keySet()) {
                        list.add(map.get(key));
                    }

                    intent.putExtra("NAME_LIST", (ArrayList) list);
                }
                // Request code 111 is the one onActivityResult checks for.
                startActivityForResult(intent, 111);
            }
        });

        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSureData();
            }
        });
        // Starts with the plain label because nothing is counted yet.
        setRightText(0);
    }

    /**
     * A positive count is filled into the format, for example 3 gives the completed label with 3;
     * zero or a negative count falls back to the plain label.
     */
    public void setRightText(int count) {
        if (count > 0) {
            mRightTv.setText(String.format(getString(R.string.email_label_completed_format), count));
        } else {
            mRightTv.setText(R.string.email_label_completed);
        }
    }

    /**
     * Matching is a case-insensitive substring test on email, pinyin and name: "li" becomes "LI"
     * and keeps a contact whose name or mail contains li in any case. An empty query copies the
     * whole list.
     */
    private void onSearch(final String search) {
        mDatas.clear();

        if (mAllDatas != null && mAllDatas.size() > 0) {
            if (!TextUtils.isEmpty(search)) {
                String searchUpper = search.toUpperCase();
                for(int i=0; i<mAllDatas.size(); i++) {
                    if (mAllDatas.get(i).receiveMail.toUpperCase().contains(searchUpper)
                            || mAllDatas.get(i).pinyin.toUpperCase().contains(searchUpper)
                            || mAllDatas.get(i).receiveName.toUpperCase().contains(searchUpper)) {
                        mDatas.add(mAllDatas.get(i));
                    }
                }

            } else {
                mDatas.addAll(mAllDatas);
            }

        }

        // A new adapter is built on every search and given the selection map again; the hint shows
        // only when no row matches.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views are left alone once the activity is finishing.
                if (!isFinishing()) {
                    if (mDatas.size() > 0) {
                        hint.setVisibility(View.GONE);
                    } else {
                        hint.setVisibility(View.VISIBLE);
                    }

                    mAdapter = new RecentContactAdapter(RecentContactsActivity.this, mDatas);
                    mAdapter.setSelected(mMapCache);
                    contactListview.setAdapter(mAdapter);
                }
            }
        });
    }

    private void initData() {
        sender = getIntent().getStringExtra("sender");

        try {
            // The cast sits inside try, so a bad extra is only logged and the screen opens with
            // nothing selected; contacts sharing an email keep the last one.
            ArrayList<LocalContactBean> selected = (ArrayList<LocalContactBean>) getIntent().getSerializableExtra("NAME_LIST");
            if (selected != null) {
                for (int i=0; i<selected.size(); i++) {
                    mMapCache.put(selected.get(i).receiveMail, selected.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAllDatas = ICEmailDbUtil.getInstance().getLocalContactList(sender);

        // The empty query shows every contact and creates the first adapter, which both click
        // handlers read.
        onSearch("");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result carrying NAME_LIST ends this screen; backing out of the child leaves it
        // open unchanged.
        if (requestCode == 111 && data != null) {
            Object selectData = data.getSerializableExtra("NAME_LIST");
            if (selectData != null) {
                // The child's intent is returned as is, so its list replaces anything picked here.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        }
    }

    /**
     * 确定返回数据
     */
    private void onSureData() {
        // With nothing picked a toast asks for a choice and the screen stays open.
        Map<String, LocalContactBean> map = mAdapter.getSelected();
        if (map != null && map.size() > 0) {
            String[] nameStr = new String[map.size()];
            int index = 0;
            List<LocalContactBean> list = new ArrayList<>();
            for (String key : map.keySet()) {
                list.add(map.get(key));
                nameStr[index] = map.get(key).receiveMail;
                index ++;
            }

            Intent mIntent = new Intent();
            mIntent.putExtra("NAME_LIST", (ArrayList) list);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
            // Zero animations close the screen without a transition.
            overridePendingTransition(0, 0);
        } else {
            Toast.makeText(RecentContactsActivity.this, R.string.email_toast_choice_person, Toast.LENGTH_SHORT).show();
        }
    }
}
