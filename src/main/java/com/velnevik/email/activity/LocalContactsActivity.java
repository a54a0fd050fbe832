package com.velnevik.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ex.chips.LocalContactBean;
import com.velnevik.email.R;
import com.velnevik.email.util.ICEmailUtil;
import com.velnevik.icolleague2.utils.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机通讯录选择有邮件地址的联系人（extras：sender、NAME_LIST 已选列表；返回 NAME_LIST）
 */
public class LocalContactsActivity extends Activity {

    private ListView contactListview;
    private TextView hint;
    private EditText searchEt;
    private TextView mRightTv;
    private RecentContactAdapter mAdapter;

    private final Map<String, LocalContactBean> mMapCache = new HashMap<String, LocalContactBean>();
    private final List<LocalContactBean> mDatas = new ArrayList<LocalContactBean>();
    private List<LocalContactBean> mAllDatas = new ArrayList<LocalContactBean>();
    private String sender;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().hide();
        }
        setContentView(R.layout.activity_email_recent_contacts);
        ICEmailUtil.setNavBarStyle(this);
        ICEmailUtil.initTopLayoutStyle(this, findViewById(R.id.header_bar_root));

        TextView backTv = (TextView) findViewById(R.id.header_bar_tv_back);
        TextView titleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        hint = (TextView) findViewById(R.id.contact_hint);
        contactListview = (ListView) findViewById(R.id.listview);
        searchEt = (EditText) findViewById(R.id.search_et);
        // 本界面就是本地通讯录，不再显示进入本地通讯录的入口
        findViewById(R.id.local_contacts_layout).setVisibility(View.GONE);

        backTv.setVisibility(View.VISIBLE);
        mRightTv.setVisibility(View.VISIBLE);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleTv.setText(R.string.email_contacts_activity_title);
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSureData();
            }
        });
        mRightTv.setText(R.string.email_label_completed);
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

        sender = getIntent().getStringExtra("sender");
        try {
            @SuppressWarnings("unchecked")
            ArrayList<LocalContactBean> selected =
                    (ArrayList<LocalContactBean>) getIntent().getSerializableExtra("NAME_LIST");
            if (selected != null) {
                for (LocalContactBean bean : selected) {
                    mMapCache.put(bean.receiveMail, bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAllDatas = loadPhoneContacts();
        onSearch("");
    }

    /**
     * 通讯录中所有的邮件地址
     */
    private List<LocalContactBean> loadPhoneContacts() {
        List<LocalContactBean> list = new ArrayList<LocalContactBean>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Email.ADDRESS},
                    null, null, ContactsContract.Contacts.DISPLAY_NAME);
            while (cursor != null && cursor.moveToNext()) {
                String mail = cursor.getString(2);
                if (TextUtils.isEmpty(mail)) {
                    continue;
                }
                LocalContactBean bean = new LocalContactBean();
                bean.contactid = cursor.getLong(0);
                bean.receiveName = TextUtils.isEmpty(cursor.getString(1)) ? mail : cursor.getString(1);
                bean.receiveMail = mail;
                bean.sender = sender;
                String pinyin = DataUtil.stringToPinYin(bean.receiveName, "", "UPPERCASE");
                bean.pinyin = pinyin == null ? "" : pinyin;
                list.add(bean);
            }
        } catch (SecurityException e) {
            // 没有读取通讯录的权限
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private void onSearch(String search) {
        mDatas.clear();
        if (TextUtils.isEmpty(search)) {
            mDatas.addAll(mAllDatas);
        } else {
            String upper = search.toUpperCase();
            for (LocalContactBean bean : mAllDatas) {
                if (bean.receiveMail.toUpperCase().contains(upper)
                        || bean.pinyin.toUpperCase().contains(upper)
                        || bean.receiveName.toUpperCase().contains(upper)) {
                    mDatas.add(bean);
                }
            }
        }
        hint.setVisibility(mDatas.size() > 0 ? View.GONE : View.VISIBLE);
        mAdapter = new RecentContactAdapter(this, mDatas);
        mAdapter.setSelected(mMapCache);
        contactListview.setAdapter(mAdapter);
    }

    private void onSureData() {
        if (mMapCache.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("NAME_LIST", new ArrayList<LocalContactBean>(mMapCache.values()));
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, R.string.email_toast_choice_person, Toast.LENGTH_SHORT).show();
        }
    }
}
