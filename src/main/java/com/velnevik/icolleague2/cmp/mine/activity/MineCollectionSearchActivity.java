/*
 * Lets the user search their saved collection items by keyword, by a type picked from a grid, or
 * both. Results appear page by page in a pull-to-refresh list, and an item can be deleted after
 * the user confirms. Typing in the search box or picking a type resets to page 1 and calls
 * getData, which sends a GetCollectionsRequest built from mType, mKeyWord and mPageIndex. The
 * activity is its own network callback: success runs on the UI thread, picks a handler by the
 * request's tag, and replaces, extends or trims mDatas, the list the adapter shows. mPageIndex,
 * mKeyWord and mType are the search state that both sending and receiving read.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.bean.CollectionBean;
import com.velnevik.bean.CollectionResponse;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.BaseMoreItemOperate;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.cmp.mine.adapter.CollectionTypeAdapter;
import com.velnevik.icolleague2.cmp.mine.adapter.MineCollectionListAdapter;
import com.velnevik.icolleague2.cmp.mine.view.CollectionTypePopuwindow;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.initdata.CollectionTypeBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.utils.net.DeleteCollectionRequest;
import com.velnevik.icolleague2.utils.net.GetCollectionsRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Serves as the callback for both list and delete requests, so success tells them apart by the
 * request tag and reads the extra args each sender passed.
 */
public class MineCollectionSearchActivity extends BaseActivity implements NetWorkCallback {
    private EditText mSearchEt;
    private GridView mGridView;
    private PullToRefreshListView mListView;
    private TextView mEmptyTv;
    private TextView mTypeTextTv;
    private ImageView mClearIv;

    /**
     * Loaded from XML in initData. Grid positions index this list directly, so it must stay the
     * same list the type adapter was given.
     */
    private List<CollectionTypeBean> mCollectionTypes;

    /**
     * Handed to the adapter once in initData and then changed in place (clear, addAll, remove),
     * each change followed by notifyDataSetChanged, so the adapter keeps seeing the same list.
     */
    private List<CollectionBean> mDatas;
    /**
     * Trimmed search-box text, refreshed on every edit; empty means no keyword filter. It is sent
     * with each request and compared against the keyword echoed back in the reply.
     */
    private String mKeyWord = "";
    /**
     * Id of the chosen collection type, or empty when no type filter applies.
     */
    private String mType = "";
    private MineCollectionListAdapter mAdapter;
    /**
     * mPageIndex is the next 1-based page to fetch: refreshDataList resets it to 1, and each
     * accepted list reply sets it to the returned page plus one.
     */
    private int mPageSize = 10;
    private int mPageIndex = 1;
    private CollectionTypeAdapter mTypeAdapter;

    @Override
    protected void setNavBarStyle(Activity activity) {
        ICViewUtil.setStatusBarTranslucentFullScreen(activity, findViewById(R.id.status_layout), false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_collection_search);
        // initView must run first, because initData attaches listeners and adapters to the views
        // it looks up.
        initView();
        initData();
        showBackButton();
    }

    private void initView() {
        mEmptyTv = (TextView) findViewById(R.id.empty_view);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
        mGridView = (GridView) findViewById(R.id.gridview);
        mTypeTextTv = (TextView) findViewById(R.id.other_text_tv);
        mClearIv = (ImageView) findViewById(R.id.search_clear_iv);
    }

