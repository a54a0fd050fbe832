/*
 * Shows the paged list of messages for one topic, filtered by the search text of the host
 * activity, and keeps each row in step with the server. Pull gestures lead to getDataList, and its
 * response reaches success, which routes it by the request's tag to parseMsgList. Row actions from
 * the adapter arrive through wcAdapterItemOperate, which sends requests with trailing values,
 * msgId first, that the row-action parse methods read back as obj to find and edit their row in
 * mWCMsgDatas before redrawing. Row-action results are also broadcast locally.
 * MsgRefreshBroadcastReceiver replays the broadcasts it receives through the same parse methods or
 * through onActivityResult, so updates made elsewhere reach this list.
 */
package com.velnevik.icolleague2.wc.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCMsgAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.util.WCUtil;
import com.velnevik.icolleague2.wc.view.WCCommentActionSheet;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgPriaseBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskResultBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.AddPraiseRequest;
import com.velnevik.icolleague2.wcservice.request.ApplyActiveRequest;
import com.velnevik.icolleague2.wcservice.request.CancelCollectRequest;
import com.velnevik.icolleague2.wcservice.request.CancelPraiseRequest;
import com.velnevik.icolleague2.wcservice.request.CollectRequest;
import com.velnevik.icolleague2.wcservice.request.DeleteCommentRequest;
import com.velnevik.icolleague2.wcservice.request.DeleteMsgRequest;
import com.velnevik.icolleague2.wcservice.request.FinishTaskRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCMsgListByTopicRequest;
import com.velnevik.icolleague2.wcservice.request.SetVoteRequest;
import com.velnevik.icolleague2.wcservice.response.MsgListResponse;
import com.velnevik.icolleague2.wcservice.util.MsgType;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements NetWorkCallback so that list loads and row actions alike report back to the same
 * success and fail pair, which tell them apart by the request tag.
 */
public class WCMsgByTopicFragment extends BaseFragment implements NetWorkCallback {

    private PullToRefreshListView mListView;
    private WCMsgAdapter mAdapter;
    /**
     * Shared with mAdapter and edited in place by every parse method. Replacing it without
     * rebuilding the adapter would leave the adapter drawing a stale list.
     */
    private List<WCMsgBean> mWCMsgDatas = new ArrayList<WCMsgBean>();
    /**
     * Next page to request, starting at 1. refreshDataList resets it to 1, and parseMsgList moves
     * it up by one after each page that arrives with data.
     */
    private int page = 1;
    private int mPageSize = 10;
    private MsgRefreshBroadcastReceiver mMsgRefreshBroadcastReceiver;

    /**
     * Set only when the comment sheet is opened from a row (action 10). onActivityResult hands
     * picked images, videos and names to it, and skips them while it is still null.
     */
    private WCCommentActionSheet wcCommentActionSheet;
    private TextView emptyView;
    /**
     * Looked up in the host activity rather than in this fragment's layout. While it is null,
     * keyWord never changes and requests use the empty keyword.
     */
    private EditText searchEt;

    private TopicBean mTopicBean;
    /**
     * Stays 0 unless a TopicBean arrives as the "topic" argument. It is sent as the topic id of
     * each list request.
     */
    private int mTopicId = 0;
    /**
     * Keyword of the last list request. getDataList compares the box text with it to tell a new
     * search from a next-page load.
     */
    private String keyWord = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so it listens for the update
        // action and the intent action for the whole life of the fragment, including while the
        // view is rebuilt.
        mMsgRefreshBroadcastReceiver = new MsgRefreshBroadcastReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(Constants.getWcUpdateAction(getActivity()));
        myIntentFilter.addAction(Constants.getWcIntentAction(getActivity()));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMsgRefreshBroadcastReceiver, myIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Order matters: initView finds the list and empty view, initListViewLabel blanks the
        // loading texts, and initData binds the adapter and starts the first refresh, which needs
        // both.
        View view = inflater.inflate(R.layout.fragment_wc_by_topic, null);

        initView(view);

        initListViewLabel();

        initData();

