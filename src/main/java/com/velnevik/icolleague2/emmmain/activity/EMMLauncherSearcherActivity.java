/*
 * Searches contacts and returns the one the user picks to the calling activity as a result. The
 * mode is fixed at creation: a non-empty whitelist passed under WHITE_CONFIG_KEY is filtered
 * locally as the user types; otherwise queries go to the server through EMMContactsUtil in pages
 * of 15, and later pages are appended to mDataList as the user pulls up. mShownList tracks the
 * list the adapter currently shows, so a tapped row can be mapped back to its entry.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretia.contacts.EMMContactsUtil;
import com.lanretia.contacts.callback.ContactsBaseCallBack;
import com.lanretia.contacts.entity.ContactsAddressBook;
import com.lanretia.contacts.response.ContactsAddressBookResponse;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.adapter.EMMLaucherSearchAdapter;
import com.velnevik.icolleague2.emmmine.util.DeviceManagerUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;

import java.util.ArrayList;
import java.util.List;

public class EMMLauncherSearcherActivity extends BaseActivity {
    /**
     * Intent extra key under which a caller passes an ArrayList of ContactsAddressBook to turn on
     * local whitelist filtering.
     */
    public static final String WHITE_CONFIG_KEY = "whitr_config_key";
    /*** 显示的列表 ***/
    private List<ContactsAddressBook> mDataList;
    /*** 当前列表中显示的数据 ***/
    private List<ContactsAddressBook> mShownList;
    private PullToRefreshListView mListview;
    private EMMLaucherSearchAdapter mAdapter;
    private TextView emptyView;
    /**
     * Next server page to request; it is reset to 1 for a new query and advanced only after a full
     * page of 15 arrives.
     */
    private int mPage = 1;
    private ImageView mClearIv;
    private EditText mSearchEdit;
    private TextView mCancelTv;
    /**是否需要在搜索界面显示白名单配置数据如果是直接显示配置的，如果不是需要进行搜索*/
    private boolean isWhiteConfig = false;

    @Override
    protected void setNavBarStyle(Activity activity) {
        // Makes the status bar translucent over the view with id status_layout.
        ICViewUtil.setStatusBarTranslucentFullScreen(activity, findViewById(R.id.status_layout),false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_launcher_saerch);
        // initView must run before initListener, because the listener setup reads isWhiteConfig to
        // decide whether pull-to-refresh is enabled at all.
        initView();
        initListener();
        initData();
        showBackButton();
    }

    private void initView() {
        @SuppressWarnings("unchecked")
        ArrayList<ContactsAddressBook>wihtePhoneNumberList = (ArrayList<ContactsAddressBook>) getIntent().getSerializableExtra(WHITE_CONFIG_KEY);
        mListview = (PullToRefreshListView) findViewById(R.id.listview);
        emptyView = (TextView) findViewById(R.id.emm_data_empty_list_tv);
        mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
        mSearchEdit = (EditText) findViewById(R.id.search_et);
        mCancelTv = (TextView)findViewById(R.id.cancel_tv);
        mCancelTv.setVisibility(View.VISIBLE);

        mDataList = new ArrayList<>();
        // Both fields start as the same list, so in server mode, where filterPhoneNumber never
        // runs, tapped rows index straight into the server results.
        mShownList = mDataList;
        // A missing or empty whitelist leaves the activity in server-search mode.
        if(wihtePhoneNumberList == null || wihtePhoneNumberList.isEmpty()) {
            isWhiteConfig = false;
        } else {
            mDataList.addAll(wihtePhoneNumberList);
            isWhiteConfig = true;
        }
    }

    private void initData() {
        mAdapter = new EMMLaucherSearchAdapter(EMMLauncherSearcherActivity.this, mDataList);
        mListview.setAdapter(mAdapter);
        /*** 如果配置了白名单，进行搜索需要直接进行显示，不需要请求网络 ***/
        if (!isWhiteConfig) {
            onSearch(mSearchEdit.getText().toString(), true);
        }
    }

    private void initListener() {
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEdit.setText("");
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mSearchEdit.getText().toString().length() > 0) {
                    mClearIv.setVisibility(View.VISIBLE);
                } else {
                    mClearIv.setVisibility(View.GONE);
                }
                // Whitelist mode filters on every edit, while server mode waits for the keyboard
                // search action.
                if(isWhiteConfig) {
                    filterPhoneNumber(s.toString());
                }
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            inputMethodManager.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
					// A new server query restarts at page 1, so onSearch replaces the old results
					// instead of appending to them.
					if (!isWhiteConfig) {
						mPage = 1;
						onSearch(mSearchEdit.getText().toString(), true);
					}
				}
				// Returning false lets the editor's default action handling run after this one.
				return false;
			}
		});
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Whitelist mode has nothing to page, so pull gestures are disabled; server mode starts
        // with pull-down only, until a full page shows that more may exist.
        if(isWhiteConfig){
            setRefreshMode(false,false);
        } else {
            setRefreshMode(true,false);
            mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    mPage = 1;
                    // Passes false, so no progress dialog appears during a pull.
                    onSearch(mSearchEdit.getText().toString(), false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    onSearch(mSearchEdit.getText().toString(), false);
                }
            });
        }
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The reported position is one above the row's index in mShownList; taps that fall
                // outside the list after this shift are ignored.
                position = position - 1;
                if (position < 0 || position >= mShownList.size()) {
                    return;
                }
                ContactsAddressBook item = mShownList.get(position);
                Intent intent = new Intent();
                if (item != null) {
                    intent.putExtra("contact_search_select_result", item);
                }
                // The caller receives RESULT_OK with the picked contact under
                // contact_search_select_result; a null row still returns RESULT_OK, but without
                // the extra.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void onSelectResult() {
    }

    /**
     * 本地搜索,过滤白名单数据
     *
     * @param keyword
     */
    private void filterPhoneNumber(String keyword) {
        // An empty keyword restores the full whitelist.
        if (TextUtils.isEmpty(keyword)) {
            mShownList = mDataList;
            mAdapter.setData(mDataList);
        } else {
            List<ContactsAddressBook> list = new ArrayList<>();
            // Commas separate alternative terms, and an item is kept when its name or mobiles
            // contains any one of them; e.g. "wang,139" keeps a contact named wang and also any
            // contact whose number contains 139.
            String[] key = keyword.split(",");
            for (ContactsAddressBook item : mDataList) {
                if (item == null) {
                    continue;
                }
                boolean remove = false;
                for (int i = 0; i < key.length; i++) {
                    String name = "";
                    if(!TextUtils.isEmpty(item.name)) {
                        name = item.name;
                    }
                    String mPhone = "";
                    if(!TextUtils.isEmpty(item.mobiles)) {
                        mPhone = item.mobiles;
                    }
                    // Entries missing either a name or a number never match, whatever the terms.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mPhone)) {
                    } else if (name.contains(key[i])
                            || mPhone.contains(key[i])) {
                        remove = true;
                        break;
                    }
                }
                // The flag marks a match, so matched items are the ones collected.
                if (remove) {
                    list.add(item);
                }
            }
            mShownList = list;
            mAdapter.setData(list);
        }
    }

    /**
     * 服务端搜索
     *
     * @param keyword
     */
    private void onSearch(String keyword, final boolean isNeesProgress) {
        // Requests page mPage with a page size of 15, the same size onSuccess checks to detect the
        // last page.
        EMMContactsUtil.searchAddressBook(this, keyword, mPage, 15, new ContactsBaseCallBack<ContactsAddressBookResponse>() {
            @Override
            public void onStart() {
            	if(isNeesProgress){

            		DialogUtil.getInstance().showProgressDialog(EMMLauncherSearcherActivity.this);
            	}
                

            }

            @Override
            public void onSuccess(ContactsAddressBookResponse to) {
                onRefreshComplete();
                // Page 1 replaces earlier results; later pages append to them.
                if (mPage == 1) {
                    mDataList.clear();
                }
                if (to.datas != null && to.datas.size() > 0) {
                    mDataList.addAll(to.datas);
                    // A short page means the end was reached: 15 rows on page 1 advance mPage to 2
                    // and enable pull-up, while 7 rows on page 2 leave mPage at 2 and allow only
                    // pull-down.
                    if (to.datas.size() < 15) {
                        setRefreshMode(true, false);
                    } else {
                        mPage += 1;
                        setRefreshMode(true, true);
                    }
                } else {
                    setRefreshMode(true, false);
                }
                // The empty message quotes the field's text as it is when the response arrives.
                if (mDataList.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("没有 “" + mSearchEdit.getText().toString() + "” 的搜索结果");
                } else {
                    emptyView.setVisibility(View.GONE);
                    emptyView.setText("");
                }
                mAdapter.setData(mDataList);
            }

            @Override
            public void onFailure(int code, String reason) {
                onRefreshComplete();
                // The failure dialog is shown only while this activity is not finishing and is the
                // top activity of the app.
                if (EMMLauncherSearcherActivity.this != null && !EMMLauncherSearcherActivity.this.isFinishing()
                        && DeviceManagerUtil.isTopActivity(EMMLauncherSearcherActivity.this, getPackageName(), EMMLauncherSearcherActivity.this.getClass().getName())) {
                    EMMDialog.showFailurePromptDialog(EMMLauncherSearcherActivity.this, code, reason, false);
                }
            }

            @Override
            public void onError(String error) {
                // Errors only end the refresh and dismiss the dialog; no message is shown.
                onRefreshComplete();
            }
        });

    }

    private void setRefreshMode(boolean start, boolean end) {
        // start alone gives pull-down only; end gives both directions whatever start is, because
        // it is applied last; neither flag disables pulling.
        if (!start && !end) {
            mListview.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            if (start) {
                mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            if (end) {
                mListview.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }
    }

    private void onRefreshComplete() {
        // Skipped once the activity is finishing, so the dialog and views are not touched on a
        // closing screen.
        if (isFinishing()) {
            return;
        }
        // Posted to the UI thread so the dialog and views are updated from the main thread,
        // whichever thread runs the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                mListview.onRefreshComplete();
                // Shows the empty view when nothing has loaded; onSuccess also sets its text.
                if (mDataList == null || mDataList.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }
}
