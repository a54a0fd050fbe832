/*
 * Lets the user pick one or more departments by drilling down an organisation tree and returns the
 * picks to the caller. Each tree level is fetched with DeptListRequst and shown in a
 * pull-to-refresh list, while a horizontal breadcrumb bar keeps every level visited so far and can
 * jump back to any of them. Picks are held twice: the ordered selectedList drives the chip bar and
 * the returned result, and the ID set `selected` is shared with DeptAdapter to mark rows as
 * chosen. A search screen started for request 111 can add one more pick, and the confirm button
 * hands selectedList back as the "NAME_LIST" extra.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mycontacts.R;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ChoiceDeptAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.CompanyHeaderAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.DeptAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.CompanyListBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.DeptListRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.response.DeptListResponse;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.HorizontalListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.Response;

public class ChoseDeptActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView headerBarTvTitle;
    private TextView searchTv;

    private String title;
    private boolean isSingleChoice;

    /**
     * Ordered picks shown as chips in hlvSelected and returned on confirm; kept in step with
     * `selected` by addDept, removePerson and onItemOperate.
     */
    private ArrayList<ContactVo> selectedList;
    private ChoiceDeptAdapter memberAdapter;
    private HorizontalListView hlvSelected;

    /**
     * Contact IDs of every pick, plus any preselected IDs passed with "unshow". The same set
     * instance is handed to DeptAdapter, so it must exist before findViews runs; that is why it is
     * built here.
     */
    public HashSet<String> selected = new HashSet<>();

    private HorizontalListView mHeaderListView;
    private List<ContactBean> mDeptDatas = new ArrayList<>();
    private DeptAdapter mAdapter;
    private CompanyHeaderAdapter mCompanyHeaderAdapter;
    private PullToRefreshListView mListview;
    /**
     * Breadcrumb of visited levels, root first; each entry caches that level's rows so jumping
     * back needs no new request.
     */
    private List<CompanyListBean> allDeptList = new ArrayList<>();

    private LinearLayout mChoiceLayout;
    private RelativeLayout mSureLayout;
    private TextView mNumTv;
    private TextView mSureTv;

    /**
     * The level now on screen; null means the root, which is what refreshData falls back to.
     */
    private ContactBean companyDataBean;
    /**
     * Reused for the "already added" message so repeated taps update one toast instead of queuing
     * several.
     */
    private Toast toast = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_dept);
        // findViews must come first because initData writes the title view and sets the chip
        // adapter, and refreshData needs mListview and the adapters.
        findViews();
        initData();
        refreshData();
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        isSingleChoice = getIntent().getBooleanExtra("isSingleChoice", false);

        if (!TextUtils.isEmpty(title)) {
            headerBarTvTitle.setText(title);
        }
        // With "unshow" the passed-in picks only mark their IDs in `selected`: rows appear chosen
        // but no chips are added, so those picks are not part of the returned list.
        boolean unshow = getIntent().getBooleanExtra("unshow", false);
        ArrayList<ContactVo> selectedArrayList = (ArrayList<ContactVo>) getIntent().getSerializableExtra("list");
        selectedList = new ArrayList<>();
        // The chip adapter must be attached before the loop below, since addDept notifies it and
        // scrolls hlvSelected.
        memberAdapter = new ChoiceDeptAdapter(this, selectedList);
        hlvSelected.setAdapter(memberAdapter);
        if (null != selectedArrayList) {
            for (int i = 0; i < selectedArrayList.size(); i++) {
                if (!unshow) {
                    // Goes through addDept so the single-choice limit and duplicate check apply;
                    // in single-choice mode only the first passed item is kept and a toast is
                    // shown for each further one.
                    addDept(selectedArrayList.get(i));
                } else {
                    selected.add(selectedArrayList.get(i).getContactId());
                }
            }
        }
    }

    private void findViews() {
        headerBarTvTitle = findViewById(R.id.header_bar_tv_title);
        headerBarTvTitle.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.contacts_title_choice_dept);
        showBackButton();
        searchTv = findViewById(R.id.search_tv);
        mChoiceLayout = findViewById(R.id.choiceLayout);
        hlvSelected = findViewById(R.id.hlv_selected);
        hlvSelected.setOnItemClickListener(this);
        mSureLayout = findViewById(R.id.sure_layout);
        mNumTv = findViewById(R.id.num_tv);
        mSureTv = findViewById(R.id.sure_tv);
        mSureTv.setOnClickListener(this);
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChoseDeptActivity.this, SearchDeptActivity.class);
                // Request code 111 is matched in onActivityResult to add the department picked in
                // the search screen.
                startActivityForResult(intent, 111);
            }
        });

        mHeaderListView = findViewById(R.id.header_listview);
        mCompanyHeaderAdapter = new CompanyHeaderAdapter(ChoseDeptActivity.this, allDeptList);
        mHeaderListView.setAdapter(mCompanyHeaderAdapter);
        mListview = findViewById(R.id.listview);
        mListview.getRefreshableView().setDividerHeight(0);
        // Only pull-down is enabled; it reloads the current level, so onPullUpToRefresh is left
        // empty.
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });

        mAdapter = new DeptAdapter(this, mDeptDatas);
        mAdapter.setAdapterOnItemOperate(adapterOnItemOperate);
        // Shares the live `selected` set; later calls to setSelected pass the same instance again.
        mAdapter.setSelected(selected);
        mListview.setAdapter(mAdapter);
        mListview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the pull-to-refresh header takes position 0
                companyDataBean = mDeptDatas.get(i - 1);
                // Leaf departments do nothing on tap; only a department with children opens its
                // next level.
                if (companyDataBean.hasChildren > 0) {
                    getDeptData(companyDataBean.deptId, companyDataBean.deptName);
                }
            }
        });

        mHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CompanyListBean bean = allDeptList.get(i);
                try {
                    bean = allDeptList.get(i);
                    // Drops the tapped entry and every deeper one; refreshView then appends the
                    // tapped bean again. For example [Company, A, B] with index 1 becomes
                    // [Company] and then [Company, A], showing A's cached rows.
                    allDeptList.subList(i, allDeptList.size()).clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Points companyDataBean at the jumped-to level so a later pull-down reloads that
                // level.
                companyDataBean = new ContactBean();
                companyDataBean.deptId = bean.id;
                companyDataBean.deptName = bean.title;
                refreshView(bean.title, bean);
            }
        });

        // Appended below the list rows; its click listener only consumes the tap.
        View footView = LayoutInflater.from(this).inflate(R.layout.base_choice_footer_layout, null);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mListview.getRefreshableView().addFooterView(footView);

    }

    /**
     * Reloads whatever level is shown. At the root the request uses an empty deptId and the
     * configured company name as the title, and that name also makes refreshView reset the
     * breadcrumb.
     */
    public void refreshData() {
        String deptId = "";
        String deptName = InitConfig.getInstance().companyName;
        if (companyDataBean != null) {
            deptId = companyDataBean.deptId;
            deptName = companyDataBean.deptName;
        }
        getDeptData(deptId, deptName);
    }

    /**
     * Fetches the child departments of deptId. The progress dialog opened here is closed in both
     * callbacks, and the request is skipped with a toast when there is no network.
     */
    private void getDeptData(final String deptId, final String title) {
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            NetWork.getInstance().sendRequest(new DeptListRequst(deptId), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, final Object... args) {
                    // The callback may run off the main thread, so all dialog and view work is
                    // posted to the UI thread.
                    ChoseDeptActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DialogUtil.getInstance().cancelProgressDialog();
                                DeptListResponse dataResponse = new Gson().fromJson(responseString, DeptListResponse.class);
                                // Only a "1000" code with a non-empty list changes the screen; an
                                // empty level leaves the current rows and breadcrumb as they were.
                                if (TextUtils.equals(dataResponse.code, "1000") && dataResponse.data != null && dataResponse.data.size() > 0) {
                                    String deptId = "";
                                    String deptTitle = "";
                                    // deptId and title are passed as the last arguments of
                                    // sendRequest and read back here; if fewer than two arrive,
                                    // the bean gets empty id and title.
                                    if (args != null && args.length > 1) {
                                        deptId = (String) args[0];
                                        deptTitle = (String) args[1];
                                    }

                                    CompanyListBean bean = new CompanyListBean();
                                    bean.title = deptTitle;
                                    bean.id = deptId;
                                    bean.total = dataResponse.data.size();
                                    bean.datas = dataResponse.data;

                                    refreshView(deptTitle, bean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs on every success path, including a failed parse, so the
                            // pull-to-refresh spinner never stays stuck.
                            mListview.onRefreshComplete();
                        }
                    });
                }

                @Override
                public void fail(int responseCode, String errorMessage, Object... args) {
                    ChoseDeptActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            mListview.onRefreshComplete();
                            Toast.makeText(ChoseDeptActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, deptId, title);
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes bean the deepest breadcrumb entry and shows its rows. It is used both for fresh
     * responses and for jumps back through the breadcrumb.
     */
    private void refreshView(String title, CompanyListBean bean) {
        try {
            // A title equal to the company name marks the root, so the whole breadcrumb starts
            // over from it.
            if (TextUtils.equals(title, InitConfig.getInstance().companyName)) {
                allDeptList.clear();
            }

            // Under CompanyListBean's equals, an equal entry is moved to the end instead of
            // appearing twice.
            if (allDeptList.contains(bean)) {
                allDeptList.remove(bean);
            }
            allDeptList.add(bean);

            mDeptDatas.clear();
            mDeptDatas.addAll(bean.datas);
            if (mHeaderListView != null) {
                mCompanyHeaderAdapter.notifyDataSetChanged();
                // Scrolls the breadcrumb so its newest, deepest entry is visible.
                mHeaderListView.setSelection(allDeptList.size() - 1);
            }
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdapterOnItemOperate adapterOnItemOperate = new AdapterOnItemOperate() {
        @Override
        public void onItemClick(String argStr, Object... args) {
        }

        // Toggles the department at the tapped row: if a pick has the same departmentId it is
        // removed from both collections, otherwise a new pick is built and passed through addDept.
        @Override
        public void onItemOperate(int position) {
            // The position here indexes mDeptDatas directly, with no header offset as in the row
            // click handler.
            ContactBean dept = mDeptDatas.get(position);
            boolean operate = false;
            for (int i = 0; i < selectedList.size(); i++) {
                ContactVo contactVo = selectedList.get(i);
                if (TextUtils.equals(contactVo.departmentId, dept.deptId)) {
                    selected.remove(selectedList.get(i).departmentId);
                    selectedList.remove(i);
                    mAdapter.setSelected(selected);
                    memberAdapter.notifyDataSetChanged();
                    operate = true;
                    break;
                }
            }

            if (!operate) {
                ContactVo contactVo = new ContactVo();
                // The department ID is used as both contactId and departmentId, so the ID stored
                // in `selected` by addDept is the same one this handler compares and removes on
                // the next tap.
                contactVo.contactId = dept.deptId;
                contactVo.contactName = dept.deptName;

                contactVo.departmentId = dept.deptId;
                contactVo.department = dept.deptName;
                addDept(contactVo);
            }
            if (ChoseDeptActivity.this.selectedList.size() > 0) {
                mChoiceLayout.setVisibility(View.VISIBLE);
            } else {
                mChoiceLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Adds one pick and returns whether it was added. It returns false when single-choice already
     * holds a pick, or when the contact ID is already in `selected`, which covers picks hidden by
     * "unshow" too.
     */
    public boolean addDept(ContactVo contactVo) {
        if (isSingleChoice && selectedList != null && selectedList.size() >= 1) {
            Toast.makeText(this, R.string.contacts_toast_choice_dept_only_one, Toast.LENGTH_SHORT).show();
            return false;
        }
        boolean b;
        // HashSet.add returns false for a known ID, which doubles as the duplicate check before
        // selectedList is touched.
        if (b = selected.add(contactVo.getContactId())) {
            selectedList.add(contactVo);
            memberAdapter.notifyDataSetChanged();
            // Shows the new count, e.g. 3 after the third pick, and reveals the confirm bar.
            mNumTv.setText(getString(R.string.contacts_label_choice_dept_amount, selectedList.size()));
            mSureLayout.setVisibility(View.VISIBLE);
            hlvSelected.setSelection(selectedList.size() - 1);
        } else {
            if (toast != null) {
                toast.setText(R.string.base_toast_has_add);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            } else {
                toast = Toast.makeText(this, R.string.base_toast_has_add, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        // The chip area is shown while any pick exists and hidden once the list is empty.
        if (ChoseDeptActivity.this.selectedList.size() > 0) {
            mChoiceLayout.setVisibility(View.VISIBLE);
        } else {
            mChoiceLayout.setVisibility(View.GONE);
        }
        // Passes the updated set so list rows redraw their chosen state.
        mAdapter.setSelected(selected);
        return b;
    }

    /**
     * Removes a pick by its contact ID; selectedList.remove relies on ContactVo equals to find the
     * same entry.
     */
    private void removePerson(ContactVo contactVo) {
        if (selected.remove(contactVo.getContactId())) {
            selectedList.remove(contactVo);
            memberAdapter.notifyDataSetChanged();
            // Scrolls to the last chip only while more than one remains.
            if (selectedList.size() > 1) {
                hlvSelected.setSelection(selectedList.size() - 1);
            }
            mNumTv.setText(getString(R.string.contacts_label_choice_dept_amount, selectedList.size()));
        }

        if (ChoseDeptActivity.this.selectedList.size() > 0) {
            mChoiceLayout.setVisibility(View.VISIBLE);
        } else {
            mChoiceLayout.setVisibility(View.GONE);
        }
        mAdapter.setSelected(selected);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                // resultCode is not checked; any returned "contactVo" is added, still subject to
                // addDept's limits.
                if (data != null) {
                    ContactVo dept = (ContactVo) data.getSerializableExtra("contactVo");
                    if (dept != null) {
                        addDept(dept);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mSureTv) {
            // Confirm needs at least one pick; the chosen list goes back as the "NAME_LIST" extra
            // with RESULT_OK.
            if (selectedList != null && selectedList.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("NAME_LIST", selectedList);
                setResult(Activity.RESULT_OK, intent);
                finish();
                // Passing 0 and 0 closes the screen with no transition animation.
                ChoseDeptActivity.this.overridePendingTransition(0, 0);
            } else {
                Toast.makeText(this, R.string.contacts_toast_choice_dept, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        removePerson(selectedList.get(position));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After these fields are cleared, any late callback that uses them would fail, so nothing
        // should reach them after destroy.
        headerBarTvTitle = null;
        hlvSelected = null;
        memberAdapter = null;
        selectedList = null;
        selected = null;
    }
}
