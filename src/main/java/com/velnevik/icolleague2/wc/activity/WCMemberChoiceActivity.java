/*
 * Shows the members of one circle, fetched from the server, and lets the user search them by name,
 * pick members and hand the picks back to the caller. initData sends GetWCMemberRequest, and
 * success parses the reply on the UI thread. initSortData drops the current user, gives each
 * member a pinyin sort key and sorts them into mAllDatas. onSearch then filters mAllDatas into
 * mDatas and rebuilds the letter index and the list adapter. Tapping a row calls addPerson and
 * tapping a chip in the horizontal strip calls removePerson; these keep selected and selectedList
 * in step. The confirm button returns selectedList as "NAME_LIST" with RESULT_OK.
 */
package com.velnevik.icolleague2.wc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.bean.IndexItem;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.HorizontalListView;
import com.velnevik.icolleague2.view.IndexListView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCMemberAtAdapter;
import com.velnevik.icolleague2.wc.adapter.WCMemberChoiceAdapter;
import com.velnevik.icolleague2.wcservice.bean.WCMemberBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.GetWCMemberRequest;
import com.velnevik.icolleague2.wcservice.response.WCInfoMemberResponse;
import com.velnevik.icolleague2.wcservice.util.SortByPinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * 选择成员
 */
public class WCMemberChoiceActivity extends BaseActivity implements NetWorkCallback {
    private TextView mTitleTv;
    private TextView headerBarTvMore;
    private LinearLayout mChoiceLayout;
    private TextView mNumTv;
    private HorizontalListView hlvSelected;
    private RelativeLayout mSureLayout;

    private EditText searchEt;
    private ListView contactListview;
    private IndexListView indexListView;
    /**
     * Rows currently shown, the filtered view of mAllDatas; list view positions index straight
     * into it, and onSearch clears and refills this same list object.
     */
    private List<WCMemberBean> mDatas = new ArrayList<WCMemberBean>();
    /**
     * Every fetched member except the current user, already sorted by pinyin; searches always
     * start from this full list.
     */
    private List<WCMemberBean> mAllDatas = new ArrayList<WCMemberBean>();
    /**
     * One entry per run of equal sort keys, holding the position of the run's first row in mDatas
     * and its letter, for the side index bar.
     */
    private List<IndexItem> indexItemList;

    private int mWcId;
    private TextView indexTv;
    /**
     * Position whose sort key indexTv last showed; -1 means nothing is shown, so the next scroll
     * event refreshes the header.
     */
    private int currentScrollIndex = -1;
    private TextView indexDialogTv;
    private TextView hint;