        return view;
    }

    private void initView(View rootView) {
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        emptyView = (TextView) rootView.findViewById(R.id.request_warning_tv);
        try {
            // A failed lookup or cast is caught here and leaves searchEt null, which getDataList
            // checks for.
            searchEt = (EditText) getActivity().findViewById(R.id.search_et);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        if (getArguments() != null) {
            mTopicBean = (TopicBean) getArguments().getSerializable("topic");
            if (mTopicBean != null) {
                mTopicId = mTopicBean.topicId;
            }
        }

        emptyView.setText(R.string.wc_text_list_empty);
        emptyView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        emptyView.setVisibility(View.GONE);

        // A new list is made before the adapter, and the adapter receives this same instance, so
        // later in-place edits show through notifyDataSetChanged.
        mWCMsgDatas = new ArrayList<WCMsgBean>();
        mAdapter = new WCMsgAdapter(getActivity(), -1, mWCMsgDatas);
        // Row taps reach wcAdapterItemOperate, which dispatches on the action code in obj[0].
        mAdapter.setWCAdapterItemOperate(wcAdapterItemOperate);
        mListView.setAdapter(mAdapter);
        // The list shows emptyView itself when the adapter is empty, and parseMsgList also sets
        // its visibility after each load.
        mListView.setEmptyView(emptyView);

        // A transparent selector and zero divider height remove the press highlight and the lines
        // between rows.
        mListView.getRefreshableView().setSelector(new ColorDrawable(0));
        mListView.getRefreshableView().setDividerHeight(0);
        // Pull-down restarts from page 1 with the dialog. Pull-up asks for the page held in page,
        // unless getDataList sees a new keyword and turns the call into a restart.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshDataList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getDataList(true);
            }
        });
        // The two true flags pause image loading while the list scrolls and while it flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // BOTH enables both the header gesture and the footer gesture handled above.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setForeRefresh(true);
        // No request is sent directly from here. Once the list enters its refreshing state, the
        // first page comes through the pull-down listener, with the progress dialog shown by
        // refreshDataList(true).
        mListView.onRefreshComplete();
        mListView.setRefreshing(true);

    }

    /**
     * Hook from BaseFragment that reloads from page 1 with the progress dialog.
     */
    @Override
    public void changeRefreshData() {
        refreshDataList(true);
    }

    /**
     * Paging is reset before the load, so parseMsgList sees page 1 and clears the old rows before
     * adding the new ones.
     */
    private void refreshDataList(boolean bool) {
        page = 1;
        getDataList(bool);
    }

    /**
     * When the search text differs from keyWord, the keyword is stored and the call restarts
     * through refreshDataList. The nested call then finds the two equal and sends. Example: typing
     * "abc" and pulling up while page is 3 sends page 1 with keyword "abc", not page 3.
     */
    private void getDataList(boolean isShowProgress) {
        if (searchEt != null) {
            String _str = searchEt.getText().toString();
            if (!TextUtils.equals(_str, keyWord)) {
                keyWord = _str;
                refreshDataList(isShowProgress);
                return;
            }
        }

        // success or fail closes this dialog on the UI thread.
        if (isShowProgress) {
            DialogUtil.getInstance().showProgressDialog(getActivity());
        }
        // No trailing values are passed here, unlike the row actions, which append the msgId and
        // the values their parse methods read back.
        ICWCNetWork.getInstance().sendRequest(new GetWCMsgListByTopicRequest(mTopicId, page, mPageSize, keyWord), this);
    }

    /**
     * Callback for the requests this fragment sends. The request tag, as text, picks the handler.
     * The row-action parse methods read obj as the trailing values given with sendRequest, with
     * obj[0] the msgId in each case.
     */
    @Override
    public void success(final String response, final Response response2, final Object... obj) {
        // Without an activity there is no UI thread to post to, so only the dialog is closed and
        // the response is dropped.
        if (getActivity() == null) {
            DialogUtil.getInstance().cancelProgressDialog();
            return;
        }

        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Refresh and dialog are closed first, so even the early returns below leave no
                // spinner running.
                mListView.onRefreshComplete();
                DialogUtil.getInstance().cancelProgressDialog();
                if (!TextUtils.isEmpty(response)) {
                    int code = -1;
                    try {
                        if (response2 == null) {
                            return;
                        }

                        Request request = response2.request();
                        if (request == null) {
                            return;
                        }

                        // The tag text is matched against request class names below. A tag not
                        // listed leaves code at -1, and the response is ignored.
                        String tag = request.tag().toString();

                        Intent _broadcast = null;
                        Object[] objs = obj;
                        // A broadcast is prepared only when trailing values came along, that is,
                        // for row actions. It carries the raw response, the whole obj array and
                        // the tag, so a receiver can replay the same parse method, as
                        // MsgRefreshBroadcastReceiver does.
                        if (objs != null && objs.length > 0) {
                            try {
                                _broadcast = new Intent();
                                _broadcast.putExtra("msgId", (long) obj[0]);
                                _broadcast.putExtra("refresh", true);
                                _broadcast.putExtra("responseString", response);
                                _broadcast.putExtra("object", (Serializable) obj);
                                _broadcast.putExtra("requestTag", tag);
                                _broadcast.setAction(Constants.getWcUpdateAction2(getActivity()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Tag names map to local codes 0 to 9. These codes are used only by the
                        // next switch and do not match the receiver's own numbering.
                        switch (tag) {
                            case "GetWCMsgListByTopicRequest":
                                code = 0;
                                break;

                            case "AddPraiseRequest":
                                code = 4;
                                break;

                            case "CancelPraiseRequest":
                                code = 5;
                                break;

                            case "FinishTaskRequest":
                                code = 6;
                                break;

                            case "SetVoteRequest":
                                code = 7;
                                break;

                            case "ApplyActiveRequest":
                                code = 8;
                                break;

                            case "CollectRequest":
                                code = 1;
                                break;

                            case "CancelCollectRequest":
                                code = 2;
                                break;

                            case "DeleteMsgRequest":
                                code = 3;
                                break;

                            case "DeleteCommentRequest":
                                code = 9;
                                break;
                        }

                        switch (code) {
                            case 0:
                                parseMsgList(response);
                                break;

                            // Each row action is parsed first and then broadcast, so this list is
                            // updated before any receiver acts on the same result.
                            case 4:
                                parseAddPraiseItem(response, obj);
                                if (_broadcast != null) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_broadcast);
                                }
                                break;

                            case 5:
                                parseCancelPraiseItem(response, obj);
                                if (_broadcast != null) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_broadcast);
                                }
                                break;

                            case 6:
                                parseTaskResult(response, obj);
                                if (_broadcast != null) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_broadcast);
                                }
                                break;

                            case 7:
                                parseVoteResult(response, obj);
                                if (_broadcast != null) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_broadcast);
                                }
                                break;

                            case 8:
                                parseActiveResult(response, obj);
                                if (_broadcast != null) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_broadcast);
                                }
                                break;

                            case 1:
                                parseAddCollectItem(response, obj);
                                if (_broadcast != null) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_broadcast);
                                }
                                break;

                            case 2:
                                parseCancelCollectItem(response, obj);
                                if (_broadcast != null) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_broadcast);
                                }
                                break;

                            case 3:
                                parseDeleteMsg(response, obj);
                                if (_broadcast != null) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_broadcast);
                                }
                                break;

                            case 9:
                                parseDeleteComment(response, obj);
                                if (_broadcast != null) {
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(_broadcast);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Failures show nothing to the user. Only the refresh state and the dialog are closed; page
     * and the rows stay as they were, so a later pull retries the same page.
     */
    @Override
    public void fail(int arg0, String arg1, Object... arg2) {
        if (getActivity() == null) {
            return;
        }
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }

    /**
     * A page is applied only when the code is "1000". On page 1 the old rows are dropped first,
     * then the page is appended and page moves on. Any other code shows the server message, or a
     * generic failure text when it is empty, and leaves page unchanged.
     */
    private void parseMsgList(String responseString) {
        try {
            MsgListResponse response = new MsgListResponse(responseString);
            if (TextUtils.equals(response.code, "1000")) {
                if (response.data != null) {
                    if (page == 1) {
                        mWCMsgDatas.clear();
                    }

                    mWCMsgDatas.addAll(response.data);
                    // Example: after page 1 loads with data, page becomes 2, and the next pull-up
                    // requests page 2 with mPageSize 10.
                    page++;

                    adapterNotifyChange();
                }
            } else {
                Toast.makeText(getActivity(), TextUtils.isEmpty(response.message) ? getString(R.string.base_toast_request_fail) : response.message, Toast.LENGTH_SHORT).show();
            }

            // Checked after both outcomes, so a failed first load still shows the empty text.
            if (mWCMsgDatas.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the redraw to the UI thread. getActivity() must still be non-null when this runs.
     */
    private void adapterNotifyChange() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Applies a successful like. obj[0] is the msgId and obj[1] the new liked flag, true from
     * action 12. The row gets a praise entry for the current user, and the "id" from the response
     * becomes isLikeId, which action 13 later sends in CancelPraiseRequest.
     */
    private void parseAddPraiseItem(String responseString, Object... obj) {
        try {
            // Parsed with fastjson, whose getIntValue gives 0 when "id" is absent.
            com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(responseString);
            if (TextUtils.equals(jsonObj.getString("code"), "1000")) {
                if (obj != null) {
                    boolean isLiked = (boolean) obj[1];
                    long msgId = (long) obj[0];
                    int index = -1;
                    // Linear search by msgId; the first match wins.
                    for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                        if (mWCMsgDatas.get(ii).msgId == msgId) {
                            index = ii;
                            break;
                        }
                    }

                    if (index < mWCMsgDatas.size()) {
                        WCMsgPriaseBean priaseBean = new WCMsgPriaseBean();
                        priaseBean.commentId = jsonObj.getIntValue("id");
                        priaseBean.createBy = WCCacheUtil.getInstance().getWcUserId();
                        priaseBean.creator = CacheUtil.getInstance().getChineseName();
                        mWCMsgDatas.get(index).content.likeList.add(priaseBean);
                        mWCMsgDatas.get(index).content.isLike = isLiked;
                        mWCMsgDatas.get(index).content.isLikeId = priaseBean.commentId;

                        adapterNotifyChange();
                    }
                }
            } else {
                Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes a like by removing the first praise entry created by the current user and setting
     * isLike from obj[1], which action 13 passes as false. isLikeId keeps its old value.
     */
    private void parseCancelPraiseItem(String responseString, Object... obj) {
        try {
            BaseResponse response = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {
                if (obj != null) {
                    boolean isLiked = (boolean) obj[1];
                    long msgId = (long) obj[0];
                    int index = -1;
                    for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                        if (mWCMsgDatas.get(ii).msgId == msgId) {
                            index = ii;
                            break;
                        }
                    }

                    if (index < mWCMsgDatas.size()) {
                        for (int jj = 0; jj < mWCMsgDatas.get(index).content.likeList.size(); jj++) {
                            if (mWCMsgDatas.get(index).content.likeList.get(jj).createBy == WCCacheUtil
                                    .getInstance().getWcUserId()) {
                                mWCMsgDatas.get(index).content.likeList.remove(jj);
                                break;
                            }
                        }

                        mWCMsgDatas.get(index).content.isLike = isLiked;

                        adapterNotifyChange();
                    }
                }
            } else {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors parseAddPraiseItem for collects. The new "id" becomes isCollectId, which action 15
     * reads for CancelCollectRequest, and obj[1], true from collect, becomes isCollected.
     */
    private void parseAddCollectItem(String responseString, Object... obj) {
        try {
            JSONObject jsonObj = new JSONObject(responseString);
            if (TextUtils.equals(jsonObj.getString("code"), "1000")) {
                if (obj != null) {
                    boolean isLiked = (boolean) obj[1];
                    long msgId = (long) obj[0];
                    int index = -1;
                    for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                        if (mWCMsgDatas.get(ii).msgId == msgId) {
                            index = ii;
                            break;
                        }
                    }

                    // A msgId not in this list ends the method here, before the toast below, so
                    // nothing is shown.
                    if (index == -1) {
                        return;
                    }

                    if (index < mWCMsgDatas.size()) {
                        WCMsgPriaseBean priaseBean = new WCMsgPriaseBean();
                        // org.json getInt throws when "id" is missing. The catch then skips both
                        // the row update and the toast.
                        priaseBean.commentId = jsonObj.getInt("id");
                        priaseBean.createBy = WCCacheUtil.getInstance().getWcUserId();
                        priaseBean.creator = CacheUtil.getInstance().getChineseName();
                        mWCMsgDatas.get(index).content.collectList.add(priaseBean);
                        mWCMsgDatas.get(index).content.isCollected = isLiked;
                        mWCMsgDatas.get(index).content.isCollectId = priaseBean.commentId;

                        adapterNotifyChange();
                    }
                }
                // Unlike the other parse methods, this one shows the server message after success
                // as well.
                Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the current user's first entry from collectList and sets isCollected from obj[1],
     * which action 15 passes as false.
     */
    private void parseCancelCollectItem(String responseString, Object... obj) {
        try {
            BaseResponse response = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {
                if (obj != null) {
                    boolean isLiked = (boolean) obj[1];
                    long msgId = (long) obj[0];
                    int index = -1;
                    for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                        if (mWCMsgDatas.get(ii).msgId == msgId) {
                            index = ii;
                            break;
                        }
                    }

                    if (index == -1) {
                        return;
                    }

                    if (index < mWCMsgDatas.size()) {
                        for (int jj = 0; jj < mWCMsgDatas.get(index).content.collectList.size(); jj++) {
                            if (mWCMsgDatas.get(index).content.collectList.get(jj).createBy == WCCacheUtil
                                    .getInstance().getWcUserId()) {
                                mWCMsgDatas.get(index).content.collectList.remove(jj);
                                break;
                            }
                        }

                        mWCMsgDatas.get(index).content.isCollected = isLiked;

                        adapterNotifyChange();
                    }
                }
            } else {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the row whose msgId is obj[0] after a "1000" reply. Failures show the server text, or
     * a generic delete-failed text when that is empty.
     */
    private void parseDeleteMsg(String responseString, Object... obj) {
        try {
            BaseResponse response = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {
                if (obj != null) {
                    long msgId = (long) obj[0];
                    int index = -1;
                    for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                        if (mWCMsgDatas.get(ii).msgId == msgId) {
                            index = ii;
                            break;
                        }
                    }

                    if (index < mWCMsgDatas.size()) {
                        mWCMsgDatas.remove(index);
                        adapterNotifyChange();
                    }
                }
            } else {
                Toast.makeText(getActivity(), TextUtils.isEmpty(response.message) ? getString(R.string.base_toast_delete_fail) : response.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * obj[0] is the msgId and obj[1] the int commentId, as comfirToDelete passes them for type 16.
     * Only the first comment with that id is removed.
     */
    private void parseDeleteComment(String responseString, Object... obj) {
        try {
            BaseResponse response = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {
                if (obj != null) {
                    long msgId = (long) obj[0];
                    int index = -1;
                    for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                        if (mWCMsgDatas.get(ii).msgId == msgId) {
                            index = ii;
                            break;
                        }
                    }

                    if (index < mWCMsgDatas.size()) {
                        int commentId = (int) obj[1];
                        for (int ii = 0; ii < mWCMsgDatas.get(index).content.commentList.size(); ii++) {
                            if (mWCMsgDatas.get(index).content.commentList.get(ii).commentId == commentId) {
                                mWCMsgDatas.get(index).content.commentList.remove(ii);
                                break;
                            }
                        }
                        adapterNotifyChange();
                    }
                }
            } else {
                Toast.makeText(getActivity(), TextUtils.isEmpty(response.message) ? getString(R.string.base_toast_delete_fail) : response.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a vote locally. obj[1] is the selection list passed as the last value from
     * sendVoteRequest.
     */
    private void parseVoteResult(String responseString, Object... obj) {
        try {
            BaseResponse response = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {
                if (obj != null) {
                    long msgId = (long) obj[0];
                    int index = -1;
                    for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                        if (mWCMsgDatas.get(ii).msgId == msgId) {
                            index = ii;
                            break;
                        }
                    }
                    if (index == -1) {
                        return;
                    }

                    if (index < mWCMsgDatas.size()) {
                        List selectList = (List) obj[1];
                        // totalCount grows only on the first vote, so voting again, for example to
                        // change a choice, leaves the count as it was.
                        if (!mWCMsgDatas.get(index).content.vote.hasVoted) {
                            mWCMsgDatas.get(index).content.vote.totalCount++;
                        }
                        mWCMsgDatas.get(index).content.vote.hasVoted = true;

                        // Both lists are replaced by the same selection, and the previous content
                        // of each is discarded.
                        mWCMsgDatas.get(index).content.vote.voteContentList.clear();
                        mWCMsgDatas.get(index).content.vote.voteContentList.addAll(selectList);

                        mWCMsgDatas.get(index).content.vote.voteResultList.clear();
                        mWCMsgDatas.get(index).content.vote.voteResultList.addAll(selectList);

                        adapterNotifyChange();
                    }
                }
            } else {
                Toast.makeText(getActivity(), TextUtils.isEmpty(response.message) ? getString(R.string.base_toast_request_fail) : response.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the current user's answer to an activity, where obj[1] is 1 for join, 2 for not join
     * and 3 for not sure. The user is first taken out of the three lists, and any null list is
     * created empty. The user is then added to the chosen list, and the three counters move by the
     * net change.
     */
    private void parseActiveResult(String responseString, Object... obj) {
        try {
            JSONObject json = new JSONObject(responseString);
            String code = json.getString("code");
            String message = json.getString("message");
            if (TextUtils.equals(code, "1000")) {
                long msgId = (long) obj[0];
                int index = -1;
                for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                    if (mWCMsgDatas.get(ii).msgId == msgId) {
                        index = ii;
                        break;
                    }
                }

                if (index == -1) {
                    return;
                }

                WCMsgActiveBean activity = mWCMsgDatas.get(index).content.activity;
                int type = (int) obj[1];
                // Net changes for the counters. Example: a user listed under notjoin who now picks
                // join gives notJoin -1 and join +1, so notjoinCount drops by one and joinCount
                // rises by one. Picking join again while already listed there gives -1 +1 = 0, and
                // joinCount is unchanged.
                int join = 0;
                int notJoin = 0;
                int notSure = 0;
                if (activity.activityResult.join != null) {
                    for (int ii = 0; ii < activity.activityResult.join.size(); ii++) {
                        if (activity.activityResult.join.get(ii).userId == WCCacheUtil.getInstance().getWcUserId()) {
                            activity.activityResult.join.remove(ii);
                            join--;
                        }
                    }
                } else {
                    activity.activityResult.join = new ArrayList<UserBean>();
                }

                if (activity.activityResult.notjoin != null) {
                    for (int ii = 0; ii < activity.activityResult.notjoin.size(); ii++) {
                        if (activity.activityResult.notjoin.get(ii).userId == WCCacheUtil.getInstance().getWcUserId()) {
                            activity.activityResult.notjoin.remove(ii);
                            notJoin--;
                        }
                    }
                } else {
                    activity.activityResult.notjoin = new ArrayList<UserBean>();
                }

                if (activity.activityResult.notsurejoin != null) {
                    for (int ii = 0; ii < activity.activityResult.notsurejoin.size(); ii++) {
                        if (activity.activityResult.notsurejoin.get(ii).userId == WCCacheUtil.getInstance().getWcUserId()) {
                            activity.activityResult.notsurejoin.remove(ii);
                            notSure--;
                        }
                    }
                } else {
                    activity.activityResult.notsurejoin = new ArrayList<UserBean>();
                }

                // The entry is built from the cached user id and name, not from the response.
                UserBean userBean = new UserBean();
                userBean.userId = WCCacheUtil.getInstance().getWcUserId();
                userBean.userName = CacheUtil.getInstance().getChineseName();
                // A type outside 1 to 3 only removes the user, lowering the counts, and that type
                // is still stored in isJoin.
                switch (type) {
                    case 1:
                        activity.activityResult.join.add(userBean);
                        join++;
                        break;

                    case 2:
                        activity.activityResult.notjoin.add(userBean);
                        notJoin++;
                        break;

                    case 3:
                        activity.activityResult.notsurejoin.add(userBean);
                        notSure++;
                        break;
                }

                mWCMsgDatas.get(index).content.activity.joinCount += join;
                mWCMsgDatas.get(index).content.activity.notjoinCount += notJoin;
                mWCMsgDatas.get(index).content.activity.notsureCount += notSure;

                mWCMsgDatas.get(index).content.activity.isJoin = type;

                adapterNotifyChange();
            } else {
                Toast.makeText(getActivity(), TextUtils.isEmpty(message) ? getString(R.string.base_toast_request_fail) : message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates one task item after FinishTaskRequest. obj holds the msgId, the itemId and the
     * status sent, and status 1 counts as finished. The matching item gets the status, the current
     * time as epoch milliseconds plus a formatted copy, and the current user's name; then every
     * item is sorted again into the finished or unfinished list.
     */
    private void parseTaskResult(String responseString, Object... obj) {
        try {
            BaseResponse response = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {
                if (obj != null) {
                    long msgId = (long) obj[0];
                    int index = -1;
                    for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                        if (mWCMsgDatas.get(ii).msgId == msgId) {
                            index = ii;
                            break;
                        }
                    }
                    if (index == -1) {
                        return;
                    }

                    if (index < mWCMsgDatas.size()) {
                        int itemId = (int) obj[1];
                        int status = (int) obj[2];

                        // The three lists are rebuilt from scratch and replace the task's lists,
                        // so the counts below match them. Example: three items, one already
                        // finished and another now set to 1, give finishCount 2 and totalCount 3.
                        ArrayList<WCMsgTaskResultBean> finishList = new ArrayList<>();
                        ArrayList<WCMsgTaskResultBean> unFinishList = new ArrayList<>();
                        ArrayList<WCMsgTaskResultBean> totalList = new ArrayList<>();

                        WCMsgTaskBean taskBean = mWCMsgDatas.get(index).content.task;
                        for (int jj = 0; jj < taskBean.taskResultList.size(); jj++) {
                            if (taskBean.taskResultList.get(jj).itemId == itemId) {
                                taskBean.taskResultList.get(jj).status = status;
                                long time = new Date().getTime();
                                taskBean.taskResultList.get(jj).realFinishAt = time + "";
                                taskBean.taskResultList.get(jj).realFinishAtStr = DateUtil.getYearMonDayTime(time);
                                taskBean.taskResultList.get(jj).realFinishor = CacheUtil.getInstance().getChineseName();
                            }
                            if (taskBean.taskResultList.get(jj).status == 1) {
                                finishList.add(taskBean.taskResultList.get(jj));
                            } else {
                                unFinishList.add(taskBean.taskResultList.get(jj));
                            }

                            totalList.add(taskBean.taskResultList.get(jj));
                        }

                        mWCMsgDatas.get(index).content.task.taskFinishResultList = finishList;
                        mWCMsgDatas.get(index).content.task.taskUnFinishResultList = unFinishList;
                        mWCMsgDatas.get(index).content.task.taskResultList = totalList;

                        mWCMsgDatas.get(index).content.task.finishCount = finishList.size();
                        mWCMsgDatas.get(index).content.task.totalCount = totalList.size();

                        adapterNotifyChange();
                    }
                }
            } else {
                Toast.makeText(getActivity(), TextUtils.isEmpty(response.message) ? getString(R.string.base_toast_request_fail) : response.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the setup: it stops the network observation, unregisters the receiver set up in
     * onCreate, and drops the references to the views, the adapter and the data.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NetWorkObserver.getInstance().removeObserver(this,
                WCMsgByTopicFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMsgRefreshBroadcastReceiver);
        mMsgRefreshBroadcastReceiver = null;
        wcAdapterItemOperate = null;
        mListView = null;
        mAdapter = null;
        mWCMsgDatas = null;
        mTopicBean = null;
        emptyView = null;
    }

    /**
     * Blanks the pull, release and refreshing texts of both the header (start) layout and the
     * footer (end) loading layout.
     */
    private void initListViewLabel() {
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("");// 刚下拉时，显示的提示
        startLabels.setReleaseLabel("");// 下拉到一定距离时，显示的提示
        startLabels.setRefreshingLabel("");// 刷新时

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("");// 刚下拉时，显示的提示
        endLabels.setReleaseLabel("");// 下拉到一定距离时，显示的提示
        endLabels.setRefreshingLabel("");// 刷新时
    }

    /**
     * Handles two kinds of results. Codes 25 to 29 come from pickers started in action 19 and feed
     * the open comment sheet. Any other code uses a "refresh" flag to edit a row in place.
     * MsgRefreshBroadcastReceiver also calls this method with RESULT_OK, so broadcasts reuse the
     * same row updates.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (data != null) {
                boolean isBuildInBrowser = true;
                switch (requestCode) {
                    case 25:
                        if (resultCode == Activity.RESULT_OK) {
                            // select_full_image defaults to true and is passed to the sheet as its
                            // second flag.
                            isBuildInBrowser = data.getBooleanExtra("select_full_image", true);
                            List<String> selectImgList = data.getStringArrayListExtra("select_result");
                            if (selectImgList != null && !selectImgList.isEmpty() && wcCommentActionSheet != null) {
                                wcCommentActionSheet.addImageList(selectImgList, isBuildInBrowser);
                            }
                        }
                        break;

                    case 26:
                        if (resultCode == Activity.RESULT_OK) {
                            // The photo path is rebuilt from the cached picture name in the image
                            // folder, not read from the Intent.
                            String oriPicName = CacheUtil.getInstance().getPicName();
                            List<String> selectImgList = new ArrayList<>();
                            selectImgList.add(FilePathUtil.getInstance().getImagePath() + oriPicName);

                            if (wcCommentActionSheet != null) {
                                wcCommentActionSheet.addImageList(selectImgList, true);
                            }
                        }
                        break;

                    case 27:
                        if (resultCode == Activity.RESULT_OK) {
                            Uri uri = data.getData();
                            // A picked video arrives as a Uri and is turned into a file path with
                            // WCUtil.
                            String filePath = WCUtil.getPath(getActivity(), uri);
                            if (wcCommentActionSheet != null) {
                                wcCommentActionSheet.addVideo(filePath);
                            }
                        }
                        break;

                    case 28:
                        if (resultCode == Activity.RESULT_OK) {
                            // A recorded video is found by the cached file name in the video
                            // folder.
                            String fileName = CacheUtil.getInstance().getVideoFileName();
                            String filePath = FilePathUtil.getInstance().getVideoPath() + fileName;
                            if (wcCommentActionSheet != null) {
                                wcCommentActionSheet.addVideo(filePath);
                            }
                        }
                        break;

                    case 29:
                        if (resultCode == Activity.RESULT_OK) {
                            // The list in NAME_LIST is handed to setAtPerson unchanged.
                            ArrayList nameList = (ArrayList) data.getSerializableExtra("NAME_LIST");
                            if (wcCommentActionSheet != null) {
                                wcCommentActionSheet.setAtPerson(nameList);
                            }
                        }
                        break;

                    default:
                        // Other request codes come from detail screens or from the broadcast path.
                        // The message is found by msgId, falling back to the "position" extra
                        // (default -1: a message not in this list is then left alone, as the row
                        // codes below fail on the index and the catch skips them). A copy of the
                        // intent is then rebroadcast with the update action, so other lists can
                        // apply the change too; the broadcast received keeps its action for the
                        // receivers after this one.
                        boolean bool = data.getBooleanExtra("refresh", false);
                        if (bool) {
                            // A missing msgId extra gives 0.
                            long msgId = data.getLongExtra("msgId", 0);
                            int pos = -1;
                            for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                                if (mWCMsgDatas.get(ii).msgId == msgId) {
                                    pos = ii;
                                    break;
                                }
                            }

                            if (pos == -1) {
                                pos = data.getIntExtra("position", -1);
                            } else {
                                // The row's own msgId is written into the Intent before the
                                // rebroadcast.
                                data.putExtra("msgId", mWCMsgDatas.get(pos).msgId);
                            }

                            // The request code is added so receivers of the rebroadcast, which
                            // read "requestCode", can choose the same case. The receiver here
                            // falls back to 500 when it is absent.
                            data.putExtra("requestCode", requestCode);
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(data).setAction(Constants.getWcUpdateAction2(getActivity())));
                            // Each listed code selects one update. A code not listed, such as the
                            // receiver's default 500, only leads to the rebroadcast above.
                            switch (requestCode) {
                                // Reloads the whole list through a fresh pull-down refresh.
                                case 501:
                                    mListView.onRefreshComplete();
                                    mListView.setRefreshing();
                                    break;

                                case 502:
                                    WCMsgCommentBean commentBean = (WCMsgCommentBean) data.getSerializableExtra("comment");
                                    // The display text is derived from the raw content with
                                    // BaseUtil before the comment is added.
                                    commentBean.contentFormat = BaseUtil.getFormatUserToName(commentBean.content);

                                    // A comment whose commentId is already on the row is not added
                                    // a second time.
                                    boolean isExist = false;
                                    for (int ii = 0; ii < mWCMsgDatas.get(pos).content.commentList.size(); ii++) {
                                        if (mWCMsgDatas.get(pos).content.commentList.get(ii).commentId == commentBean.commentId) {
                                            isExist = true;
                                        }
                                    }
                                    if (!isExist) {
                                        mWCMsgDatas.get(pos).content.commentList.add(commentBean);
                                    }
                                    adapterNotifyChange();
                                    break;

                                case 503:
                                    // Replaces the row's task with the edited items and
                                    // attachments from the result; an absent or empty attachList
                                    // leaves the row with no attachments.
                                    List<WCMsgTaskResultBean> taskItemList = (List<WCMsgTaskResultBean>) data.getSerializableExtra("taskItemList");
                                    List<WCMsgTaskResultBean> taskFinishList = new ArrayList<>();
                                    List<WCMsgTaskResultBean> taskUnFinishList = new ArrayList<>();
                                    List attachList = (List) data.getSerializableExtra("attachList");
                                    mWCMsgDatas.get(pos).content.attachList.clear();
                                    if (attachList != null && attachList.size() > 0) {
                                        mWCMsgDatas.get(pos).content.attachList.addAll(attachList);
                                    }

                                    // endTime starts at "0". It takes an item's finishAt whenever
                                    // comparing the current endTime with it returns less than 1,
                                    // so it ends as the last such finishAt, or stays "0" when no
                                    // item has one.
                                    String endTime = "0";
                                    for (int ii = 0; ii < taskItemList.size(); ii++) {
                                        // Items are renumbered "1", "2", "3" and so on, in list
                                        // order.
                                        taskItemList.get(ii).num = (ii + 1) + "";
                                        if (taskItemList.get(ii).status == 1) {
                                            taskFinishList.add(taskItemList.get(ii));
                                        } else {
                                            taskUnFinishList.add(taskItemList.get(ii));
                                        }

                                        if (!TextUtils.isEmpty(taskItemList.get(ii).finishAt) && com.velnevik.icolleague2.utils.DateUtil.getCompareTimeResult(endTime, taskItemList.get(ii).finishAt) < 1) {
                                            endTime = taskItemList.get(ii).finishAt;
                                        }
                                    }

                                    // endTime is never empty at this point, so both endTime and
                                    // its formatted text are written every time, from epoch 0 when
                                    // no item had a finishAt.
                                    if (!TextUtils.isEmpty(endTime)) {
                                        mWCMsgDatas.get(pos).content.task.endTime = endTime;
                                        mWCMsgDatas.get(pos).content.task.endTimeStr = DateUtil.getYearMonDayTime(Long.parseLong(endTime));
                                    }

                                    mWCMsgDatas.get(pos).content.task.taskResultList.clear();
                                    mWCMsgDatas.get(pos).content.task.taskFinishResultList.clear();
                                    mWCMsgDatas.get(pos).content.task.taskUnFinishResultList.clear();
                                    mWCMsgDatas.get(pos).content.task.taskResultList.addAll(taskItemList);
                                    mWCMsgDatas.get(pos).content.task.taskFinishResultList.addAll(taskFinishList);
                                    mWCMsgDatas.get(pos).content.task.taskUnFinishResultList.addAll(taskUnFinishList);
                                    mWCMsgDatas.get(pos).content.task.finishCount = taskFinishList.size();
                                    mWCMsgDatas.get(pos).content.task.totalCount = taskItemList.size();

                                    // The title also comes from the result, and it becomes null
                                    // when the extra is absent.
                                    mWCMsgDatas.get(pos).title = data.getStringExtra("task_title");

                                    adapterNotifyChange();
                                    break;

                                case 504:
                                    // The row's topics are replaced, and a null extra leaves the
                                    // row with none.
                                    List topicList = (List) data.getSerializableExtra("topicList");
                                    mWCMsgDatas.get(pos).content.topicList.clear();
                                    if (topicList != null) {
                                        mWCMsgDatas.get(pos).content.topicList.addAll(topicList);
                                    }
                                    adapterNotifyChange();
                                    break;

                                case 505:
                                    // The row is removed by position, found by msgId above or
                                    // taken from the "position" extra.
                                    mWCMsgDatas.remove(pos);
                                    adapterNotifyChange();
                                    break;

                                case 511:
                                    int wcId = data.getIntExtra("wcId", -1);
                                    // Walks backwards so that removing a match does not shift the
                                    // rows still to be checked. Every row with this wcId is
                                    // removed, and the id is -1 when the extra is missing.
                                    for (int ii = mWCMsgDatas.size() - 1; ii > -1; ii--) {
                                        if (mWCMsgDatas.get(ii).wcId == wcId) {
                                            mWCMsgDatas.remove(ii);
                                        }
                                    }

                                    // Called directly rather than through adapterNotifyChange.
                                    mAdapter.notifyDataSetChanged();
                                    break;
                            }
                        }
                        break;

                }
            } else {
                // Without a result Intent only code 26 applies, because its photo path comes from
                // the cached picture name and not from the Intent.
                switch (requestCode) {
                    case 26:
                        if (resultCode == Activity.RESULT_OK) {
                            String oriPicName = CacheUtil.getInstance().getPicName();
                            List<String> selectImgList = new ArrayList<>();
                            selectImgList.add(FilePathUtil.getInstance().getImagePath() + oriPicName);

                            if (wcCommentActionSheet != null) {
                                wcCommentActionSheet.addImageList(selectImgList, true);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the row actions from the adapter. obj[0] is the action code and obj[1] the row's
     * WCMsgBean; the later slots depend on the action. Actions that reach the server send their
     * request with this fragment as callback, plus the values the matching parse method reads
     * back.
     */
    private WCAdapterItemOperate wcAdapterItemOperate = new WCAdapterItemOperate() {
        @Override
        public void operate(final int position, final Object... obj) {
            // Calls with fewer than two values are ignored.
            if (obj != null && obj.length > 1) {
                WCMsgBean msgBean = null;
                if (obj[1] != null) {
                    msgBean = (WCMsgBean) obj[1];
                }

                final WCMsgBean msgBeanTemp = msgBean;
                // Any action code not handled below does nothing.
                switch ((int) obj[0]) {
                    // open the comment sheet
                    case 10:
                        // obj[2] is listPt. Example: a screen height of 1920, 360 dp as 1080 px
                        // and listPt 500 give a scrollHeight of 340, so the list scrolls by -340
                        // px over 330 ms.
                        final int listPt = (int) obj[2];
                        int scrollHeight = DisplayUtil.getHeightPixel(getActivity()) - DisplayUtil.dip2px(getActivity(), 360) - listPt;
                        mListView.getRefreshableView().smoothScrollBy(-scrollHeight, 330);
                        // The sheet is built 300 ms later, close to the end of the 330 ms scroll,
                        // from obj[3] to obj[6]. It gets wcAdapterItemOperate, so its own actions
                        // return here.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int h = (int) obj[3];
                                int listH = (int) obj[4];
                                int commentCount = (int) obj[5];
                                String atp = (String) obj[6];
                                wcCommentActionSheet = new WCCommentActionSheet(getContext(), msgBeanTemp, h, listH, commentCount, atp, wcAdapterItemOperate);
                                wcCommentActionSheet.show();
                            }
                        }, 300);
                        break;

                    // add praise
                    case 12:
                        DialogUtil.getInstance().showProgressDialog(getActivity());
                        // The trailing msgId and true are read as obj[0] and obj[1] in
                        // parseAddPraiseItem.
                        ICWCNetWork.getInstance().sendRequest(new AddPraiseRequest(msgBean.msgId), WCMsgByTopicFragment.this, msgBean.msgId, true);
                        break;

                    // cancel praise
                    case 13:
                        DialogUtil.getInstance().showProgressDialog(getActivity());
                        // Sends the isLikeId stored when the like was added, and false becomes the
                        // new isLike.
                        ICWCNetWork.getInstance().sendRequest(new CancelPraiseRequest(msgBean.content.isLikeId),
                                WCMsgByTopicFragment.this, msgBean.msgId, false);
                        break;

                    // add collect
                    case 14:
                        collect(msgBean);
                        break;

                    // cancel collect
                    case 15:
                        DialogUtil.getInstance().showProgressDialog(getActivity());
                        // The bean is read again from obj[1], and its stored isCollectId names the
                        // collect to cancel.
                        WCMsgBean _msgBean = (WCMsgBean) obj[1];
                        ICWCNetWork.getInstance().sendRequest(new CancelCollectRequest(_msgBean.content.isCollectId), WCMsgByTopicFragment.this, _msgBean.msgId, false);
                        break;

                    // delete comment
                    case 16:
                        // obj[2] is the msgId as a Long and obj[3] the int commentId. Nothing is
                        // sent until the delete is confirmed.
                        int commentId = (int) obj[3];
                        comfirToDelete(16, (Long) obj[2], commentId);
                        break;

                    // enroll in an activity
                    case 17:
                        // obj[2] carries the answer type, 1, 2 or 3, used by parseActiveResult.
                        sendActiveJoinRequest(msgBean.msgId, obj);
                        break;

                    // delete message
                    case 11:
                        comfirToDelete(11, msgBean.msgId, 0);
                        break;

                    // task item operate
                    case 20:
                        // obj[2] is the task item id and obj[3] the operate type, which
                        // operateTaskRequest turns into a status.
                        int operateItemId = (int) obj[2];
                        int operateType = (int) obj[3];
                        operateTaskRequest(msgBean.msgId, operateItemId, operateType);
                        break;

                    // vote
                    case 21:
                        // obj[2] is the vote text sent to the server, and obj[3] the selection
                        // list that parseVoteResult stores.
                        sendVoteRequest(position, msgBean.msgId, obj);
                        break;

                    // jump to another page
                    case 19:
                        int requestCode = (int) obj[3];
                        Intent jumpIntent = (Intent) obj[2];
                        // Picker codes 25 to 29 are started for a result so onActivityResult can
                        // feed the comment sheet. Any other code starts the screen normally and
                        // marks the Intent with WC_INTENT_ACTION and the code, the extra that
                        // MsgRefreshBroadcastReceiver reads for the intent action.
                        switch (requestCode) {
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                                WCMsgByTopicFragment.this.startActivityForResult(jumpIntent, requestCode);
                                break;

                            default:
                                jumpIntent.putExtra("WC_INTENT_ACTION", true);
                                jumpIntent.putExtra("WC_INTENT_REQUEST_CODE", requestCode);
                                WCMsgByTopicFragment.this.startActivity(jumpIntent);
                                break;
                        }
                        break;

                }
            }
        }
    };

    /**
     * Sends obj[2] as the vote. The callback values are the msgId of the row at position and
     * obj[3], so parseVoteResult gets the selection as obj[1].
     */
    private void sendVoteRequest(int position, long msgId, Object... obj) {
        // Without a network connection nothing is sent, and a check-network toast is shown; the
        // other senders below follow the same rule.
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            String voteContent = (String) obj[2];
            DialogUtil.getInstance().showProgressDialog(getActivity());
            ICWCNetWork.getInstance().sendRequest(new SetVoteRequest(msgId, voteContent),
                    WCMsgByTopicFragment.this, mWCMsgDatas.get(position).msgId, obj[3]);
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * obj[2] is both sent and passed back, so parseActiveResult files the user under the same
     * answer the server received.
     */
    private void sendActiveJoinRequest(long msgId, Object... obj) {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            DialogUtil.getInstance().showProgressDialog(getActivity());
            ICWCNetWork.getInstance().sendRequest(new ApplyActiveRequest(msgId, (int) obj[2]),
                    WCMsgByTopicFragment.this,
                    msgId, (int) obj[2]);
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns the operate type into the status to send: type 1 sends 0, and any other type sends 1.
     * For example, type 2 gives 1, which parseTaskResult counts as finished. msgId, itemId and
     * status are passed back as obj[0] to obj[2].
     */
    private void operateTaskRequest(long msgId, int itemId, int type) {
        int status = 1;
        if (type == 1) {
            status = 0;
        } else {
            status = 1;
        }

        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            DialogUtil.getInstance().showProgressDialog(getActivity());
            ICWCNetWork.getInstance().sendRequest(new FinishTaskRequest(msgId, itemId, status),
                    WCMsgByTopicFragment.this,
                    msgId, itemId, status);
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the share payload sent with CollectRequest. The title comes from a field chosen by
     * message type, is reduced to plain text, cut to 25 characters and trimmed. A blank result
     * becomes a bracketed label made from the creator's name.
     */
    private void collect(WCMsgBean msgBean) {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            JSONObject text = new JSONObject();
            String title = "";
            // Text, task and active messages use their title, while vote, share and web-share
            // messages use their own content. Any other type keeps an empty title.
            if (TextUtils.equals(msgBean.type, MsgType.Text.getValue())) {
                title = msgBean.title;
            }
            if (TextUtils.equals(msgBean.type, MsgType.Task.getValue())) {
                title = msgBean.title;
            }
            if (TextUtils.equals(msgBean.type, MsgType.Active.getValue())) {
                title = msgBean.title;
            }
            if (TextUtils.equals(msgBean.type, MsgType.Vote.getValue())) {
                title = msgBean.content.vote.title;
            }
            if (TextUtils.equals(msgBean.type, MsgType.Share.getValue())) {
                title = msgBean.content.share.content;
            }

            String originatorId = "" + msgBean.createBy;

            // A web share also takes its originatorId from the shared content instead of from the
            // creator.
            if (TextUtils.equals(msgBean.type, MsgType.ShareWeb.getValue())) {
                title = msgBean.content.shareWeb.content;
                originatorId = msgBean.content.shareWeb.originatorId;
            }

            try {
                title = BaseUtil.getFormatUserToName(HtmlUtil.getTextFromHtml(title));

                // A title longer than 25 characters becomes its first 25 plus "...". If that
                // leaves an open "[" after the last "]", as in "Hi [ok] team [smi...", the cut
                // moves back to just after that "]", giving "Hi [ok]...".
                if (title != null && title.length() > 25) {
                    title = title.substring(0, 25) + "...";
                    if (title.lastIndexOf("[") > title.lastIndexOf("]") && title.lastIndexOf("]") > 0) {
                        title = title.substring(0, title.lastIndexOf("]") + 1) + "...";
                    }
                }

                if (title != null) {
                    title = title.trim();
                }

                String createBy = "" + msgBean.createBy;
                String originatorName = msgBean.creator;
                if (TextUtils.isEmpty(title)) {
                    title = "[" + originatorName + getString(R.string.wc_label_send_message) + "]";
                }

                // The outer object wraps the share data as {"type":"wcShare","data":{...}}, and
                // its text form becomes the content of shareBean.
                text.put("type", "wcShare");

                JSONObject shareData = new JSONObject();
                shareData.put("msgId", msgBean.msgId);
                shareData.put("title", title);
                shareData.put("type", "share");
                shareData.put("originatorId", originatorId);
                shareData.put("content", title);

                text.put("data", shareData);

                String message = text.toString();

                JSONObject shareBean = new JSONObject();
                shareBean.put("type", "wcShare");
                shareBean.put("content", TextUtils.isEmpty(message) ? "[" + originatorName + getString(R.string.wc_label_send_message) + "]" : message);
                shareBean.put("originatorId", TextUtils.isEmpty(createBy) ? CacheUtil.getInstance().getUserId() : createBy);
                shareBean.put("originatorName", TextUtils.isEmpty(originatorName) ? " " : originatorName);
                shareBean.put("sourceUri", "mContext.getPackageName() + \".wc\"");
                shareBean.put("sourceName", getString(R.string.wc_title_wc));
                shareBean.put("title", TextUtils.isEmpty(title) ? "[" + originatorName + getString(R.string.wc_label_send_message) + "]" : title);

                DialogUtil.getInstance().showProgressDialog(getActivity());
                // The trailing msgId and true are read back by parseAddCollectItem as obj[0] and
                // the new isCollected.
                ICWCNetWork.getInstance().sendRequest(new CollectRequest(msgBean.msgId, msgBean.type, shareBean), WCMsgByTopicFragment.this, msgBean.msgId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a one-item action sheet, and the request goes out only when its delete item is tapped.
     * Type 11 deletes the message with msgId as the only callback value. Type 16 deletes the
     * comment and passes msgId and commentId, so parseDeleteComment can find both.
     */
    private void comfirToDelete(final int type, final long msgId, final int commentId) {
        ActionSheet actionSheet = new ActionSheet(getActivity());
        actionSheet.addMenuItem(R.string.base_menu_bottom_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.getInstance().showProgressDialog(getActivity());
                switch (type) {
                    // delete message
                    case 11:
                        ICWCNetWork.getInstance().sendRequest(new DeleteMsgRequest(msgId), WCMsgByTopicFragment.this, msgId);
                        break;

                    // delete comment
                    case 16:
                        ICWCNetWork.getInstance().sendRequest(new DeleteCommentRequest(commentId), WCMsgByTopicFragment.this, msgId, commentId);
                        break;
                }
            }
        });
        actionSheet.show();
    }

    /**
     * Handles two local actions. The intent action goes to onActivityResult with its
     * WC_INTENT_REQUEST_CODE extra, or 500 when that is absent. The update action applies only
     * when its msgId matches a row here. The row's position is then attached, and the Intent
     * either goes to onActivityResult by its "requestCode", or, when it carries a requestTag, its
     * stored response and obj array are replayed.
     */
    class MsgRefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(Constants.getWcIntentAction(getActivity()), action)) {
                int requestCode = intent.getIntExtra("WC_INTENT_REQUEST_CODE", 500);
                WCMsgByTopicFragment.this.onActivityResult(requestCode, Activity.RESULT_OK, intent);
            } else if (TextUtils.equals(Constants.getWcUpdateAction(getActivity()), action)) {
                long msgId = intent.getLongExtra("msgId", 0);
                int requestCode = intent.getIntExtra("requestCode", 500);
                int pos = -1;
                for (int ii = 0; ii < mWCMsgDatas.size(); ii++) {
                    if (mWCMsgDatas.get(ii).msgId == msgId) {
                        pos = ii;
                        break;
                    }
                }

                // Updates for messages not listed here are dropped.
                if (pos > -1) {
                    intent.putExtra("position", pos);

                    String requestTag = intent.getStringExtra("requestTag");
                    if (TextUtils.isEmpty(requestTag)) {
                        WCMsgByTopicFragment.this.onActivityResult(requestCode, Activity.RESULT_OK, intent);
                    } else {
                        String responseString = intent.getStringExtra("responseString");
                        Object[] objects = (Object[]) intent.getSerializableExtra("object");
                        if (objects != null && objects.length > 0) {
                            // obj[0] is set again from the msgId extra, so the parse method finds
                            // the row by it.
                            objects[0] = msgId;

                            int code = -1;
                            // This numbering is local to the receiver and does not follow the one
                            // in success. The list request is not replayed, and an unknown tag
                            // does nothing.
                            switch (requestTag) {
                                case "ApplyActiveRequest":
                                    code = 0;
                                    break;

                                case "DeleteMsgRequest":
                                    code = 1;
                                    break;

                                case "DeleteCommentRequest":
                                    code = 2;
                                    break;

                                case "AddPraiseRequest":
                                    code = 3;
                                    break;

                                case "CancelPraiseRequest":
                                    code = 4;
                                    break;

                                case "FinishTaskRequest":
                                    code = 5;
                                    break;

                                case "SetVoteRequest":
                                    code = 6;
                                    break;

                                case "CollectRequest":
                                    code = 7;
                                    break;

                                case "CancelCollectRequest":
                                    code = 8;
                                    break;
                            }

                            switch (code) {
                                case 0:
                                    parseActiveResult(responseString, objects);
                                    break;

                                case 1:
                                    parseDeleteMsg(responseString, objects);
                                    break;

                                case 2:
                                    parseDeleteComment(responseString, objects);
                                    break;

                                case 3:
                                    parseAddPraiseItem(responseString, objects);
                                    break;

                                case 4:
                                    parseCancelPraiseItem(responseString, objects);
                                    break;

                                case 5:
                                    parseTaskResult(responseString, objects);
                                    break;

                                case 6:
                                    parseVoteResult(responseString, objects);
                                    break;

                                case 7:
                                    parseAddCollectItem(responseString, objects);
                                    break;

                                case 8:
                                    parseCancelCollectItem(responseString, objects);
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }
}
