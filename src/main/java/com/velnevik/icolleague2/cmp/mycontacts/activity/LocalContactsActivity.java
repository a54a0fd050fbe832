/*
 * Lets the user pick people from the device address book and returns them to the caller as a list
 * of ContactVo under the extra "NAME_LIST". onCreate wires the views, reads the MAX_NUM and
 * isSingleChoice extras and, once the contacts permission is held, loads contacts on a worker
 * thread. initSortData gives each contact a pinyin and a sort key, sorts them, marks the first row
 * of each letter group and hands the lists to the UI thread. onSearch then fills the shown list,
 * mDatas, from the full list, mAllDatas. Tapping a row adds a contact to the selection, tapping an
 * avatar in the top strip removes it, and the confirm button ends the screen with the result.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.IndexItem;
import com.velnevik.bean.LocalContactBean;
import com.velnevik.icolleague2.adapter.BaseChoseeMemberAdapter;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.LocalContactAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.SortByLocalContactBean;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.view.HorizontalListView;
import com.velnevik.icolleague2.view.IndexListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 选择本地通讯录好友
 */
public class LocalContactsActivity extends BaseActivity {

    //更多
    private TextView headerBarTvMore;
    //标题
    private TextView headerBarTvTitle;
    //返回
    private TextView headerBarTvBack;
    //选择用户头像列表
    private HorizontalListView hlvSelected;
    private TextView hint;
    private ListView contactListview;
    private TextView indexTv;
    private TextView indexDialogTv;
    private LocalContactAdapter mAdapter;
    //所有通讯录好友
    private Map<String, LocalContactBean> mMapContacts = new HashMap<>();
    //要显示出来的通讯录好友
    private List<LocalContactBean> mDatas = new ArrayList<>();
    //所有通讯录好友
    private List<LocalContactBean> mAllDatas = new ArrayList<>();
    /**
     * First visible row whose sortKey is shown in indexTv; -1 means no row is shown, so the next
     * scroll always sets the letter again.
     */
    private int currentScrollIndex = -1;
    //字母索引列表视图
    private IndexListView indexListView;
    //首字母List
    private List<IndexItem> indexItemList;
    /**
     * Highest number of picks allowed, read from the MAX_NUM extra; addPerson applies it only when
     * it is above 0, so the default 0 means no limit.
     */
    private int maxNum;
    /**
     * When true, addPerson refuses any pick once one contact is already selected.
     */
    private boolean isSingleChoice;
    private EditText searchEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_contacts);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        headerBarTvMore = (TextView) findViewById(R.id.header_bar_tv_more);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarTvBack = (TextView) findViewById(R.id.header_bar_tv_back);
        hlvSelected = (HorizontalListView) findViewById(R.id.hlv_selected);
        hint = (TextView) findViewById(R.id.contact_hint);
        contactListview = (ListView) findViewById(R.id.listview);
        indexTv = (TextView) findViewById(R.id.contact_index);
        indexDialogTv = (TextView) findViewById(R.id.index_dialog);
        indexListView = (IndexListView) findViewById(R.id.index_listview);
        //设置滑动引索视图的列表视图
        indexListView.setSourceListView(contactListview);
        //设置被触摸选中后弹出视图
        indexListView.setmTextDialog(indexDialogTv);

        searchEt = (EditText) findViewById(R.id.search_et);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit filters the full list again, using the trimmed text from the field
                // rather than the changed range.
                onSearch(searchEt.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        hlvSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Measures the tapped avatar with unspecified size specs, so its natural width can
                // be taken off the strip's running totalWidth.
                view.measure(0, 0);
                int width = view.getMeasuredWidth();
                // The position indexes selectedList, because that list is what memberAdapter is
                // given in addPerson and removePerson.
                removePerson(selectedList.get(position), width);
            }
        });

        contactListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is turned into a string because the selection set is keyed by string ids,
                // and each pick adds a fixed 84dp to the strip width.
                ContactVo info = new ContactVo();
                info.setContactName(mDatas.get(position).name);
                info.setCellphone(mDatas.get(position).phoneNumber);
                info.setContactId("" + mDatas.get(position).contactId);
                addPerson(info, DisplayUtil.dip2px(LocalContactsActivity.this, 84));
            }
        });
    }

    /**
     * Refills mDatas from mAllDatas: an empty filter copies every contact, otherwise a contact is
     * kept when its phone number or pinyin contains the upper-cased filter case-insensitively, or
     * its name contains the upper-cased filter as written. For example, filter "zh" becomes "ZH"
     * and keeps any contact whose pinyin contains "ZH".
     */
    private void onSearch(String filter) {
        mDatas.clear();
        if (mAllDatas != null && mAllDatas.size() > 0) {
            if (TextUtils.isEmpty(filter)) {
                mDatas.addAll(mAllDatas);
            } else {
                String filter_ = filter.toUpperCase();
                for (int i = 0; i < mAllDatas.size(); i++) {
                    if (mAllDatas.get(i).phoneNumber.toUpperCase().contains(filter_) || mAllDatas.get(i).pinyin.toUpperCase().contains(filter_) || mAllDatas.get(i).name.contains(filter_)) {
                        mDatas.add(mAllDatas.get(i));
                    }
                }
            }
        }
        // The hint, index and adapter are updated on the UI thread. The isFinishing check skips
        // the update once the screen is closing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (mDatas.size() > 0) {
                        hint.setVisibility(View.GONE);
                    } else {
                        hint.setVisibility(View.VISIBLE);
                    }
                    // A new adapter is built on each search, while the letter index is set from
                    // indexItemList, which initSortData builds from the full sorted list.
                    mAdapter = new LocalContactAdapter(LocalContactsActivity.this, mDatas);
                    indexListView.setIndexItemList(indexItemList);
                    contactListview.setAdapter(mAdapter);
                }
            }
        });
    }

    private void initData() {
        // Both extras are optional: without them there is no limit and picking many contacts is
        // allowed.
        maxNum = getIntent().getIntExtra("MAX_NUM", 0);
        isSingleChoice = getIntent().getBooleanExtra("isSingleChoice", false);
        headerBarTvTitle.setText(R.string.contacts_title_local_person);
        headerBarTvBack.setVisibility(View.VISIBLE);
        headerBarTvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerBarTvMore.setVisibility(View.VISIBLE);
        headerBarTvMore.setText(R.string.base_label_sure);
        headerBarTvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSureData();
            }
        });

        memberAdapter = new BaseChoseeMemberAdapter(this);
        hlvSelected.setAdapter(memberAdapter);

        // Request code 1002 is the one onRequestPermissionsResult checks before it loads contacts;
        // if the permission is already held, loading starts at once.
        boolean contactsPermission = PermissionUtil.hasPermission(this, PermissionUtil.CONTACTS);
        if (!contactsPermission) {
            PermissionUtil.requestPermission(this, PermissionUtil.CONTACTS, 1002);
        } else {
            getData();
        }
    }

    /**
     * Ends the screen with RESULT_OK and the selected contacts when the list has entries,
     * otherwise shows a toast and stays open; overridePendingTransition(0, 0) turns off the
     * closing animation.
     */
    private void onSureData() {
        if (selectedList == null && selectedList.size() == 0) {
            Toast.makeText(this, R.string.contacts_toast_choice_person, Toast.LENGTH_SHORT).show();
        } else {
            if (selectedList != null && selectedList.size() > 0) {
                Intent data = new Intent();
                data.putExtra("NAME_LIST", selectedList);
                setResult(Activity.RESULT_OK, data);
                finish();
                overridePendingTransition(0, 0);
            } else {
                Toast.makeText(this, R.string.contacts_toast_choice_person, Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void initListener() {
        contactListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Back at the top, the floating letter is hidden and the index reset, so scrolling
                // down shows it again.
                if (view.getFirstVisiblePosition() == 0) {
                    currentScrollIndex = -1;
                    indexTv.setVisibility(View.GONE);
                }
                if (firstVisibleItem >= -1 && firstVisibleItem != currentScrollIndex) {
                    if (mDatas == null || mDatas.size() < 1)
                        return;
                    // The letter changes only when a different row becomes first visible, and
                    // shows that row's sortKey.
                    if (firstVisibleItem >= 0) {
                        indexTv.setText(mDatas.get(firstVisibleItem).sortKey);
                        currentScrollIndex = firstVisibleItem;
                        indexTv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * 获取本地通讯录
     */
    private void getData() {
        // Reading the address book runs off the main thread, and initSortData runs on this same
        // thread right after the map is stored.
        new Thread() {
            public void run() {
                super.run();
                mMapContacts = BaseUtil.getLocalContacts(LocalContactsActivity.this);
                initSortData();
            }

            ;
        }.start();
    }

    /**
     * Empty names get "#" as both pinyin and sort key, while other names get an upper-case pinyin
     * and an upper-case head-char key. After sorting, the first row of each run of equal keys gets
     * showIndex and an IndexItem holding its position. For example, keys A, A, B give IndexItem(0,
     * "A") and IndexItem(2, "B"), and rows 0 and 2 show a header.
     */
    private void initSortData() {
        // The lists are built locally on the loader thread and handed over on the UI thread.
        final Map<String, LocalContactBean> contacts = mMapContacts;
        if (contacts == null)
            return;
        final List<IndexItem> items = new ArrayList<>();
        final List<LocalContactBean> all = new ArrayList<>();
        for (Map.Entry<String, LocalContactBean> entry : contacts.entrySet()) {

            // The same bean as entry.getValue(), so the sort fields are written onto the map's
            // objects.
            LocalContactBean bean = contacts.get(entry.getKey());
            if (TextUtils.isEmpty(bean.name)) {
                bean.sortKey = "#";
                bean.pinyin = "#";
            } else {
                bean.pinyin = DataUtil.stringToPinYin(bean.name, "", "UPPERCASE");
                bean.sortKey = DataUtil.getPinYinHeadChar(bean.name).toUpperCase();
            }
            all.add(bean);
        }
        if (all.size() > 0)
            Collections.sort(all, new SortByLocalContactBean());
        String lastKey = "";
        for (int i = 0; i < all.size(); i++) {
            String currentKey = all.get(i).sortKey.toUpperCase(Locale.getDefault());
            if (!currentKey.equalsIgnoreCase(lastKey)) {
                all.get(i).showIndex = true;
                items.add(new IndexItem(i, currentKey));
                lastKey = currentKey;
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onDestroy clears mAllDatas, so nothing is shown once the screen is gone.
                if (mAllDatas == null)
                    return;
                // The lists are swapped in on the UI thread and shown unfiltered through
                // onSearch("").
                mAllDatas = all;
                indexItemList = items;
                onSearch("");
            }
        });
    }

    //选择用户头像列表
    private BaseChoseeMemberAdapter memberAdapter;
    //选中头像的总宽度
    private int totalWidth;
    //选中的数据
    private HashSet<String> selected = new HashSet<String>();
    //选中的用户
    private ArrayList<ContactVo> selectedList = new ArrayList<ContactVo>();

    /**
     * Checks run in this order: single choice already used, limit reached, then duplicate id. It
     * returns true only when the contact is newly added. For example, with maxNum 3 and three
     * picks held, it shows the limit toast and returns false. On success the strip width grows by
     * width and the strip scrolls to its end.
     */
    public boolean addPerson(ContactVo data, int width) {
        if (isSingleChoice && selectedList != null && selectedList.size() >= 1) {
            Toast.makeText(this, R.string.contacts_toast_choice_only_one, Toast.LENGTH_SHORT).show();
            return false;
        } else if (maxNum > 0 && selected.size() == maxNum) {
            Toast.makeText(this, getString(R.string.contacts_toast_choice_more_limit,maxNum), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            boolean result = selected.add(data.getContactId());
            if (result) {
                selectedList.add(data);
                memberAdapter.setData(selectedList);
                totalWidth += width;
                if (totalWidth > 0) {
                    hlvSelected.scrollTo(totalWidth);
                }
            } else {
                Toast.makeText(LocalContactsActivity.this, R.string.base_toast_has_add, Toast.LENGTH_SHORT).show();
            }
            return result;
        }
    }

    /**
     * Removal is keyed by contact id in the set, while the object itself is removed from
     * selectedList, where it is found because the caller passes the same instance taken from that
     * list. The strip scrolls only while the remaining width is positive.
     */
    private void removePerson(ContactVo data, int width) {
        boolean result = selected.remove(data.getContactId());
        if (result) {
            selectedList.remove(data);
            memberAdapter.setData(selectedList);
            totalWidth -= width;
            if (totalWidth > 0) {
                hlvSelected.scrollTo(totalWidth);
            }
        }
    }

    /**
     * For request 1002, contacts load only when the first two entries of grantResults are both
     * granted; otherwise the missing-permission dialog is shown. Any exception thrown while
     * handling the result is caught and its stack trace printed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            Intent intent = new Intent();
            if (requestCode == 1002) {
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    getData();
                } else {
                    PermissionUtil.showMissingPermissionDialog(LocalContactsActivity.this, getString(R.string.base_dialog_permission_contacts_text), true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all references when the screen is destroyed; the null mAllDatas is what makes a late
     * result from the loader thread do nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        searchEt = null;
        headerBarTvMore = null;
        headerBarTvBack = null;
        headerBarTvTitle = null;
        indexTv = null;
        indexDialogTv = null;
        hint = null;
        hlvSelected = null;
        memberAdapter = null;
        contactListview = null;
        mAdapter = null;
        mMapContacts = null;
        mDatas = null;
        selected = null;
        mAllDatas = null;
        indexListView = null;
        indexItemList = null;
        selectedList = null;
    }
}