    private WCMemberChoiceAdapter memberChoiceAdapter; //联系人适配器
    private WCMemberAtAdapter memberAdapter; //已选择的群成员
    /**
     * Picked contacts in the order they were added; it backs the chip strip and is the result sent
     * back.
     */
    private ArrayList<ContactVo> selectedList = new ArrayList<ContactVo>();
    /**
     * Contact ids of the picks, used to detect duplicates; addPerson and removePerson always
     * change it together with selectedList.
     */
    private HashSet<String> selected = new HashSet<String>();
    private boolean isSingleChoice;//是否是单选模式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_member_choice);
        // initView must run before initData, which sets the title, the strip adapter and the
        // confirm button on views found here.
        initView();
        initData();
        showBackButton();
        initListener();

    }

    private void initView() {
        this.mTitleTv = this.findViewById(R.id.header_bar_tv_title);
        this.headerBarTvMore = this.findViewById(R.id.sure_tv);
        this.mNumTv = this.findViewById(R.id.num_tv);
        this.hlvSelected = this.findViewById(R.id.hlv_selected);
        this.hint = this.findViewById(R.id.contact_hint);
        this.mChoiceLayout = this.findViewById(R.id.choice_layout);
        this.mSureLayout = this.findViewById(R.id.sure_layout);
        this.contactListview = this.findViewById(R.id.listview);
        this.indexTv = this.findViewById(R.id.contact_index);
        this.indexDialogTv = this.findViewById(R.id.index_dialog);
        this.indexListView = this.findViewById(R.id.index_listview);
        this.indexListView.setSourceListView(this.contactListview);
        this.indexListView.setmTextDialog(indexDialogTv);
        this.searchEt = this.findViewById(R.id.search_et);
        this.searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field, trimmed, rather than the changed slice, so every
                // keystroke refilters from the full list and installs a fresh adapter.
                String key = WCMemberChoiceActivity.this.searchEt.getText().toString().trim();
                onSearch(key);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        hlvSelected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.measure(0, 0);
                int imgSize = view.getMeasuredWidth();
                // The strip's adapter is built on selectedList, so the tapped position picks the
                // matching contact to remove.
                removePerson(selectedList.get(position), imgSize);
            }
        });
        contactListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactVo contactVo = new ContactVo();
                // The position indexes mDatas because the filtered list is the list view's adapter
                // data; userId is turned into a string so it compares equal to ids held in
                // selected.
                contactVo.setContactName(mDatas.get(position).memberName);
                contactVo.setContactId("" + mDatas.get(position).userId);
                int sizeImg = DisplayUtil.dip2px(WCMemberChoiceActivity.this, 84.0F);
                addPerson(contactVo, sizeImg);
            }
        });
        View footerView = LayoutInflater.from(this).inflate(R.layout.base_choice_footer_layout, null);
        // The footer's own click listener takes the tap, so the list's item listener is not called
        // with the footer's position, which lies past the end of mDatas.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击区域消费事件
            }
        });
        contactListview.addFooterView(footerView);

    }



    private void initData() {
        // The title extra is optional; when it is missing or empty the default member-choice title
        // is used.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            this.mTitleTv.setText(R.string.wc_title_member_choice);
        } else {
            this.mTitleTv.setText(title);
        }
        //圈子ID
        mWcId = getIntent().getIntExtra("wcId", 0);
        // Defaults to false, so picking several members is allowed unless the caller asks
        // otherwise.
        isSingleChoice=getIntent().getBooleanExtra("isSingleChoice",false);
        memberAdapter = new WCMemberAtAdapter(WCMemberChoiceActivity.this, selectedList);
        this.hlvSelected.setAdapter(memberAdapter);
        headerBarTvMore.setVisibility(View.VISIBLE);
        headerBarTvMore.setText(R.string.base_label_sure);
        headerBarTvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSureData();

            }
        });
        // With no network the request is never sent and the screen stays open with an empty list.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
            return;
        }
        //加载进度框
        DialogUtil.getInstance().showProgressDialog(this);
        // The activity itself is the callback; the reply arrives in success or fail, which move
        // their work onto the UI thread.
        ICWCNetWork.getInstance().sendRequest(new GetWCMemberRequest(mWcId), this);

    }

    private void onSureData() {
        if(selectedList==null && selectedList.size()==0){
            Toast.makeText(this,R.string.wc_toast_choice_member,Toast.LENGTH_SHORT).show();
            return;
        }
        if(selectedList!=null && selectedList.size()>0){
            Intent mIntent= new Intent();
            // The caller reads the picked contacts back from the "NAME_LIST" extra.
            mIntent.putExtra("NAME_LIST", selectedList);
            setResult(Activity.RESULT_OK, mIntent);
            finish();
            // Passing 0 for both animations closes the screen without a transition.
            overridePendingTransition(0, 0);
        }else{
            Toast.makeText(this,R.string.wc_toast_choice_member,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(final String responseString, final Response response, Object... tag) {

        // UI work is posted to the main thread. The progress dialog is dismissed first, so it
        // closes even when the body is empty or cannot be parsed.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    if (response == null || response.request() == null) {
                        return;
                    }
                    // The request tag picks the handler; a tag with no matching case is ignored.
                    String tagName = response.request().tag().toString();
                    switch (tagName) {
                        case "GetWCMemberRequest":
                            //获取iwc成员
                            WCInfoMemberResponse getMemberresponse = new Gson().fromJson(responseString, WCInfoMemberResponse.class);
                            if (getMemberresponse != null) {
                                // Only code "1000" loads the members; any other code shows the
                                // server's message, and a null data field leaves the list
                                // unchanged.
                                if (TextUtils.equals(getMemberresponse.code, "1000")) {
                                    if (getMemberresponse.data != null) {
                                        initSortData(getMemberresponse.data);
                                    }
                                } else{
                                    Toast.makeText(WCMemberChoiceActivity.this, getMemberresponse.message, Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void fail(int failType, final String reason, Object... tag) {
        // A failed request only closes the progress dialog; no message is shown and the list stays
        // as it was.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }

    private void initListener() {
        contactListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // At the top of the list the header is hidden and the index reset. The steps below
                // then run again: with first visible row 0, the index becomes -1, the header is
                // hidden, and 0 ≠ -1, so row 0's key is set and the header is shown again.
                if (absListView.getFirstVisiblePosition() == 0) {
                    currentScrollIndex = -1;
                    indexTv.setVisibility(View.GONE);
                }
                if (firstVisibleItem < -1) {
                    return;
                }
                // Skips the update while the first visible row stays the same, so the text is set
                // only when a new row reaches the top.
                if (firstVisibleItem == currentScrollIndex) {
                    return;
                }
                if (mDatas == null || mDatas.size() < 1) {
                    return;
                }
                if (firstVisibleItem < 0) {
                    return;
                }
                indexTv.setText(mDatas.get(firstVisibleItem).sortKey);
                currentScrollIndex = firstVisibleItem;

                indexTv.setVisibility(View.VISIBLE);

            }
        });
    }


    /**
     * 对获取的数据信息进行排序
     */
    private void initSortData(final List<WCMemberBean> items) {
        // Pinyin and sort keys are written onto the fetched beans themselves before they are kept.
        if (mAllDatas == null) {
            mAllDatas = new ArrayList<WCMemberBean>();
        }
        mAllDatas.clear();
        for (WCMemberBean rosterBean : items) {
            // Members whose id equals the cached id of the logged-in user are left out, so users
            // cannot pick themselves.
            if (!TextUtils.equals("" + rosterBean.userId, CacheUtil.getInstance().getUserId())) {
                if (TextUtils.isEmpty(rosterBean.memberName)) {
                    // A member with an empty name gets no pinyin and is grouped under "#".
                    rosterBean.sortKey = "#";
                } else {
                    rosterBean.pinyin = DataUtil.stringToPinYin(rosterBean.memberName, "", "UPPERCASE");
                    // The key is the first letter of the name's pinyin in upper case; rows with
                    // the same key form one section of the index.
                    rosterBean.sortKey = DataUtil.getPinYinHeadChar(rosterBean.memberName).toUpperCase();
                }
                mAllDatas.add(rosterBean);
            }
        }
        if (mAllDatas.size() > 0) {
            Collections.sort(mAllDatas, new SortByPinyin());
        }
        // An empty key copies the whole sorted list into mDatas and builds the index from it.
        onSearch("");
    }

    /**
     * 查询
     */
    private void onSearch(String searchkey) {
        mDatas.clear();
        if (mAllDatas != null && mAllDatas.size() > 0) {
            // The key has already been trimmed by the text watcher, so a key of only spaces
            // arrives here empty and shows everyone.
            if (TextUtils.isEmpty(searchkey)) {
                mDatas.addAll(mAllDatas);
            } else {
                String keyUpper = searchkey.toUpperCase();
                for (int i = 0; i < mAllDatas.size(); i++) {
                    try {
                        // Case-insensitive substring match on the display name only; for example
                        // the key "li" becomes "LI" and matches "Li Na". A member whose name is
                        // null throws here and is skipped by the catch.
                        if (mAllDatas.get(i).memberName.toUpperCase().contains(keyUpper)) {
                            mDatas.add(mAllDatas.get(i));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        String sortKeyLast = "";
        // 添加显示的序列字母
        indexItemList = new ArrayList<IndexItem>();
        IndexItem indexItem;
        // Filtering keeps the sorted order, so equal keys stay next to each other. For example,
        // keys A, A, B give showIndex true, false, true and index items (0, A) and (2, B).
        for (int i = 0; i < mDatas.size(); i++) {
            String newSortKey = mDatas.get(i).sortKey.toUpperCase(Locale.getDefault());
            if (!newSortKey.equalsIgnoreCase(sortKeyLast)) {
                mDatas.get(i).showIndex = true;
                sortKeyLast = newSortKey;
                indexItem = new IndexItem(i, sortKeyLast);
                indexItemList.add(indexItem);
            } else {
                mDatas.get(i).showIndex = false;
            }
        }
        // The "no contacts" hint shows exactly when the filtered list is empty.
        if (mDatas.size() > 0) {
            hint.setVisibility(View.GONE);
        } else {
            hint.setVisibility(View.VISIBLE);
        }
        // A new adapter is installed on every search, and the index bar gets the matching item
        // list, so its positions line up with mDatas.
        memberChoiceAdapter = new WCMemberChoiceAdapter(WCMemberChoiceActivity.this, mDatas);
        indexListView.setIndexItemList(indexItemList);
        contactListview.setAdapter(memberChoiceAdapter);
    }


    public boolean addPerson(ContactVo member, int imgSize) {
        // In single-choice mode any add after the first is refused with a limit message, even for
        // the member already picked.
        if(isSingleChoice==true && selectedList!=null && selectedList.size()>=1){
            Toast.makeText(WCMemberChoiceActivity.this, getString(R.string.wc_toast_choice_member_limit,1), Toast.LENGTH_SHORT).show();
            return false;
        }
        // HashSet.add returns false for an id already present, so adding the same member again
        // only shows the "already added" toast and leaves the lists unchanged.
        boolean ret = selected.add(member.getContactId());
        if (ret) {
            selectedList.add(member);
            memberAdapter.notifyDataSetChanged();
            // Scrolls the strip to the newest chip and refreshes the picked count.
            hlvSelected.setSelection(selectedList.size() - 1);
            mNumTv.setText(getString(R.string.wc_label_choice_amount,selectedList.size()));
            mSureLayout.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(WCMemberChoiceActivity.this, R.string.base_toast_has_add, Toast.LENGTH_SHORT).show();
        }
        // The bar holding the strip and the count is visible exactly while at least one member is
        // picked.
        if (selectedList.size() > 0) {
            mChoiceLayout.setVisibility(View.VISIBLE);
        } else {
            mChoiceLayout.setVisibility(View.GONE);
        }
        return ret;
    }

    private void removePerson(ContactVo member, int imgSize) {
        // Only acts when the id was picked. The member object came from selectedList itself, so
        // removing it by equals finds that entry.
        if (selected.remove(member.getContactId())) {
            selectedList.remove(member);
            memberAdapter.notifyDataSetChanged();
            if (selectedList.size() > 1) {
                hlvSelected.setSelection(selectedList.size() - 1);
            }
            if (selectedList.size() == 0) {
                mSureLayout.setVisibility(View.GONE);
            }
        }
        if (selectedList.size() > 0) {
            mChoiceLayout.setVisibility(View.VISIBLE);
        } else {
            mChoiceLayout.setVisibility(View.GONE);
        }
        // The count is refreshed on every call, including when nothing was removed.
        mNumTv.setText(getString(R.string.wc_label_choice_amount,selectedList.size()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this activity from the network observer under both the member request key
        // and the WCCreateWCActivity key.
        NetWorkObserver.getInstance().removeObserver(this, GetWCMemberRequest.class);
        NetWorkObserver.getInstance().removeObserver(this,WCCreateWCActivity.class);
        this.hlvSelected = null;
        this.indexListView = null;
        this.contactListview = null;
        this.mAllDatas = null;
        this.indexItemList = null;
        this.mTitleTv = null;
        this.headerBarTvMore = null;
        this.searchEt = null;
        this.indexDialogTv = null;
        this.memberChoiceAdapter = null;
        this.mDatas = null;
        this.indexTv = null;
        this.hint = null;
        this.selected = null;
        this.memberAdapter = null;
        this.selectedList = null;
    }

}
