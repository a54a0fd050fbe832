/*
 * Shows a pull-to-refresh list of messages fetched page by page, and lets each row be liked,
 * collected, commented on, voted on, joined, ticked off as a task or deleted. Row actions arrive
 * through the WCAdapterItemOperate callback, which starts requests through ICWCNetWork with this
 * fragment as the NetWorkCallback; the extra values passed with a request, message id first, come
 * back as the callback's objects. List responses are parsed directly, while every other result is
 * re-sent as a local broadcast that MsgRefreshBroadcastReceiver routes to a parse method, which
 * finds the row by msgId in mWCMsgDatas, edits it in place and redraws. Results from started
 * screens reach the list through onActivityResult, called either by the system or by the receiver.
 */
package com.velnevik.icolleague2.wc.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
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
import com.velnevik.icolleague2.wcservice.request.GetWCMsgArticleRequest;
import com.velnevik.icolleague2.wcservice.request.SetVoteRequest;
import com.velnevik.icolleague2.wcservice.response.MsgListResponse;
import com.velnevik.icolleague2.wcservice.util.MsgType;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WCHotMsgFragment extends WCBaseFragment implements NetWorkCallback {

    /**
     * The pull-to-refresh wrapper; getRefreshableView() gives the inner ListView used for
     * scrolling, selector, divider and getScrollableView.
     */
    private PullToRefreshListView mListView;
    private WCMsgAdapter mAdapter;

    /**
     * initData assigns a fresh list and hands it to the adapter; after that every change clears,
     * adds to or removes from this list in place and then calls adapterNotifyChange or
     * notifyDataSetChanged.
     */
    private List<WCMsgBean> mWCMsgDatas = new ArrayList<>();
    /**
     * Next page to request, not the page on screen: parseMsgList stores the page it received and
     * then adds one, so after page 1 loads this holds 2. Deletions recompute it from the row
     * count.
     */
    private int mPage = 1;
    /**
     * Rows asked for per request, and the divisor used when mPage is recomputed after rows are
     * removed.
     */
    private int mPageSize = 10;

    /**
     * Given to the adapter at creation and again on every successful list load; starts at -1 and
     * is set back to -1 in the 506 result branch.
     */
    private int mWCId = -1;

    /**
     * The last comment sheet opened from a row; result codes 25 to 29 hand picked images, videos
     * and people to it, and do nothing while it is null.
     */
    private WCCommentActionSheet wcCommentActionSheet;
    /**
     * Created and registered in onCreate, unregistered and cleared in onDestroy.
     */
    private MsgRefreshBroadcastReceiver mMsgRefreshBroadcastReceiver;

    /**
     * Turns local broadcasts into changes on the fragment's list. Being a static nested class it
     * holds no hidden outer reference, and it reaches the fragment only through a WeakReference,
     * so a registered receiver does not keep the fragment reachable by itself.
     */
    public static class MsgRefreshBroadcastReceiver extends BroadcastReceiver {

        private final WeakReference<WCHotMsgFragment> wcMainFragment;

        public MsgRefreshBroadcastReceiver(WCHotMsgFragment wcMainFragment) {
            this.wcMainFragment = new WeakReference<>(wcMainFragment);
        }

        /**
         * Three actions are handled: the intent action is forwarded to onActivityResult with the
         * code from WC_INTENT_REQUEST_CODE; the two update actions find the row by msgId and
         * either forward the intent (no requestTag) or replay a network result through the parse
         * method chosen by requestTag. Each step calls wcMainFragment.get(); if that returns null
         * the exception is caught below and the broadcast is dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                String action = intent.getAction();
                // The intent action carries the same two extras that case 19 of the row callback
                // puts on screens it starts without startActivityForResult.
                if (TextUtils.equals(Constants.getWcIntentAction(wcMainFragment.get().getActivity()), action)) {
                    // 500 is used when the extra is missing; onActivityResult then takes its
                    // default branch, which acts only when the intent has refresh set to true.
                    int requestCode = intent.getIntExtra("WC_INTENT_REQUEST_CODE", 500);
                    wcMainFragment.get().onActivityResult(requestCode, Activity.RESULT_OK, intent);
                } else if (TextUtils.equals(Constants.getWcUpdateAction(wcMainFragment.get().getActivity()), action) || TextUtils.equals(Constants.getWcUpdateAction2(wcMainFragment.get().getActivity()), action)) {
                    // 0L and 500 are the fallbacks; a msgId of 0 only matches a row whose msgId is
                    // 0.
                    long msgId = intent.getLongExtra("msgId", 0L);
                    int requestCode = intent.getIntExtra("requestCode", 500);

                    // Linear search where the first matching row wins; if none matches, the
                    // broadcast is ignored, so results for messages not in this list change
                    // nothing here.
                    int operateIndex = -1;
                    for (int a = 0; a < wcMainFragment.get().mWCMsgDatas.size(); a++) {
                        if (wcMainFragment.get().mWCMsgDatas.get(a).msgId == msgId) {
                            operateIndex = a;
                            break;
                        }
                    }

                    String requestTag, responseString;
                    Object[] objects;
                    if (operateIndex > -1) {
                        // Stores the id as a long extra so onActivityResult's getLongExtra reads
                        // the same id this search used.
                        intent.putExtra("msgId", msgId);
                        requestTag = intent.getStringExtra("requestTag");
                        // Without requestTag the intent came from another screen rather than from
                        // success(), and is handled like an activity result.
                        if (TextUtils.isEmpty(requestTag)) {
                            wcMainFragment.get().onActivityResult(requestCode, Activity.RESULT_OK, intent);
                        } else {
                            responseString = intent.getStringExtra("responseString");
                            // The object extra is the callback objects array that success() stored
                            // as a Serializable, so its layout is the one chosen when the request
                            // was sent: msgId first, then request-specific values.
                            objects = (Object[]) intent.getSerializableExtra("object");
                            if (objects != null && objects.length > 0) {
                                // Writes the id that was actually found into slot 0, so the parse
                                // method searches for that same row.
                                objects[0] = msgId;
                                // The tag is first mapped to a number and then dispatched; an
                                // unknown tag leaves -1, which the default case ignores. These tag
                                // strings are the same ones success() matches, so a new request
                                // type needs a case in both switches here and in success().
                                int type = -1;
                                switch (requestTag) {
                                    case "AddPraiseRequest":
                                        type = 0;
                                        break;
                                    case "CancelPraiseRequest":
                                        type = 1;
                                        break;
                                    case "DeleteCommentRequest":
                                        type = 2;
                                        break;
                                    case "SetVoteRequest":
                                        type = 3;
                                        break;
                                    case "DeleteMsgRequest":
                                        type = 4;
                                        break;
                                    case "ApplyActiveRequest":
                                        type = 5;
                                        break;
                                    case "FinishTaskRequest":
                                        type = 6;
                                        break;
                                    case "CollectRequest":
                                        type = 7;
                                        break;
                                    case "CancelCollectRequest":
                                        type = 8;
                                        break;
                                }
                                switch (type) {
                                    case 0:
                                        wcMainFragment.get().parseAddPraiseItem(responseString, objects);
                                        break;
                                    case 1:
                                        wcMainFragment.get().parseCancelPraiseItem(responseString, objects);
                                        break;
                                    case 2:
                                        wcMainFragment.get().parseDeleteComment(responseString, objects);
                                        break;
                                    case 3:
                                        wcMainFragment.get().parseVoteResult(responseString, objects);
                                        break;
                                    case 4:
                                        wcMainFragment.get().parseDeleteMsg(responseString, objects);
                                        break;
                                    case 5:
                                        wcMainFragment.get().parseActiveResult(responseString, objects);
                                        break;
                                    case 6:
                                        wcMainFragment.get().parseTaskResult(responseString, objects);
                                        break;
                                    case 7:
                                        wcMainFragment.get().parseAddCollectItem(responseString, objects);
                                        break;
                                    case 8:
                                        wcMainFragment.get().parseCancelCollectItem(responseString, objects);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives row actions from WCMsgAdapter and WCCommentActionSheet. objects[0] is an Integer
     * action code and objects[1] the row's WCMsgBean (may be null); later slots depend on the
     * code. Calls with fewer than two objects are ignored, and a cast or index failure is caught
     * and printed, so a malformed payload does nothing.
     */
    private WCAdapterItemOperate wcAdapterItemOperate = new WCAdapterItemOperate() {
        @Override
        public void operate(int requestCode, Object... objects) {
            try {
                if (objects == null || objects.length <= 1) {
                    return;
                }
                WCMsgBean mWCMsgBean = null;
                if (objects[1] != null) {
                    mWCMsgBean = (WCMsgBean) objects[1];
                }
                switch ((Integer) objects[0]) {
                    case 10:
                        // Case 10 scrolls the tapped row above the comment sheet: screen height
                        // minus the value DisplayUtil.dip2px returns for 360, minus the row offset
                        // from objects[2]. With a 1920 screen height, 1080 from dip2px and an
                        // offset of 500, srcollHeight is 340 and the list scrolls by -340 pixels
                        // over 330 ms.
                        int offset = (int) objects[2];
                        int srcollHeight = DisplayUtil.getHeightPixel(getActivity()) - DisplayUtil.dip2px(getActivity(), 360) - offset;

                        mListView.getRefreshableView().smoothScrollBy(-srcollHeight, 330);

                        final WCMsgBean commentMsgBean = mWCMsgBean;
                        // The sheet is built 300 ms later, near the end of the scroll; objects[3]
                        // to [6] are scene, comment type, comment id and position, and the sheet
                        // gets this same callback so its own actions come back here.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int scene = (int) objects[3];
                                int commentType = (int) objects[4];
                                int commentId = (int) objects[5];
                                String position = (String) objects[6];
                                wcCommentActionSheet = new WCCommentActionSheet(getContext(), commentMsgBean, scene, commentType, commentId, position, wcAdapterItemOperate);
                                wcCommentActionSheet.show();
                            }
                        }, 300);

                        break;
                    case 19:
                        // Case 19 overwrites requestCode with the code in objects[3]; the Intent
                        // to start is objects[2].
                        requestCode = (int) objects[3];
                        switch (requestCode) {
                            // These codes are started for a result so onActivityResult can pass
                            // what was picked to the open comment sheet.
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                                startActivityForResult((Intent) objects[2], requestCode);
                                break;
                            default:
                                // Other screens start without a result; the two extras mark the
                                // intent and carry its code, the same extras the receiver reads
                                // for the intent action.
                                Intent newIntent = (Intent) objects[2];
                                newIntent.putExtra("WC_INTENT_ACTION", true);
                                newIntent.putExtra("WC_INTENT_REQUEST_CODE", requestCode);
                                startActivity(newIntent);
                                break;
                        }
                        break;
                    case 11:
                        // Cases 11 and 16 only open a confirmation sheet; the request goes out
                        // when delete is tapped there.
                        comfirToDelete(11, mWCMsgBean.msgId, 0);
                        break;
                    case 12:

                        // Like: the extras (msgId, true) return as objects[0] and objects[1] in
                        // parseAddPraiseItem, the second becoming the row's isLike value.
                        DialogUtil.getInstance().showProgressDialog(getActivity());
                        ICWCNetWork.getInstance().sendRequest(new AddPraiseRequest(mWCMsgBean.msgId), WCHotMsgFragment.this, mWCMsgBean.msgId, true);
                        break;
                    case 13:

                        DialogUtil.getInstance().showProgressDialog(getActivity());
                        // Unlike sends the stored like id isLikeId rather than the message id;
                        // (msgId, false) returns for parseCancelPraiseItem.
                        ICWCNetWork.getInstance().sendRequest(new CancelPraiseRequest(mWCMsgBean.content.isLikeId), WCHotMsgFragment.this, mWCMsgBean.msgId, false);
                        break;
                    case 14:

                        collect(mWCMsgBean);
                        break;
                    case 15:

                        DialogUtil.getInstance().showProgressDialog(getActivity());
                        WCMsgBean wcMsgBean = (WCMsgBean) objects[1];
                        // Un-collect sends the stored isCollectId, with (msgId, false) as extras
                        // for parseCancelCollectItem.
                        ICWCNetWork.getInstance().sendRequest(new CancelCollectRequest(wcMsgBean.content.isCollectId), WCHotMsgFragment.this, wcMsgBean.msgId, false);
                        break;
                    case 16:

                        // objects[2] is the message id (a long) and objects[3] the id of the
                        // comment to delete.
                        comfirToDelete(16, (long) objects[2], (int) objects[3]);
                        break;
                    case 17:

                        // objects[2] holds the chosen reply code, read again inside
                        // sendActiveJoinRequest.
                        WCHotMsgFragment.this.sendActiveJoinRequest(mWCMsgBean.msgId, objects);
                        break;
                    case 20:

                        // objects[2] is the task item id and objects[3] its current status, which
                        // operateTaskRequest flips before sending.
                        operateTaskRequest(mWCMsgBean.msgId, (int) objects[2], (int) objects[3]);
                        break;
                    case 21:

                        // requestCode is this method's first argument, not a slot of objects;
                        // sendVoteRequest uses it as a list position.
                        sendVoteRequest(requestCode, mWCMsgBean.msgId, objects);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the activity reply only when connected; offline it shows a toast and sends nothing.
     * The extras (msgId, reply code) reach parseActiveResult, which expects the code to be 1, 2 or
     * 3.
     */
    private void sendActiveJoinRequest(long msgId, Object... objects) {

        if (NetWorkUtil.isNetworkConnected(getActivity())) {

            DialogUtil.getInstance().showProgressDialog(getActivity());
            ICWCNetWork.getInstance().sendRequest(new ApplyActiveRequest(msgId, (Integer) objects[2]),
                    WCHotMsgFragment.this, msgId, (Integer) objects[2]);
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles a task item: status 1 becomes 0 and any other value becomes 1, so 0 and 2 both
     * become 1. The new status is sent and also passed as the third extra, so parseTaskResult
     * writes the status the server was asked to set.
     */
    private void operateTaskRequest(long msgId, int itemId, int finishStatus) {
        if (finishStatus == 1) {
            finishStatus = 0;
        } else {
            finishStatus = 1;
        }
        if (NetWorkUtil.isNetworkConnected(getActivity())) {

            DialogUtil.getInstance().showProgressDialog(getActivity());
            ICWCNetWork.getInstance().sendRequest(new FinishTaskRequest(msgId, itemId, finishStatus),
                    WCHotMsgFragment.this, msgId, itemId, finishStatus);
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * objects[2] is the vote item string sent to the server; objects[3] is passed as the second
     * extra and becomes the vote list parseVoteResult copies into the row. The first extra is the
     * msgId of the row at position requestCode, so an out-of-range position throws and the
     * exception ends in operate's catch with nothing sent.
     */
    private void sendVoteRequest(int requestCode, long msgId, Object... objects) {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            String voteItems = (String) objects[2];

            DialogUtil.getInstance().showProgressDialog(getActivity());
            ICWCNetWork.getInstance().sendRequest(new SetVoteRequest(msgId, voteItems), WCHotMsgFragment.this, mWCMsgDatas.get(requestCode).msgId, objects[3]);
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the collect payload from the message text and sends CollectRequest; offline it only
     * toasts. The type checks run in sequence, so a type matching none of them leaves the text
     * empty and the fallback label is used.
     */
    private void collect(WCMsgBean wcMsgBean) {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {

            String collectContent = "";
            JSONObject shareObject = new JSONObject();
            if (TextUtils.equals(wcMsgBean.type, MsgType.Text.getValue())) {

                collectContent = wcMsgBean.title;
            }
            if (TextUtils.equals(wcMsgBean.type, MsgType.Task.getValue())) {

                collectContent = wcMsgBean.title;
            }
            if (TextUtils.equals(wcMsgBean.type, MsgType.Active.getValue())) {

                collectContent = wcMsgBean.title;
            }
            if (TextUtils.equals(wcMsgBean.type, MsgType.Vote.getValue())) {

                collectContent = wcMsgBean.content.vote.title;
            }
            if (TextUtils.equals(wcMsgBean.type, MsgType.Share.getValue())) {

                collectContent = wcMsgBean.content.share.content;
            }
            // Defaults to the creator id; only ShareWeb messages replace it with the shared page's
            // originatorId.
            String originatorId = "" + wcMsgBean.createBy;
            if (TextUtils.equals(wcMsgBean.type, MsgType.ShareWeb.getValue())) {

                collectContent = wcMsgBean.content.shareWeb.content;
                originatorId = wcMsgBean.content.shareWeb.originatorId;
            }
            try {
                // HTML is stripped with HtmlUtil and user markup turned into names with BaseUtil
                // before the length is measured.
                collectContent = BaseUtil.getFormatUserToName(HtmlUtil.getTextFromHtml(collectContent));
                // Texts over 25 characters are cut to the first 25 plus "...". If that leaves a
                // '[' after the last ']' (and ']' sits past index 0), the text is cut again just
                // after that ']' so a bracketed token is not split: the cut "hello world [ok]
                // again [s..." has '[' at 23 and ']' at 15, giving "hello world [ok]...".
                if (collectContent != null && collectContent.length() > 25) {
                    collectContent = collectContent.substring(0, 25) + "...";
                    if ((collectContent.lastIndexOf("[") > collectContent.lastIndexOf("]")) && collectContent.lastIndexOf("]") > 0) {
                        collectContent = collectContent.substring(0, collectContent.lastIndexOf("]") + 1) + "...";
                    }
                }
                String userId = "" + wcMsgBean.createBy;
                String userName = wcMsgBean.creator;
                if (collectContent != null) {
                    collectContent = collectContent.trim();
                }
                // A text that is empty after trimming becomes a bracketed label made of the
                // creator name and a string resource.
                if (TextUtils.isEmpty(collectContent)) {

                    collectContent = "[" + userName + getString(R.string.wc_label_send_message) + "]";
                }
                // The share object nests msgId, title, type, originatorId and content under
                // "data"; its JSON text becomes the collect object's content.
                shareObject.put("type", "wcShare");
                JSONObject shareParamsObject = new JSONObject();
                shareParamsObject.put("msgId", wcMsgBean.msgId);
                shareParamsObject.put("title", collectContent);
                shareParamsObject.put("type", "share");
                shareParamsObject.put("originatorId", originatorId);
                shareParamsObject.put("content", collectContent);

                shareObject.put("data", shareParamsObject);

                String data = shareObject.toString();

                JSONObject collectObject = new JSONObject();
                collectObject.put("type", "wcShare");
                if (TextUtils.isEmpty(data)) {
                    data = "[" + userName + getString(R.string.wc_label_send_message) + "]";
                }
                collectObject.put("content", data);
                // Falls back to the cached user id when the creator id text is empty, and to a
                // single space when the creator name is empty.
                collectObject.put("originatorId", TextUtils.isEmpty(userId) ? CacheUtil.getInstance().getUserId() : userId);
                collectObject.put("originatorName", TextUtils.isEmpty(userName) ? " " : userName);
                // sourceUri is the app's package name with ".wc" appended.
                collectObject.put("sourceUri", getActivity().getPackageName() + ".wc");
                collectObject.put("sourceName", getString(R.string.wc_title_wc));
                collectObject.put("title", TextUtils.isEmpty(collectContent) ? ("[" + userName + getString(R.string.wc_label_send_message) + "]") : collectContent);

                DialogUtil.getInstance().showProgressDialog(getActivity());
                // Extras (msgId, true) return for parseAddCollectItem as the row id and the new
                // isCollected value.
                ICWCNetWork.getInstance().sendRequest(new CollectRequest(wcMsgBean.msgId, wcMsgBean.type, collectObject), WCHotMsgFragment.this, wcMsgBean.msgId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a one-item action sheet and sends nothing unless its delete item is tapped. Type 11
     * deletes the message with msgId as the only extra; type 16 deletes comment commentId with
     * extras (msgId, commentId), which parseDeleteComment reads as objects[0] and objects[1].
     */
    private void comfirToDelete(final int type, final long msgId, final int commentId) {

        ActionSheet actionSheet = new ActionSheet(getActivity());
        actionSheet.addMenuItem(R.string.base_menu_bottom_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogUtil.getInstance().showProgressDialog(getActivity());
                switch (type) {
                    case 11:
                        DeleteMsgRequest deleteMsgRequest = new DeleteMsgRequest(msgId);
                        ICWCNetWork.getInstance().sendRequest(deleteMsgRequest, WCHotMsgFragment.this, msgId);
                        break;
                    case 16:
                        DeleteCommentRequest deleteCommentRequest = new DeleteCommentRequest(commentId);
                        ICWCNetWork.getInstance().sendRequest(deleteCommentRequest, WCHotMsgFragment.this, msgId, commentId);
                        break;
                }

            }
        });
        actionSheet.show();
    }

    /**
     * Registers the receiver on LocalBroadcastManager for the three app actions plus
     * CONNECTIVITY_ACTION, which matches no branch in onReceive. isShow comes from WCBaseFragment
     * and gates the reload in the 501 result branch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMsgRefreshBroadcastReceiver = new MsgRefreshBroadcastReceiver(WCHotMsgFragment.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getWcUpdateAction(getActivity()));
        intentFilter.addAction(Constants.getWcUpdateAction2(getActivity()));
        intentFilter.addAction(Constants.getWcIntentAction(getActivity()));
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMsgRefreshBroadcastReceiver, intentFilter);

        isShow = false;
    }

    /**
     * The order matters: initView finds mListView, which initListViewLabel and initData both use,
     * and initData also attaches the adapter and starts the first load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wc_hot_msg, null);
        initView(view);
        initListViewLabel();
        initData();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View view) {

        mListView = (PullToRefreshListView) view.findViewById(R.id.listView);
        mListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        // Universal Image Loader's PauseOnScrollListener pauses image loading while the list
        // scrolls and while it flings.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * Builds the adapter over a fresh list and wires the pulls: pull-down reloads from page 1,
     * pull-up fetches mPage, both without a progress dialog.
     */
    private void initData() {

        mWCMsgDatas = new ArrayList<>();

        mAdapter = new WCMsgAdapter(getActivity(), mWCId, mWCMsgDatas);
        mAdapter.setWCAdapterItemOperate(wcAdapterItemOperate);

        mListView.setAdapter(mAdapter);
        mListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.getRefreshableView().setDividerHeight(0);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                refreshDataList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                getDataList(false);
            }
        });

        // Mode BOTH enables both pull directions. setRefreshing puts the list into its refreshing
        // state, which in this library invokes the pull-down callback, so the first page is loaded
        // by refreshDataList(false).
        mPage = 1;
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setForeRefresh(true);
        mListView.onRefreshComplete();
        mListView.setRefreshing();
    }

    /**
     * Cancels any list request still pending on the list URL through ICHttpClient before
     * restarting at page 1, to keep an older page from being appended after the reset.
     */
    private void refreshDataList(boolean isShowProgress) {
        ICHttpClient.getInstance().cancelRequestByUrl(WCConfigUtil.getInst().getWCMsgListUrl());

        mPage = 1;
        getDataList(isShowProgress);
    }

    /**
     * Sends GetWCMsgArticleRequest for mPage; the page is also passed as the extra and returns as
     * objects[0], which parseMsgList stores before incrementing.
     */
    private void getDataList(boolean isShowProgress) {

        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            if (isShowProgress) {
                DialogUtil.getInstance().showProgressDialog(getActivity());
            }
            GetWCMsgArticleRequest request = new GetWCMsgArticleRequest(mPage, mPageSize);
            ICWCNetWork.getInstance().sendRequest(request, WCHotMsgFragment.this, mPage);
        } else {
            // Posted rather than called directly so the indicator is ended after the current call,
            // often the pull callback itself, has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * All work is moved to the UI thread with runOnUiThread. With no activity, the fragment being
     * detached, only the progress dialog is dismissed.
     */
    @Override
    public void success(final String responseString, final Response response, final Object... objects) {

        if (getActivity() == null) {
            DialogUtil.getInstance().cancelProgressDialog();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Each success ends the pull indicator and dismisses the dialog first, even when
                // the body is empty or fails to parse.
                mListView.onRefreshComplete();
                DialogUtil.getInstance().cancelProgressDialog();
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        if (response == null || response.request() == null) {
                            return;
                        }
                        Request request = response.request();
                        // The OkHttp request tag, as a string, is compared with request class
                        // names such as GetWCMsgArticleRequest; the receiver maps the same strings
                        // back to parse methods.
                        String requestTag = request.tag().toString();
                        switch (request.tag().toString()) {
                            case "GetWCMsgArticleRequest":
                                // objects[0] is the page number that getDataList passed.
                                parseMsgList(responseString, (int) objects[0]);
                                break;
                            case "AddPraiseRequest":
                            case "CancelPraiseRequest":
                            case "DeleteCommentRequest":
                            case "SetVoteRequest":
                            case "DeleteMsgRequest":
                            case "ApplyActiveRequest":
                            case "FinishTaskRequest":
                            case "CollectRequest":
                            case "CancelCollectRequest":
                                // The whole objects array travels as a Serializable extra and
                                // reaches the receiver on update action 2; objects[0] must be the
                                // msgId as a long, or the cast below throws and nothing is
                                // broadcast.
                                if (objects != null && objects.length > 0) {

                                    try {

                                        // Broadcast the result so the receiver applies it to the list
                                        Intent intent = new Intent();
                                        intent.putExtra("msgId", (long) objects[0]);
                                        intent.putExtra("refresh", true);
                                        intent.putExtra("responseString", responseString);
                                        intent.putExtra("object", (Serializable) objects);
                                        intent.putExtra("requestTag", requestTag);

                                        intent.setAction(Constants.getWcUpdateAction2(getActivity()));
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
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
     * No message is shown on failure; the indicator and dialog are cleared on the UI thread, and
     * mPage keeps its value, so the next pull-up asks for the same page again.
     */
    @Override
    public void fail(int code, String msg, Object... objects) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mListView.onRefreshComplete();
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }

    /**
     * 解析消息列表
     *
     * @param json json
     */
    private void parseMsgList(String json, int page) {
        try {
            if (TextUtils.isEmpty(json)) {
                return;
            }
            // Stores the page that was requested, so a page-1 response clears the list even if
            // mPage has changed meanwhile.
            this.mPage = page;
            MsgListResponse response = new MsgListResponse(json);

            // On 1000 with data, page 1 replaces the rows and later pages append, then mPage
            // advances, so a page-3 response leaves mPage at 4. With null data nothing changes,
            // not even mPage.
            if (TextUtils.equals(response.code, "1000")) {

                if (response.data != null) {
                    if (mPage == 1) {

                        mWCMsgDatas.clear();
                    }
                    mWCMsgDatas.addAll(response.data);
                    if (mAdapter != null) {
                        mAdapter.setWcId(mWCId);
                    }
                    mPage++;
                    adapterNotifyChange();
                }
            } else if (TextUtils.equals(response.code, "6030")) {
                String message = TextUtils.isEmpty(response.message) ? getString(R.string.base_toast_request_fail) : response.message;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                mWCMsgDatas.clear();
                adapterNotifyChange();
                mPage = 1;
            } else {

                String message = TextUtils.isEmpty(response.message) ? getString(R.string.base_toast_request_fail) : response.message;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized and always posted to the UI thread, so the parse methods can call it after
     * changing the list; the adapter is told of the change and the refresh indicator ended.
     */
    private synchronized void adapterNotifyChange() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {

                    mAdapter.notifyDataSetChanged();
                }
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Result for DeleteMsgRequest replayed by the receiver: on 1000 removes the row named by
     * objects[0], redraws and recomputes mPage from the remaining rows; otherwise toasts the
     * server message or a default delete-failed string.
     */
    private void parseDeleteMsg(String responseString, Object... objects) {
        try {
            Gson gson = new Gson();
            BaseResponse response = gson.fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {

                if (objects != null) {
                    long msgId = (long) objects[0];

                    int operateIndex = -1;
                    for (int a = 0; a < mWCMsgDatas.size(); a++) {
                        if (mWCMsgDatas.get(a).msgId == msgId) {
                            operateIndex = a;
                            break;
                        }
                    }
                    if (operateIndex == -1) {
                        return;
                    }

                    if (operateIndex >= mWCMsgDatas.size()) {
                        return;
                    }

                    mWCMsgDatas.remove(operateIndex);

                    adapterNotifyChange();

                    // With pages of 10: 20 rows left gives 20 / 10 + 1 = 3; 15 rows gives 15 / 10
                    // + 2 = 3; 5 rows gives 0 + 2 = 2; no rows resets to 1.
                    if (mWCMsgDatas.size() > 0) {
                        if (mWCMsgDatas.size() % mPageSize == 0) {
                            mPage = mWCMsgDatas.size() / mPageSize + 1;
                        } else {
                            mPage = mWCMsgDatas.size() / mPageSize + 2;
                        }
                    } else {
                        mPage = 1;
                    }
                }
            } else {

                String message = TextUtils.isEmpty(response.message) ? getString(R.string.base_toast_delete_fail) : response.message;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the raw JSON rather than BaseResponse because it also needs the new like's "id". On
     * 1000 it appends a like entry for the current user, sets isLike from objects[1] and keeps the
     * id as isLikeId, which a later unlike sends.
     */
    private void parseAddPraiseItem(String responseString, Object... objects) {

        try {
            JSONObject jo = new JSONObject(responseString);
            if (TextUtils.equals(jo.getString("code"), "1000")) {

                if (objects != null) {

                    boolean isLike = (boolean) objects[1];
                    long msgId = (long) objects[0];
                    int operateIndex = -1;
                    for (int a = 0; a < mWCMsgDatas.size(); a++) {

                        if (mWCMsgDatas.get(a).msgId == msgId) {
                            operateIndex = a;
                            break;
                        }
                    }
                    if (operateIndex == -1) {
                        return;
                    }

                    if (operateIndex >= mWCMsgDatas.size()) {
                        return;
                    }

                    // The like entry is a WCMsgPriaseBean whose commentId field holds the like id.
                    WCMsgPriaseBean wcMsgCommentItem = new WCMsgPriaseBean();
                    wcMsgCommentItem.commentId = jo.getInt("id");
                    wcMsgCommentItem.createBy = WCCacheUtil.getInstance().getWcUserId();
                    wcMsgCommentItem.creator = CacheUtil.getInstance().getChineseName();
                    mWCMsgDatas.get(operateIndex).content.likeList.add(wcMsgCommentItem);
                    mWCMsgDatas.get(operateIndex).content.isLike = isLike;
                    mWCMsgDatas.get(operateIndex).content.isLikeId = wcMsgCommentItem.commentId;

                    adapterNotifyChange();
                }
            } else {

                Toast.makeText(getActivity(), jo.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first like whose createBy equals the current user's id and sets isLike from
     * objects[1], false as sent; if no entry matches, only the flag changes. On failure the server
     * message is toasted as it is.
     */
    private void parseCancelPraiseItem(String responseString, Object... objects) {

        try {
            Gson gson = new Gson();
            BaseResponse response = gson.fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {

                if (objects != null) {

                    boolean isLike = (boolean) objects[1];
                    long msgId = (long) objects[0];
                    int operateIndex = -1;
                    for (int a = 0; a < mWCMsgDatas.size(); a++) {
                        if (mWCMsgDatas.get(a).msgId == msgId) {
                            operateIndex = a;
                            break;
                        }
                    }
                    if (operateIndex == -1) {
                        return;
                    }

                    if (operateIndex >= mWCMsgDatas.size()) {
                        return;
                    }
                    for (int a = 0; a < mWCMsgDatas.get(operateIndex).content.likeList.size(); a++) {

                        if (mWCMsgDatas.get(operateIndex).content.likeList.get(a).createBy == WCCacheUtil.getInstance().getWcUserId()) {
                            mWCMsgDatas.get(operateIndex).content.likeList.remove(a);
                            break;
                        }
                    }
                    mWCMsgDatas.get(operateIndex).content.isLike = isLike;

                    adapterNotifyChange();
                }
            } else {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the comment whose id equals objects[1] from the row named by objects[0]; a failure
     * code shows no toast, and the dialog was already closed in success.
     */
    private void parseDeleteComment(String responseString, Object... objects) {

        try {
            Gson gson = new Gson();
            BaseResponse response = gson.fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {

                if (objects == null) {
                    return;
                }
                long msgId = (long) objects[0];

                int operateIndex = -1;
                for (int a = 0; a < mWCMsgDatas.size(); a++) {
                    if (mWCMsgDatas.get(a).msgId == msgId) {
                        operateIndex = a;
                        break;
                    }
                }
                if (operateIndex == -1) {
                    return;
                }

                if (operateIndex >= mWCMsgDatas.size()) {
                    return;
                }

                int commentId = (int) objects[1];
                for (int a = 0; a < mWCMsgDatas.get(operateIndex).content.commentList.size(); a++) {

                    if (mWCMsgDatas.get(operateIndex).content.commentList.get(a).commentId == commentId) {
                        mWCMsgDatas.get(operateIndex).content.commentList.remove(a);
                        break;
                    }
                }
                adapterNotifyChange();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as parseAddPraiseItem for collections: adds a collect entry, sets isCollected
     * from objects[1] and keeps the returned id as isCollectId for a later cancel. The server
     * message is toasted on success, after the list update, as well as on failure.
     */
    private void parseAddCollectItem(String responseString, Object... objects) {

        try {
            JSONObject jo = new JSONObject(responseString);
            if (TextUtils.equals(jo.getString("code"), "1000")) {

                if (objects != null) {

                    boolean isCollect = (boolean) objects[1];
                    long msgId = (long) objects[0];
                    int operateIndex = -1;
                    for (int a = 0; a < mWCMsgDatas.size(); a++) {

                        if (mWCMsgDatas.get(a).msgId == msgId) {
                            operateIndex = a;
                            break;
                        }
                    }
                    if (operateIndex == -1) {
                        return;
                    }

                    if (operateIndex >= mWCMsgDatas.size()) {
                        return;
                    }

                    WCMsgPriaseBean wcMsgCommentItem = new WCMsgPriaseBean();
                    wcMsgCommentItem.commentId = jo.getInt("id");
                    wcMsgCommentItem.createBy = WCCacheUtil.getInstance().getWcUserId();
                    wcMsgCommentItem.creator = CacheUtil.getInstance().getChineseName();
                    mWCMsgDatas.get(operateIndex).content.collectList.add(wcMsgCommentItem);
                    mWCMsgDatas.get(operateIndex).content.isCollected = isCollect;
                    mWCMsgDatas.get(operateIndex).content.isCollectId = wcMsgCommentItem.commentId;

                    adapterNotifyChange();
                }
                Toast.makeText(getActivity(), jo.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), jo.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as parseCancelPraiseItem, applied to collectList and isCollected.
     */
    private void parseCancelCollectItem(String responseString, Object... objects) {

        try {
            Gson gson = new Gson();
            BaseResponse response = gson.fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {

                if (objects != null) {

                    boolean isCollect = (boolean) objects[1];
                    long msgId = (long) objects[0];
                    int operateIndex = -1;
                    for (int a = 0; a < mWCMsgDatas.size(); a++) {
                        if (mWCMsgDatas.get(a).msgId == msgId) {
                            operateIndex = a;
                            break;
                        }
                    }
                    if (operateIndex == -1) {
                        return;
                    }

                    if (operateIndex >= mWCMsgDatas.size()) {
                        return;
                    }
                    for (int a = 0; a < mWCMsgDatas.get(operateIndex).content.collectList.size(); a++) {

                        if (mWCMsgDatas.get(operateIndex).content.collectList.get(a).createBy == WCCacheUtil.getInstance().getWcUserId()) {
                            mWCMsgDatas.get(operateIndex).content.collectList.remove(a);
                            break;
                        }
                    }
                    mWCMsgDatas.get(operateIndex).content.isCollected = isCollect;

                    adapterNotifyChange();
                }
            } else {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * objects[1] is the vote list from objects[3] of the row action. totalCount grows by one only
     * on the row's first vote, so changing a vote keeps the count; voteContentList and
     * voteResultList are both replaced with that same list.
     */
    private void parseVoteResult(String responseString, Object... objects) {

        try {
            Gson gson = new Gson();
            BaseResponse response = gson.fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {

                if (objects != null) {
                    long msgId = (long) objects[0];

                    int operateIndex = -1;
                    for (int a = 0; a < mWCMsgDatas.size(); a++) {
                        if (mWCMsgDatas.get(a).msgId == msgId) {
                            operateIndex = a;
                            break;
                        }
                    }
                    if (operateIndex == -1) {
                        return;
                    }

                    if (operateIndex >= mWCMsgDatas.size()) {
                        return;
                    }
                    List voteResult = (List) objects[1];

                    if (!mWCMsgDatas.get(operateIndex).content.vote.hasVoted) {

                        mWCMsgDatas.get(operateIndex).content.vote.totalCount++;
                    }

                    mWCMsgDatas.get(operateIndex).content.vote.hasVoted = true;
                    mWCMsgDatas.get(operateIndex).content.vote.voteContentList.clear();
                    mWCMsgDatas.get(operateIndex).content.vote.voteContentList.addAll(voteResult);
                    mWCMsgDatas.get(operateIndex).content.vote.voteResultList.clear();
                    mWCMsgDatas.get(operateIndex).content.vote.voteResultList.addAll(voteResult);

                    adapterNotifyChange();
                }
            } else {

                String message = TextUtils.isEmpty(response.message) ? getString(R.string.base_toast_request_fail) : response.message;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the current user between the join, not-join and not-sure lists of an activity. Each
     * list first drops the user's entries, lowering its counter per drop; the user is then added
     * to the list for actionCode 1, 2 or 3 and that counter raised. The counters are deltas added
     * to the stored counts: a user in notjoin choosing 1 gives unJoinCount -1 and joinCount +1.
     */
    private void parseActiveResult(String responseString, Object... objects) {
        try {
            JSONObject jo = new JSONObject(responseString);
            String code = jo.getString("code");
            String message = jo.getString("message");

            if (TextUtils.equals(code, "1000")) {

                long msgId = (long) objects[0];

                int operateIndex = -1;
                for (int b = 0; b < mWCMsgDatas.size(); b++) {
                    if (mWCMsgDatas.get(b).msgId == msgId) {
                        operateIndex = b;
                        break;
                    }
                }
                if (operateIndex == -1) {
                    return;
                }

                WCMsgActiveBean wcMsgActiveBean = mWCMsgDatas.get(operateIndex).content.activity;
                int actionCode = (int) objects[1];

                int joinCount = 0;
                int unJoinCount = 0;
                int notSureCount = 0;

                ArrayList<UserBean> join;
                ArrayList<UserBean> notjoin;
                ArrayList<UserBean> notSureJoin;
                UserBean userBean;

                // A missing list is created and stored on the bean so the add below has a list to
                // write to.
                if (wcMsgActiveBean.activityResult.join != null) {
                    join = wcMsgActiveBean.activityResult.join;
                    for (int a = 0; a < join.size(); a++) {
                        if (join.get(a).userId == WCCacheUtil.getInstance().getWcUserId()) {
                            join.remove(a);
                            joinCount--;
                        }
                    }
                } else {
                    join = new ArrayList<>();
                    wcMsgActiveBean.activityResult.join = join;
                }
                if (wcMsgActiveBean.activityResult.notjoin != null) {
                    notjoin = wcMsgActiveBean.activityResult.notjoin;
                    for (int a = 0; a < notjoin.size(); a++) {
                        if (notjoin.get(a).userId == WCCacheUtil.getInstance().getWcUserId()) {
                            notjoin.remove(a);
                            unJoinCount--;
                        }
                    }
                } else {
                    notjoin = new ArrayList<>();
                    wcMsgActiveBean.activityResult.notjoin = notjoin;
                }
                if (wcMsgActiveBean.activityResult.notsurejoin != null) {
                    notSureJoin = wcMsgActiveBean.activityResult.notsurejoin;
                    for (int a = 0; a < notSureJoin.size(); a++) {
                        if (notSureJoin.get(a).userId == WCCacheUtil.getInstance().getWcUserId()) {
                            notSureJoin.remove(a);
                            notSureCount--;
                        }
                    }
                } else {
                    notSureJoin = new ArrayList<>();
                    wcMsgActiveBean.activityResult.notsurejoin = notSureJoin;
                }

                userBean = new UserBean();
                userBean.userId = WCCacheUtil.getInstance().getWcUserId();
                userBean.userName = CacheUtil.getInstance().getChineseName();
                // Any other actionCode adds the user to no list, leaving them removed from all
                // three, while isJoin still takes the code.
                switch (actionCode) {
                    case 1:

                        joinCount++;
                        join.add(userBean);
                        break;
                    case 2:

                        unJoinCount++;
                        notjoin.add(userBean);
                        break;
                    case 3:

                        notSureCount++;
                        notSureJoin.add(userBean);
                        break;
                }

                mWCMsgDatas.get(operateIndex).content.activity.joinCount += joinCount;
                mWCMsgDatas.get(operateIndex).content.activity.notjoinCount += unJoinCount;
                mWCMsgDatas.get(operateIndex).content.activity.notsureCount += notSureCount;
                mWCMsgDatas.get(operateIndex).content.activity.isJoin = actionCode;

                adapterNotifyChange();
            } else {

                String msg = TextUtils.isEmpty(message) ? getString(R.string.base_toast_request_fail) : message;
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the toggled item (objects[1] item id, objects[2] new status) with the status, the
     * current time in milliseconds, its formatted date and the current user's name, then rebuilds
     * the finished, unfinished and full lists in their existing order. finishCount counts items
     * with status 1 and totalCount all items.
     */
    private void parseTaskResult(String responseString, Object... objects) {

        try {
            Gson gson = new Gson();
            BaseResponse response = gson.fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(response.code, "1000")) {

                if (objects != null) {
                    long msgId = (long) objects[0];

                    int operateIndex = -1;
                    for (int a = 0; a < mWCMsgDatas.size(); a++) {
                        if (mWCMsgDatas.get(a).msgId == msgId) {
                            operateIndex = a;
                            break;
                        }
                    }
                    if (operateIndex == -1) {
                        return;
                    }

                    if (operateIndex >= mWCMsgDatas.size()) {
                        return;
                    }

                    int itemId = (int) objects[1];
                    int currentFinishStatus = (int) objects[2];

                    WCMsgTaskBean wcMsgTaskBean = mWCMsgDatas.get(operateIndex).content.task;

                    ArrayList<WCMsgTaskResultBean> finishTasks = new ArrayList<>();
                    ArrayList<WCMsgTaskResultBean> unFinishTasks = new ArrayList<>();
                    ArrayList<WCMsgTaskResultBean> allTasks = new ArrayList<>();
                    for (int a = 0; a < wcMsgTaskBean.taskResultList.size(); a++) {

                        if (wcMsgTaskBean.taskResultList.get(a).itemId == itemId) {

                            wcMsgTaskBean.taskResultList.get(a).status = currentFinishStatus;

                            long finishDate = new Date().getTime();
                            wcMsgTaskBean.taskResultList.get(a).realFinishAt = finishDate + "";
                            wcMsgTaskBean.taskResultList.get(a).realFinishAtStr = DateUtil.getYearMonDayTime(finishDate);
                            wcMsgTaskBean.taskResultList.get(a).realFinishor = CacheUtil.getInstance().getChineseName();
                        }
                        if (wcMsgTaskBean.taskResultList.get(a).status == 1) {
                            finishTasks.add(wcMsgTaskBean.taskResultList.get(a));
                        } else {
                            unFinishTasks.add(wcMsgTaskBean.taskResultList.get(a));
                        }
                        allTasks.add(wcMsgTaskBean.taskResultList.get(a));
                    }

                    mWCMsgDatas.get(operateIndex).content.task.taskFinishResultList = finishTasks;
                    mWCMsgDatas.get(operateIndex).content.task.taskUnFinishResultList = unFinishTasks;
                    mWCMsgDatas.get(operateIndex).content.task.taskResultList = allTasks;
                    mWCMsgDatas.get(operateIndex).content.task.finishCount = finishTasks.size();
                    mWCMsgDatas.get(operateIndex).content.task.totalCount = allTasks.size();

                    adapterNotifyChange();
                }
            } else {

                String message = TextUtils.isEmpty(response.message) ? getString(R.string.base_toast_request_fail) : response.message;
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends any running pull and reloads page 1 with a progress dialog, but only when the list is
     * empty; rows already shown are left as they are.
     */
    @Override
    public void changeRefreshData() {
        super.changeRefreshData();
        mListView.setForeRefresh(true);
        mListView.onRefreshComplete();

        if (mWCMsgDatas == null || mWCMsgDatas.size() == 0) {
            refreshDataList(true);
        }
    }

    /**
     * Unregisters the receiver and removes this fragment from NetWorkObserver, then drops the
     * references it held.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NetWorkObserver.getInstance().removeObserver(this, WCHotMsgFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMsgRefreshBroadcastReceiver);
        wcAdapterItemOperate = null;
        mMsgRefreshBroadcastReceiver = null;
        mListView = null;
        mAdapter = null;
        mWCMsgDatas = null;
    }

    /**
     * Sets the pull, release and refreshing labels of the header and footer to empty strings, so
     * the loading layouts show no text.
     */
    private void initListViewLabel() {

        ILoadingLayout headLoading = mListView.getLoadingLayoutProxy(true, false);
        headLoading.setPullLabel("");// 刚下拉时
        headLoading.setReleaseLabel("");// 下拉到一定距离时
        headLoading.setRefreshingLabel("");// 反回刷新时

        ILoadingLayout bottomLoading = mListView.getLoadingLayoutProxy(false, true);
        bottomLoading.setPullLabel("");
        bottomLoading.setReleaseLabel("");
        bottomLoading.setRefreshingLabel("");
    }

    /**
     * Two groups of results: codes 25 to 29 feed the open comment sheet; any other code acts only
     * when data is non-null with refresh set to true, either reloading or pruning the whole list
     * (501, 511) or editing the one row whose msgId the intent names.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 25:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // Picked images come from select_result, with select_full_image defaulting to
                    // true; a missing or empty list is ignored.
                    boolean isFullImage = data.getBooleanExtra("select_full_image", true);
                    ArrayList<String> selectedImage = data.getStringArrayListExtra("select_result");
                    if (selectedImage != null && !selectedImage.isEmpty()) {

                        if (wcCommentActionSheet != null) {

                            wcCommentActionSheet.addImageList(selectedImage, isFullImage);
                        }
                    }
                }
                break;

            case 26:
                if (resultCode == Activity.RESULT_OK) {

                    // Camera result: data is not read; the photo path is built from the image
                    // directory and the file name cached in CacheUtil.
                    String picName = CacheUtil.getInstance().getPicName();
                    List<String> selectedImage = new ArrayList<>();
                    selectedImage.add(FilePathUtil.getInstance().getImagePath() + picName);

                    if (wcCommentActionSheet != null) {

                        wcCommentActionSheet.addImageList(selectedImage, true);
                    }
                }
                break;

            case 27:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // Picked video: the content Uri is turned into a file path by WCUtil.getPath.
                    Uri uri = data.getData();
                    String videoPath = WCUtil.getPath(getActivity(), uri);

                    if (wcCommentActionSheet != null) {

                        wcCommentActionSheet.addVideo(videoPath);
                    }
                }
                break;

            case 28:
                if (resultCode == Activity.RESULT_OK) {

                    // Recorded video: path built from the video directory and the file name cached
                    // in CacheUtil.
                    String videoName = CacheUtil.getInstance().getVideoFileName();
                    String videoPath = FilePathUtil.getInstance().getVideoPath() + videoName;

                    if (wcCommentActionSheet != null) {

                        wcCommentActionSheet.addVideo(videoPath);
                    }
                }
                break;

            case 29:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    // NAME_LIST holds the people chosen to be mentioned, passed to the sheet as
                    // they are.
                    ArrayList selectedUsers = (ArrayList) data.getSerializableExtra("NAME_LIST");
                    if (wcCommentActionSheet != null) {
                        wcCommentActionSheet.setAtPerson(selectedUsers);
                    }
                }
                break;
            default:
                if (data != null) {

                    // 刷新
                    if (data.getBooleanExtra("refresh", false)) {

                        if (requestCode == 501) {

                            // Resets paging and pull mode; the reload itself runs only while
                            // isShow is true, otherwise only the reset is done.
                            mPage = 1;
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            mListView.setForeRefresh(true);
                            mListView.onRefreshComplete();
                            if (isShow) {
                                refreshDataList(true);
                            }
                            return;
                        } else if (requestCode == 511) {

                            int wcId = data.getIntExtra("wcId", -1);
                            // Drops every row whose wcId matches, walking from the end so a
                            // removal never shifts a row still to be checked; mPage is then
                            // recomputed as in parseDeleteMsg. This branch calls
                            // notifyDataSetChanged directly, so it must run on the UI thread.
                            for (int a = mWCMsgDatas.size() - 1; a > -1; a--) {
                                if (mWCMsgDatas.get(a).wcId == wcId) {
                                    mWCMsgDatas.remove(a);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            if (mWCMsgDatas.size() > 0) {
                                if (mWCMsgDatas.size() % mPageSize == 0) {
                                    mPage = mWCMsgDatas.size() / mPageSize + 1;
                                } else {
                                    mPage = mWCMsgDatas.size() / mPageSize + 2;
                                }
                            } else {
                                mPage = 1;
                            }
                            return;
                        }

                        // The remaining codes need the row named by msgId; if it is not in the
                        // list, only code 506 does anything.
                        long msgId = data.getLongExtra("msgId", 0L);

                        int operateIndex = -1;
                        for (int index = 0; index < mWCMsgDatas.size(); index++) {

                            if (mWCMsgDatas.get(index).msgId == msgId) {
                                operateIndex = index;
                                break;
                            }
                        }
                        if (operateIndex == -1) {
                            if (requestCode == 506) {
                                int wcId = data.getIntExtra("wcId", -2);
                                // A wcId of -2 means the extra was absent; a matching wcId sets
                                // mWCId back to -1 and starts a refresh through setRefreshing.
                                if (wcId > -2 && wcId == mWCId) {
                                    mWCId = -1;
                                    mListView.onRefreshComplete();
                                    mListView.setRefreshing();
                                }
                            }
                            return;
                        }
                        List<WCMsgCommentBean> wcMsgCommentList;
                        boolean inComment = false;
                        switch (requestCode) {
                            // 评论
                            case 502:

                                // Adds the returned comment unless one with the same commentId is
                                // already on the row, so a comment delivered twice appears once;
                                // contentFormat is filled first for display.
                                wcMsgCommentList = mWCMsgDatas.get(operateIndex).content.commentList;

                                WCMsgCommentBean commentBean = (WCMsgCommentBean) data.getSerializableExtra("comment");
                                commentBean.contentFormat = BaseUtil.getFormatUserToName(commentBean.content);
                                for (int b = 0; b < mWCMsgDatas.get(operateIndex).content.commentList.size(); b++) {

                                    if (wcMsgCommentList.get(b).commentId == commentBean.commentId) {
                                        inComment = true;
                                    }
                                }
                                if (!inComment) {
                                    wcMsgCommentList.add(commentBean);
                                }

                                adapterNotifyChange();
                                break;
                            // 任务
                            case 503:

                                // Replaces the task with the edited one: items are renumbered from
                                // 1 in num, split into status 1 and all others, and the latest
                                // finishAt becomes the task end time.
                                List<WCMsgTaskResultBean> taskItemList = (List<WCMsgTaskResultBean>) data.getSerializableExtra("taskItemList");

                                List<WCMsgTaskResultBean> finishTasks = new ArrayList<>();
                                List<WCMsgTaskResultBean> unFinishTasks = new ArrayList<>();

                                ArrayList attachList = (ArrayList) data.getSerializableExtra("attachList");
                                mWCMsgDatas.get(operateIndex).content.attachList.clear();
                                if (attachList != null && attachList.size() > 0) {
                                    mWCMsgDatas.get(operateIndex).content.attachList.addAll(attachList);
                                }
                                // endTime starts at "0" and is replaced whenever
                                // DateUtil.getCompareTimeResult(endTime, finishAt) returns less
                                // than 1; items without finishAt are skipped. If no item has one,
                                // endTime stays "0" and endTimeStr is formatted from 0.
                                String endTime = "0";
                                for (int id = 0; id < taskItemList.size(); id++) {

                                    taskItemList.get(id).num = (id + 1) + "";
                                    if (taskItemList.get(id).status == 1) {
                                        finishTasks.add(taskItemList.get(id));
                                    } else {
                                        unFinishTasks.add(taskItemList.get(id));
                                    }

                                    if (TextUtils.isEmpty(taskItemList.get(id).finishAt)) {
                                        continue;
                                    }
                                    if (com.velnevik.icolleague2.utils.DateUtil.getCompareTimeResult(endTime, taskItemList.get(id).finishAt) < 1) {
                                        endTime = taskItemList.get(id).finishAt;
                                    }
                                }
                                if (!TextUtils.isEmpty(endTime)) {

                                    mWCMsgDatas.get(operateIndex).content.task.endTime = endTime;
                                    // endTime must be a millisecond number string; Long.parseLong
                                    // throws otherwise and the updates after it in this branch do
                                    // not run.
                                    mWCMsgDatas.get(operateIndex).content.task.endTimeStr = DateUtil.getYearMonDayTime(Long.parseLong(endTime));
                                }

                                // The task lists are cleared and refilled in place, while
                                // parseTaskResult assigns new lists; the row title is also
                                // replaced from task_title.
                                mWCMsgDatas.get(operateIndex).content.task.taskResultList.clear();
                                mWCMsgDatas.get(operateIndex).content.task.taskFinishResultList.clear();
                                mWCMsgDatas.get(operateIndex).content.task.taskUnFinishResultList.clear();
                                mWCMsgDatas.get(operateIndex).content.task.taskResultList.addAll(taskItemList);
                                mWCMsgDatas.get(operateIndex).content.task.taskFinishResultList.addAll(finishTasks);
                                mWCMsgDatas.get(operateIndex).content.task.taskUnFinishResultList.addAll(unFinishTasks);
                                mWCMsgDatas.get(operateIndex).content.task.finishCount = finishTasks.size();
                                mWCMsgDatas.get(operateIndex).content.task.totalCount = taskItemList.size();
                                mWCMsgDatas.get(operateIndex).title = data.getStringExtra("task_title");

                                adapterNotifyChange();
                                break;
                            case 504:

                                // Codes 504 and 505 do the same: the row's topic list is replaced
                                // by topicList, or emptied when that extra is missing.
                                ArrayList topicInfoList = (ArrayList) data.getSerializableExtra("topicList");
                                mWCMsgDatas.get(operateIndex).content.topicList.clear();
                                if (topicInfoList != null) {
                                    mWCMsgDatas.get(operateIndex).content.topicList.addAll(topicInfoList);
                                }

                                adapterNotifyChange();
                                break;
                            case 505:
                                topicInfoList = (ArrayList) data.getSerializableExtra("topicList");
                                mWCMsgDatas.get(operateIndex).content.topicList.clear();
                                if (topicInfoList != null) {
                                    mWCMsgDatas.get(operateIndex).content.topicList.addAll(topicInfoList);
                                }

                                adapterNotifyChange();
                                break;
                            default:
                                break;
                        }
                    }
                }
        }
    }

    /**
     * Returns the inner ListView rather than the pull-to-refresh wrapper.
     */
    @Override
    public View getScrollableView() {
        return mListView.getRefreshableView();
    }
}