    private void initData() {
        mClearIv.setBackgroundResource(R.drawable.base_clear_selector);
        mClearIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops type and keyword and empties the results. setText("") also fires
                // onTextChanged, which with an empty keyword hides the clear icon; the grid is
                // then shown explicitly. mDatas is created in initData, so it is non-null after
                // setup.
                mType = "";
                mSearchEt.setText("");
                mTypeTextTv.setVisibility(View.GONE);
                mClearIv.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                if (mDatas != null) {
                    mDatas.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mTypeTextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the type label drops both filters and brings the type grid back, but
                // unlike the clear icon it leaves the current results in the list.
                mSearchEt.setText("");
                mTypeTextTv.setVisibility(View.GONE);
                mType = "";
                mGridView.setVisibility(View.VISIBLE);
                mClearIv.setVisibility(View.GONE);
            }
        });
        mDatas = new ArrayList<>();
        mAdapter = new MineCollectionListAdapter(this, mDatas);
        mAdapter.setmAdapterOnItemOperate(mAdapterOnItemOperate);
        mListView.setAdapter(mAdapter);
        // A transparent selector and zero divider height leave row styling to the adapter's item
        // views.
        mListView.getRefreshableView().setSelector(new ColorDrawable(0));
        mListView.getRefreshableView().setDividerHeight(0);
        // The empty view appears whenever the adapter has no rows, including after a clear.
        mListView.setEmptyView(mEmptyTv);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down starts again from page 1. Pull-up fetches mPageIndex, the page after
                // the last one loaded.
                refreshDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getData();
            }
        });
        // BOTH turns on pull-down and pull-up, so both listener methods above can fire.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.onRefreshComplete();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies the first list position
                showDeleteDialog(position - 1);
                return true;
            }
        });

        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the box rather than s and trims it, so input of only spaces counts as an
                // empty keyword.
                mKeyWord = mSearchEt.getText().toString().trim();
                if (TextUtils.isEmpty(mKeyWord)) {
                    // The grid comes back only when no type label is showing, because a visible
                    // label means a type filter is still active.
                    if (mTypeTextTv.getVisibility() != View.VISIBLE) {
                        mGridView.setVisibility(View.VISIBLE);
                    }
                    mClearIv.setVisibility(View.GONE);
                } else {
                    mGridView.setVisibility(View.GONE);
                    mClearIv.setVisibility(View.VISIBLE);
                    // Every non-empty edit sends a fresh page-1 request; replies to older keywords
                    // are dropped in success by comparing args with mKeyWord.
                    refreshDataList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    SoftInputUtil.hideSoftInputMode(MineCollectionSearchActivity.this, mSearchEt);
                    // The search key with neither a type nor a keyword shows a hint toast instead
                    // of sending a request. Returning false leaves the event unconsumed.
                    if (TextUtils.isEmpty(mType) && TextUtils.isEmpty(mKeyWord)) {
                        Toast.makeText(MineCollectionSearchActivity.this, R.string.base_hint_search_et, Toast.LENGTH_SHORT).show();
                    } else {
                        refreshDataList();
                    }
                }
                return false;
            }
        });

        mCollectionTypes = new ParseXmlFile().getCollectionTypeXml(this);
        mTypeAdapter = new CollectionTypeAdapter(this, mCollectionTypes);
        mGridView.setAdapter(mTypeAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position maps straight to mCollectionTypes. Choosing a type stores its
                // id, shows its title and reloads page 1 together with any current keyword.
                mType = mCollectionTypes.get(position).id;
                mTypeTextTv.setText(mCollectionTypes.get(position).title);
                mTypeTextTv.setVisibility(View.VISIBLE);
                refreshDataList();
            }
        });
    }

    /**
     * The adapter's per-item operate callback opens the same delete confirmation as a long click;
     * this position comes from the adapter, so no header offset is subtracted.
     */
    private AdapterOnItemOperate mAdapterOnItemOperate = new AdapterOnItemOperate() {
        @Override
        public void onItemOperate(final int position) {
            showDeleteDialog(position);
        }

        @Override
        public void onItemClick(String eventTag, Object... arg) {

        }
    };

    private void refreshDataList() {
        mPageIndex = 1;
        getData();
    }

    private void getData() {
        // Offline, no request is sent: a toast is shown on the UI thread and the refresh spinner
        // is stopped so a pull gesture does not hang.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            // The page, keyword and type asked for come back in args, so each reply is matched to
            // its own request.
            NetWork.getInstance().sendRequest(new GetCollectionsRequest(mType, mKeyWord, mPageIndex, mPageSize), this, mPageIndex, mKeyWord, mType);
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MineCollectionSearchActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    private void deleteCollection(int position) {
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            // The request carries the item's id, and the list position is passed back in args so
            // success can remove that row.
            NetWork.getInstance().sendRequest(new DeleteCollectionRequest(mDatas.get(position).id), this, position);
        } else {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MineCollectionSearchActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                    mListView.onRefreshComplete();
                }
            });
        }
    }

    private void showDeleteDialog(final int position) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        // The delete request is sent only from the positive button; cancel just closes the dialog.
        builder.setTitle(R.string.base_dialog_notifyTitle)
                .setMessage(R.string.mine_dialog_delete_collection).setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCollection(position);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private BaseMoreItemOperate mBaseMoreItemOperate = new BaseMoreItemOperate() {
        @Override
        public void baseMoreMenuItemOperate(String eventTag) {
            // A non-empty tag is taken as a type id and triggers a page-1 reload; empty tags are
            // ignored and leave the current type alone.
            if(!TextUtils.isEmpty(eventTag)){
                mType = eventTag;
                refreshDataList();
            }
        }
    };

    private void showCollectionTypeLayout(){
        // Types are read again from XML when the list is null or empty, and the popup opens under
        // topLayout only when at least one type exists.
        if(mCollectionTypes == null || mCollectionTypes.size() == 0){
            mCollectionTypes = new ParseXmlFile().getCollectionTypeXml(this);
        }
        if(mCollectionTypes.size() >0 ){
            CollectionTypePopuwindow popuwindow = new CollectionTypePopuwindow(this,mCollectionTypes);
            popuwindow.setBaseMoreItemOperate(mBaseMoreItemOperate);
            popuwindow.show(findViewById(R.id.topLayout));
        }

    }

    @Override
    public void success(final String responseString, final Response response, final Object... args) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog and spinner are stopped before parsing, so they end even
                // when the reply is dropped, unparseable or empty. An empty response string leaves
                // the list untouched.
                DialogUtil.getInstance().cancelProgressDialog();
                mListView.onRefreshComplete();
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        if (response == null || response.request() == null) {
                            return;
                        }
                        // The request's tag string picks the handler; tags other than the two
                        // below do nothing.
                        String tag = response.request().tag().toString();
                        switch (tag) {
                            case "GetCollectionsRequest":
                                // The toast defaults to a generic failure text and is replaced by
                                // the server's message when the code is not "1000" and a message
                                // is present. Every path that does not return, including a parse
                                // exception, ends in this toast.
                                String message = getString(R.string.base_toast_request_fail);
                                try {
                                    CollectionResponse requestBean = new Gson().fromJson(responseString, CollectionResponse.class);
                                    if (requestBean != null) {
                                        // Both handlers treat the code string "1000" as success.
                                        if (TextUtils.equals(requestBean.code, "1000")) {
                                            // A reply for a keyword or type no longer current is
                                            // dropped.
                                            if (!TextUtils.equals((String) args[1], mKeyWord) || !TextUtils.equals((String) args[2], mType)) {
                                                return;
                                            }
                                            // Once an accepted reply arrives the type grid is
                                            // hidden, so the results list is what the user sees.
                                            mGridView.setVisibility(View.GONE);
                                            if (requestBean.data != null) {
                                                // A page-1 reply replaces the list and later pages
                                                // append to it. For example, after a refresh, page 1
                                                // loads 10 items and the index becomes 2, so the next
                                                // pull-up asks for page 2. If data is null the index
                                                // is not advanced.
                                                if ((int) args[0] == 1) {
                                                    mDatas.clear();
                                                }
                                                mPageIndex = (int) args[0] + 1;
                                                mDatas.addAll(requestBean.data);
                                                mAdapter.notifyDataSetChanged();
                                            }
                                            return;
                                        } else if (!TextUtils.isEmpty(requestBean.message)) {
                                            message = requestBean.message;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(MineCollectionSearchActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                            case "DeleteCollectionRequest":
                                // The success text and the removal at args[0] apply only when the
                                // code is "1000"; any other code or a parse error shows the
                                // delete-failure text and leaves the list as it was.
                                message = getString(R.string.base_toast_delete_fail);
                                try {
                                    BaseResponse requestBean = new Gson().fromJson(responseString, BaseResponse.class);
                                    if (requestBean != null) {
                                        if (TextUtils.equals(requestBean.code, "1000")) {
                                            message = getString(R.string.base_toast_delete_success);
                                            int position = (int) args[0];
                                            mDatas.remove(position);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(MineCollectionSearchActivity.this, message, Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void fail(int code, String errorMsg, Object... args) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is dismissed and the pull-to-refresh spinner stopped. No
                // toast is shown and the list is left unchanged.
                DialogUtil.getInstance().cancelProgressDialog();
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
