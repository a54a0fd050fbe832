/*
 * Shows a paged feed of group messages in a pull-to-refresh list, with a header for the current
 * user, an optional banner carousel and an occasional ad dialog. onCreate registers two broadcast
 * receivers, and onCreateView builds the views, shows the cached first page and starts a refresh.
 * Pages are fetched with GetWCMsgListRequest using lastCreateTime as the cursor. Every request's
 * reply comes back to success(), which picks a parse method by the request's tag; that method
 * patches mWCMsgDatas in place and calls adapterNotifyChange. Row actions come in through
 * wcAdapterItemOperate, and results from other screens arrive through onActivityResult or
 * MsgRefreshBroadcastReceiver, which reuse the same parse methods.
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
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.bean.BannerBean;
import com.velnevik.bean.BannerResponse;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.ICUpdateUtil;
import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.HtmlUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.utils.net.NetSubject;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.BannerHolderView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCSearchActivity;
import com.velnevik.icolleague2.wc.adapter.WCMsgAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.util.WCUtil;
import com.velnevik.icolleague2.wc.view.WCAdActiveDialog;
import com.velnevik.icolleague2.wc.view.WCCommentActionSheet;
import com.velnevik.icolleague2.wc.view.WCMainPopuwindow;
import com.velnevik.icolleague2.wc.view.WCbgComfirDialog;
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
import com.velnevik.icolleague2.wcservice.request.GetWCAdRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCMsgListRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCbgRequest;
import com.velnevik.icolleague2.wcservice.request.GetWcBannerRequst;
import com.velnevik.icolleague2.wcservice.request.SetVoteRequest;
import com.velnevik.icolleague2.wcservice.response.MsgListResponse;
import com.velnevik.icolleague2.wcservice.util.MsgType;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.velnevik.icolleague2.wcservice.util.WCConfigUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 微聊主界面
 */
public class WCMainFragment extends BaseFragment implements NetWorkCallback {
    /**
     * Root container found in initView; used for watermark creation and for the status-bar views
     * in setStatusBar, which returns early while it is null.
     */
    private View mRootView;
    //头部
    private ImageView mUserHeaderIv;
    private TextView mUserNameTv;
    private TextView mWCNameTv;
    private RelativeLayout mTopLayout;
    private ImageView mTopBgIv;

    //导航条
    private RelativeLayout mMenuLayout;
    private RelativeLayout mRollViewContainerLayout;
    private TextView mBackTv;
    private TextView titleTv;
    private TextView mMoreTv;
    private TextView mSearchTv;
    private TextView mMoreTv2;
    private TextView mSearchTv2;
    private TextView mEmptyTv;
    private PullToRefreshListView mListView;

    /**
     * Backing list of the feed. initData hands this same instance to WCMsgAdapter, so every change
     * made here must be followed by notifyDataSetChanged (usually via adapterNotifyChange) to
     * reach the screen. onDestroy sets it to null.
     */
    private List<WCMsgBean> mWCMsgDatas = new ArrayList<>();
    private WCMsgAdapter mAdapter;
    /**
     * Paging cursor holding the creatTime of the last loaded item. An empty string means "page
     * one": parseMsgList clears the list only in that case, and adapterNotifyChange scrolls to the
     * top only in that case. Pull-up passes the current value to fetch the next page.
     */
    private String lastCreateTime = "";//记录最后一页的数据标识时间
    /**
     * Page size sent with every list request; the server decides how many items actually come
     * back.
     */
    private int mPageSize = 10;//分页大小

    /**
     * Group shown by the list; -1 is the combined view. Only a page-one response for -1 is written
     * to the per-user cache, and onResume compares this value with the id stored in WCCacheUtil to
     * detect a group switch.
     */
    private int mWCId = -1;//微聊ID
    private String mWCName = "";

    /**
     * 72dp converted to pixels in initData; setStatusBar subtracts it from the avatar's on-screen
     * Y before turning the distance into an alpha value.
     */
    private int dis = 0;
    /**
     * Set true when the first list response arrives. onHiddenChanged and changeRefreshData use it
     * to start a refresh when the page is shown before anything was ever loaded; onActivityResult
     * clears it for code 501 while hidden.
     */
    private boolean hasRequest;
    /**
     * Makes the watermark step in onResume run once per fragment instance.
     */
    private boolean hasWaterOn;
    /**
     * Rebuilt from scratch on every refreshBannerListh call and placed into
     * mRollViewContainerLayout, replacing the previous instance.
     */
    private ConvenientBanner<BannerBean> mConvenientBanner = null;
    private List<BannerBean> mBannerList = new ArrayList<>();

    /**
     * Last comment sheet opened from an item; kept so that onActivityResult codes 25-29 can push
     * picked images, videos or mentioned people into it.
     */
    private WCCommentActionSheet wcCommentActionSheet;
    /**
     * The ad dialog currently shown; showAdActive dismisses it before creating a new one, so this
     * fragment keeps at most one ad dialog open.
     */
    private WCAdActiveDialog dialog;

    /**
     * objects is the varargs array from the adapter; objects[2] is the chosen attendance option as
     * an Integer. It is sent to the server and also passed as an extra callback argument, so
     * parseActiveResult later receives [msgId, option]. Without a connection only a toast is
     * shown.
     */
    private void sendActiveJoinRequest(final long msgId, final Object... objects) {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            DialogUtil.getInstance().showProgressDialog(getActivity());
            ICWCNetWork.getInstance().sendRequest(new ApplyActiveRequest(msgId, (Integer) objects[2]), WCMainFragment.this, msgId, (Integer) objects[2]);
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置执行任务
     *
     * @param msgId    微聊ID
     * @param itemId   任务项ID
     * @param isFinish 是否完成
     */
    private void operateTaskRequest(final long msgId, final int itemId, int isFinish) {
        //切换完成状态
        if (isFinish == 1) {
            // The incoming flag is the item's current state and is flipped before sending: 1
            // becomes 0, and any other value (0 or otherwise) becomes 1.
            isFinish = 0;
        } else {
            isFinish = 1;
        }
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            DialogUtil.getInstance().showProgressDialog(getActivity());
            // The extra arguments msgId, itemId and the flipped flag come back as object[0..2] in
            // parseTaskResult, which applies the new status locally.
            ICWCNetWork.getInstance().sendRequest(new FinishTaskRequest(msgId, itemId, isFinish), WCMainFragment.this, msgId, itemId, isFinish);
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发起投票
     *
     * @param position 位置
     * @param msgId    微聊ID
     * @param values   投票结果集
     */
    private void sendVoteRequest(int position, final long msgId, Object... values) {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            String voteResultStr = (String) values[2];
            DialogUtil.getInstance().showProgressDialog(getActivity());
            // values[2] is the serialized vote choice sent to the server. The callback arguments
            // are the msgId of the row at position and values[3]; parseVoteResult casts that
            // second argument to a List and copies it into both vote lists of the message.
            ICWCNetWork.getInstance().sendRequest(new SetVoteRequest(msgId, voteResultStr), WCMainFragment.this, mWCMsgDatas.get(position).msgId, values[3]);
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 收藏消息
     *
     * @param msgBean 微聊实体
     */
    private void collect(WCMsgBean msgBean) {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            JSONObject rootJson = new JSONObject();

            // Preview text is chosen by message type: Text, Task and Active use the title, Vote
            // uses the vote title, Share uses the shared content, and ShareWeb uses its content
            // and also overrides the originator id. Any other type keeps an empty string and later
            // gets the bracketed placeholder.
            String ncontent = "";
            if (TextUtils.equals(msgBean.type, MsgType.Text.getValue())) {
                ncontent = msgBean.title;
            }
            if (TextUtils.equals(msgBean.type, MsgType.Task.getValue())) {
                ncontent = msgBean.title;
            }
            if (TextUtils.equals(msgBean.type, MsgType.Active.getValue())) {
                ncontent = msgBean.title;
            }
            if (TextUtils.equals(msgBean.type, MsgType.Vote.getValue())) {
                ncontent = msgBean.content.vote.title;
            }
            if (TextUtils.equals(msgBean.type, MsgType.Share.getValue())) {
                ncontent = msgBean.content.share.content;
            }
            String norigUserId = "" + msgBean.createBy;

            if (TextUtils.equals(msgBean.type, MsgType.ShareWeb.getValue())) {
                ncontent = msgBean.content.shareWeb.content;
                norigUserId = msgBean.content.shareWeb.originatorId;
            }

            // Formatting and JSON building run inside one try; if anything throws, the stack trace
            // is printed and no progress dialog or request is issued.
            try {
                //将信息中的人名格式化
                ncontent = BaseUtil.getFormatUserToName(HtmlUtil.getTextFromHtml(ncontent));

                // Long previews are cut to 25 characters plus "...". Example: a 30-character text
                // becomes 28 characters. If the cut leaves an opening "[" after the last "]" (and
                // that "]" is past index 0), the text is cut again just after that "]", so "hi
                // [smile] ok [lau..." becomes "hi [smile]...".
                if (ncontent != null && ncontent.length() > 25) {
                    ncontent = ncontent.substring(0, 25) + "...";

                    if (ncontent.lastIndexOf("[") > ncontent.lastIndexOf("]") && ncontent.lastIndexOf("]") > 0) {
                        ncontent = ncontent.substring(0, ncontent.lastIndexOf("]") + 1) + "...";
                    }
                }

                String norigUserId2 = "" + msgBean.createBy;
                String norigUserName = msgBean.creator;

                if (ncontent != null) {
                    ncontent = ncontent.trim();
                }

                // After trimming, an empty preview becomes "[" + creator name + the localized
                // "sent a message" label + "]", so the saved item always has a visible title.
                if (TextUtils.isEmpty(ncontent)) {
                    ncontent = "[" + norigUserName + getString(R.string.wc_label_send_message) + "]";
                }

                //构建收藏json
                rootJson.put("type", "wcShare");
                // Inner payload: both title and content carry the preview, and originatorId is the
                // creator id or, for ShareWeb, the web originator. rootJson wraps it under "data"
                // with type "wcShare" and its string form becomes the outer "content" field.
                JSONObject contentJson = new JSONObject();
                contentJson.put("msgId", msgBean.msgId);
                contentJson.put("title", ncontent);
                contentJson.put("type", "share");
                contentJson.put("originatorId", norigUserId); //来源用户ID
                contentJson.put("content", ncontent);
                rootJson.put("data", contentJson);
                String content = rootJson.toString();

                // 构建收藏总json
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", "wcShare");
                if (TextUtils.isEmpty(content)) {
                    content = "[" + norigUserName + getString(R.string.wc_label_send_message) + "]";
                }
                jsonObject.put("content", content);
                // The outer originatorId uses norigUserId2, which is always the message creator
                // (not the ShareWeb override), falling back to the logged-in user id when empty;
                // an empty creator name becomes a single space.
                jsonObject.put("originatorId", TextUtils.isEmpty(norigUserId2) ? CacheUtil.getInstance().getUserId() : norigUserId2);
                jsonObject.put("originatorName", TextUtils.isEmpty(norigUserName) ? " " : norigUserName);
                // The source is the host package name with ".wc" appended, together with the
                // localized feature title.
                jsonObject.put("sourceUri", getActivity().getPackageName() + ".wc");
                jsonObject.put("sourceName", getString(R.string.wc_title_wc));
                jsonObject.put("title", TextUtils.isEmpty(ncontent) ? "[" + norigUserName + getString(R.string.wc_label_send_message) + "]" : ncontent);

                //发送收藏请求
                DialogUtil.getInstance().showProgressDialog(getActivity());
                // Extra arguments msgId and true come back to parseAddCollectItem as object[0]
                // (which row) and object[1] (new isCollected value).
                ICWCNetWork.getInstance().sendRequest(new CollectRequest(msgBean.msgId, msgBean.type, jsonObject), WCMainFragment.this, msgBean.msgId, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 确实是否要删除消息(任务参与人等)
     *
     * @param action    动作
     * @param msgId     消息Id
     * @param commentId 评论Id(动态无评论Id)
     */
    private void comfirToDelete(final int action, final long msgId, final int commentId) {
        // A one-item sheet; nothing is sent until the delete entry is tapped. Action 11 deletes
        // the whole post and passes [msgId] back; action 16 deletes a comment and passes [msgId,
        // commentId] so parseDeleteComment can find the post first and then the comment.
        ActionSheet actionSheet = new ActionSheet(getActivity());
        actionSheet.addMenuItem(R.string.base_menu_bottom_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.getInstance().showProgressDialog(getActivity());
                switch (action) {
                    case 11://删除动态
                        ICWCNetWork.getInstance().sendRequest(new DeleteMsgRequest(msgId), WCMainFragment.this, msgId);
                        break;
                    case 16://删除评论
                        ICWCNetWork.getInstance().sendRequest(new DeleteCommentRequest(commentId), WCMainFragment.this, msgId, commentId);
                        break;
                }
            }
        });
        actionSheet.show();
    }

    /**
     * 监听adapter item按钮事件
     */
    private WCAdapterItemOperate wcAdapterItemOperate = new WCAdapterItemOperate() {
        @Override
        public void operate(int position, Object... objects) {
            try {
                if (objects == null || objects.length <= 1) {
                    return;
                }

                // Codes that read bean fields (11, 12, 13, 15, 17, 20, 21) rely on the caller
                // putting a WCMsgBean in slot 1.
                WCMsgBean bean = null;
                if (objects[1] != null) {
                    bean = (WCMsgBean) objects[1];
                }

                switch ((Integer) objects[0]) {
                    case 10://评论
                        final WCMsgBean mWCMsgBean = bean;
                        int containerViewHeight = (Integer) objects[2];
                        // Scroll offset example: screen height 1920 px, 360dp at density 3 is 1080
                        // px, container height 300 px, so height = 1920 - 1080 - 300 = 540 and the
                        // list scrolls by -540 px over 330 ms.
                        int height = DisplayUtil.getHeightPixel(getActivity()) - DisplayUtil.dip2px(getActivity(), 360) - containerViewHeight;
                        ListView mListView2 = mListView.getRefreshableView();
                        mListView2.smoothScrollBy(-height, 330);
                        // The sheet opens 300 ms later, near the end of the 330 ms scroll. Slots
                        // 3-6 carry comment type, reply user id, message id (as Integer) and reply
                        // user name; the sheet gets this dispatcher so its own actions return
                        // here.
                        mListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int commentType = (Integer) objects[3];
                                int replyUserId = (Integer) objects[4];
                                int msgId = (Integer) objects[5];
                                String replyUserName = (String) objects[6];

                                // Replaces the previously kept sheet, so activity results for
                                // codes 25-29 go to the most recently opened one.
                                wcCommentActionSheet = new WCCommentActionSheet(getContext(), mWCMsgBean, commentType, replyUserId, msgId, replyUserName, wcAdapterItemOperate);
                                wcCommentActionSheet.show();
                            }
                        }, 300);
                        break;
                    case 11://删除微聊信息
                        comfirToDelete(11, bean.msgId, 0);
                        break;
                    case 12://点赞
                        DialogUtil.getInstance().showProgressDialog(getActivity());
                        // Extra arguments [msgId, true] let parseAddPraiseItem find the row and
                        // set isLike to true.
                        ICWCNetWork.getInstance().sendRequest(new AddPraiseRequest(bean.msgId), WCMainFragment.this, bean.msgId, true);
                        break;
                    case 13://取消点赞
                        DialogUtil.getInstance().showProgressDialog(getActivity());
                        // Cancelling uses the like record id in isLikeId, which comes from the
                        // server data or from parseAddPraiseItem after a local like; [msgId,
                        // false] is passed back.
                        ICWCNetWork.getInstance().sendRequest(new CancelPraiseRequest(bean.content.isLikeId), WCMainFragment.this, bean.msgId, false);
                        break;
                    case 14://收藏
                        collect(bean);
                        break;
                    case 15://取消收藏
                        DialogUtil.getInstance().showProgressDialog(getActivity());
                        WCMsgBean reqBean = (WCMsgBean) objects[1];
                        // Mirrors code 13 for favourites: the record id is isCollectId and [msgId,
                        // false] is passed back to parseCancelCollectItem.
                        ICWCNetWork.getInstance().sendRequest(new CancelCollectRequest(reqBean.content.isCollectId), WCMainFragment.this, reqBean.msgId, false);
                        break;
                    case 16://删除评论
                        // For comment deletion the post id comes from objects[2] as a Long and the
                        // comment id from objects[3], not from the bean.
                        comfirToDelete(16, (Long) objects[2], (Integer) objects[3]);
                        break;
                    case 21://投票
                        sendVoteRequest(position, bean.msgId, objects);
                        break;
                    case 17://活动报名
                        sendActiveJoinRequest(bean.msgId, objects);
                        break;
                    case 20://执行任务
                        // objects[2] is the task item id and objects[3] its current finish flag,
                        // which operateTaskRequest flips.
                        operateTaskRequest(bean.msgId, (Integer) objects[2], (Integer) objects[3]);
                        break;
                    case 19://启动其他activity;
                        // objects[2] is a ready Intent and objects[3] a request code. Codes 25-29
                        // are started for a result so onActivityResult can hand picked media or
                        // people to the comment sheet.
                        int requestCode = (int) objects[3];
                        switch (requestCode) {
                            //需要回调结果的请求
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 29:
                                startActivityForResult((Intent) objects[2], requestCode);
                                break;
                            default:
                                // Other screens are started normally with WC_INTENT_ACTION and the
                                // request code as extras; MsgRefreshBroadcastReceiver reads the
                                // same WC_INTENT_REQUEST_CODE extra from a local broadcast and
                                // forwards it to onActivityResult.
                                Intent intent = (Intent) objects[2];
                                intent.putExtra("WC_INTENT_ACTION", true);
                                intent.putExtra("WC_INTENT_REQUEST_CODE", requestCode);
                                startActivity(intent);
                                break;
                        }

                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Local broadcasts cover the two update actions, the forwarded-intent action and the
        // connectivity action string. The receivers hold the fragment only through a
        // WeakReference, and both are unregistered in onDestroy.
        mMsgRefreshBroadcastReceiver = new MsgRefreshBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.getWcUpdateAction(getActivity()));
        filter.addAction(Constants.getWcUpdateAction2(getActivity()));
        filter.addAction(Constants.getWcIntentAction(getActivity()));
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMsgRefreshBroadcastReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mNetCheckReceiver = new NetCheckReceiver(this);
        // Connectivity changes are system broadcasts, so this second receiver is registered on the
        // activity context rather than through LocalBroadcastManager.
        getActivity().registerReceiver(mNetCheckReceiver, filter1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView must find mListView, titleTv and the header views before
        // initListViewLabel and initData use them. initData shows the cached page, and getDatas
        // then starts a live refresh.
        View view = inflater.inflate(R.layout.fragment_wc_main, null);
        initView(view);
        initListViewLabel();
        initData();
        getDatas();
        return view;
    }

    private void getDatas() {
        // Only a logged-in user triggers loading. setRefreshing puts the list into its refreshing
        // state; the pull-down listener set in initData then calls refreshDataList(false).
        if (CacheUtil.getInstance().isLogin() == true) {
            mListView.setRefreshing();
            checkUserName();
            // Forcing makes getWcBg save and display the background even when the URL matches the
            // cached one.
            getWcBg(true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.getInstance().infoLog("mainActivity WCMainFragment onActivityCreatedd =  ");
    }

    @Override
    public void onResume() {
        super.onResume();

        // All resume work runs only while isShow or hasBack is set; errors in any step are printed
        // and the rest of the resume work is skipped.
        if (isShow || hasBack) {
            try {
                // With EMM_OPEN metadata the EMM controller draws the watermark; otherwise, when
                // watermarkOn is set, a local PNG from the app files dir is shown in mWatermarkIv.
                // The flag is set either way so this block runs once.
                if (!hasWaterOn) {// 增加水印
                    boolean isEMMOpen = AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN");
                    if (isEMMOpen) {// 开启了EMM监控则水印走emm监控
                        if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                            ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity());
                        }
                    } else if (InitConfig.getInstance().watermarkOn) {
                        ImageLoader.getInstance().displayImage("file://" + getActivity().getFilesDir().getAbsolutePath() + "/watermark_pic2.png", mWatermarkIv);
                    }
                    hasWaterOn = true;
                }

                // Another screen may have renamed the group; the title is synced only when the
                // cached id still matches the group shown here.
                if (WCCacheUtil.getInstance().getWCId() == mWCId) {
                    titleTv.setText(WCCacheUtil.getInstance().getWCName());
                    mWCNameTv.setText(WCCacheUtil.getInstance().getWCName());
                }

                // Restores both pull directions and clears any stuck spinner before deciding
                // whether a new load is needed.
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                mListView.setForeRefresh(true);
                mListView.onRefreshComplete();
                WCCacheUtil.getInstance().getWCId();

                // Group switch example: another screen stores group 7 in WCCacheUtil; here mWCId
                // is -1, so the fragment adopts 7 and its name, clears the cursor, jumps to the
                // top and refreshes. The need-refresh flag forces the same path without a switch.
                if (WCCacheUtil.getInstance().getWCId() != mWCId || WCCacheUtil.getInstance().getNeedRefreshData() == true) { //微聊界面类型更改
                    WCCacheUtil.getInstance().setNeedRefreshData(false);
                    mListView.getRefreshableView().setSelection(0);
                    mWCId = WCCacheUtil.getInstance().getWCId();
                    mWCName = WCCacheUtil.getInstance().getWCName();
                    lastCreateTime = "";
                    mListView.setRefreshing();
                }

                // Unread path: a non-empty stored "ic_wc_unReadNum" other than "0" is cleared, the
                // view switches back to the combined group (-1) and reloads.
                if ((isShow) && !hasBack) {//对用户已打开此页，此时如果系统状态栏颜色不对，则进行修正
                    setStatusBar();
                    String wcId = CacheUtil.getInstance().getAppData("ic_wc_unReadNum");
                    if (!TextUtils.isEmpty(wcId) && !TextUtils.equals(wcId, "0")) {
                        WCCacheUtil.getInstance().setNeedRefreshData(false);
                        CacheUtil.getInstance().saveAppData("ic_wc_unReadNum", "");
                        mWCId = -1;
                        mListView.setRefreshing();
                        clearUnReadNum();
                    }
                }

                // mTopBgIv exists only after initView, so this skips header updates before views
                // are built.
                if (null != mTopBgIv) {
                    checkUserName();
                    getWcBg(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isShow mirrors visibility, and the rest runs only when the page becomes visible.
        isShow = !hidden;
        if (!hidden) {// 显示此界面
            try {
                setStatusBar();
                if (AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN") && ICContext.getInstance().getEMMICAppStoreController() != null && showWaterMark) {
                    ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity(), mRootView);
                }
                // Records the action code for this page so later H5 pages opened from here can
                // read where they came from.
                CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("wcMainPageAction"));
                mListView.setForeRefresh(true);
                mListView.onRefreshComplete();
                // Refresh decision on show: unread marker present leads to a reload of the
                // combined view; otherwise a reload happens only if no list response ever arrived
                // or the list is empty, so an already-filled list keeps its scroll position.
                String wcId = CacheUtil.getInstance().getAppData("ic_wc_unReadNum");
                if (!TextUtils.isEmpty(wcId) && !TextUtils.equals(wcId, "0")) {
                    CacheUtil.getInstance().saveAppData("ic_wc_unReadNum", "");
                    mWCId = -1;
                    mListView.setRefreshing();
                    clearUnReadNum();
                } else {
                    if (!hasRequest) {
                        mListView.setRefreshing();
                    } else if (mWCMsgDatas == null || mWCMsgDatas.size() == 0) {
                        mListView.setRefreshing();
                    }
                }

                if (null != mTopBgIv) {
                    checkUserName();
                    getWcBg(false);
                }
                getWCAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void changeRefreshData() {
        // Repeats the work of onHiddenChanged's shown branch (status bar, watermark, unread check,
        // conditional refresh, header, ad) without changing isShow.
        super.changeRefreshData();
        try {
            setStatusBar();
            if (AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN") && ICContext.getInstance().getEMMICAppStoreController() != null && showWaterMark) {
                ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity(), mRootView);
            }
            CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("wcMainPageAction"));
            mListView.setForeRefresh(true);
            mListView.onRefreshComplete();
            String wcId = CacheUtil.getInstance().getAppData("ic_wc_unReadNum");
            if (!TextUtils.isEmpty(wcId) && !TextUtils.equals(wcId, "0")) {
                CacheUtil.getInstance().saveAppData("ic_wc_unReadNum", "");
                mWCId = -1;
                mListView.setRefreshing();
                clearUnReadNum();
            } else {
                if (!hasRequest) {
                    mListView.setRefreshing();
                } else if (mWCMsgDatas == null || mWCMsgDatas.size() == 0) {
                    mListView.setRefreshing();
                }
            }

            if (null != mTopBgIv) {
                checkUserName();
                getWcBg(false);
            }
            getWCAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkUserName() {
        try {
            // With no cached name the user info is fetched and the header stays as it is; the
            // name, avatar and background are filled on a later call once the name is cached.
            if (TextUtils.isEmpty(CacheUtil.getInstance().getChineseName())) {
                ICUpdateUtil.getUserInfo(null);
            } else {
                if (null != mUserNameTv) {
                    mUserNameTv.setText(CacheUtil.getInstance().getChineseName());
                }
                if (null != mUserHeaderIv) {
                    // Avatar comes from the contact-head download URL for the current user id; the
                    // background is whatever URL getWcBg last saved.
                    ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId()), mUserHeaderIv);//获取头像地址
                    ImageLoader.getInstance().displayImage(CacheUtil.getInstance().getAppData("ic_wc_bg_image_url"), mTopBgIv);//获取我的微聊背景图
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(View view) {
        // Two title bars exist: mTopLayout sits over the header image and mMenuLayout (topLayout2)
        // has its own more and search buttons; setStatusBar cross-fades them while scrolling.
        mRootView = view.findViewById(R.id.wc_main_root_view);
        mTopLayout = (RelativeLayout) view.findViewById(R.id.topLayout);
        mMenuLayout = (RelativeLayout) view.findViewById(R.id.topLayout2);
        mMoreTv2 = (TextView) mMenuLayout.findViewById(R.id.wc_more_tv);
        mSearchTv2 = (TextView) mMenuLayout.findViewById(R.id.wc_search_tv);

        mRollViewContainerLayout = (RelativeLayout) view.findViewById(R.id.rollview_container);

        mWatermarkIv = (ImageView) view.findViewById(R.id.watermark_iv);

        mBackTv = (TextView) view.findViewById(R.id.header_bar_tv_back);
        titleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);
        mMoreTv = (TextView) view.findViewById(R.id.header_bar_tv_more);
        mSearchTv = (TextView) view.findViewById(R.id.header_bar_tv_more2);
        mEmptyTv = (TextView) view.findViewById(R.id.empty_hint);
        mListView = (PullToRefreshListView) view.findViewById(R.id.listView);

        // Title placement: with hasBack the back button shows and the title is centred. Otherwise
        // the "position" argument decides: "left" keeps the title left with 12dp and 72dp side
        // margins, and any other value centres it. That branch reads getArguments() and expects
        // arguments to be set.
        if (hasBack) {
            mBackTv.setVisibility(View.VISIBLE);
            RelativeLayout headerTitleLayout = (RelativeLayout) view.findViewById(R.id.header_bar_title_layout);
            RelativeLayout.LayoutParams headerTitleLayouParams = (RelativeLayout.LayoutParams) headerTitleLayout.getLayoutParams();
            headerTitleLayouParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            headerTitleLayout.setLayoutParams(headerTitleLayouParams);
        } else {
            if (!TextUtils.equals(getArguments().getString("position"), "left")) {
                RelativeLayout headerTitleLayout = (RelativeLayout) view.findViewById(R.id.header_bar_title_layout);
                RelativeLayout.LayoutParams headerTitleLayouParams = (RelativeLayout.LayoutParams) headerTitleLayout.getLayoutParams();
                headerTitleLayouParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                headerTitleLayout.setLayoutParams(headerTitleLayouParams);
            } else {
                RelativeLayout headerTitleLayout = (RelativeLayout) view.findViewById(R.id.header_bar_title_layout);
                RelativeLayout.LayoutParams headerTitleLayouParams = (RelativeLayout.LayoutParams) headerTitleLayout.getLayoutParams();
                headerTitleLayouParams.setMargins(DisplayUtil.dip2px(getActivity(), 12), 0, DisplayUtil.dip2px(getActivity(), 72), 0);
                headerTitleLayout.setLayoutParams(headerTitleLayouParams);
            }
        }

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // A transparent cache hint stops the list from painting a solid colour behind rows while
        // scrolling.
        mListView.getRefreshableView().setCacheColorHint(0);
        // Image loading pauses while the list scrolls and flings, so row images load only once
        // scrolling settles.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        //头部布局
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_wc_header_view, null);
        mUserNameTv = (TextView) headerView.findViewById(R.id.username_tv);
        mWCNameTv = (TextView) headerView.findViewById(R.id.wcname_tv);
        mUserHeaderIv = (ImageView) headerView.findViewById(R.id.header_iv);
        mTopBgIv = (ImageView) headerView.findViewById(R.id.wc_bg_iv);
        //设置背景宽高大小4:3
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopBgIv.getLayoutParams();
        // Background keeps a 4:3 ratio: a 1080 px wide screen gives 1080 * 3 / 4 = 810 px.
        params.height = DisplayUtil.getWidthPixel(getActivity()) * 3 / 4;

        mListView.getRefreshableView().addHeaderView(headerView);

        //背景
        ImageLoader.getInstance().displayImage(CacheUtil.getInstance().getAppData("ic_wc_bg_image_url"), mTopBgIv);//获取我的微聊背景图

        //设置获取状态栏，也要所有按钮向下移动
        ICViewUtil.setTopStatusBarLayout(getActivity(), mRootView.findViewById(R.id.status_layout2));

        // 进行轮播图的数据初始化并且刷新数据
        try {// 增加异常捕获
            // The banner area is hidden when no board config or request URL exists; otherwise its
            // height is the screen width times positionHight. Example: 1080 px and "0.4" give 432
            // px. A parse failure is swallowed and the rest of the setup continues.
            if (null == InitConfig.getInstance().wcDisplayBoard || TextUtils.isEmpty(InitConfig.getInstance().wcDisplayBoard.requstUrl)) {
                mRollViewContainerLayout.setVisibility(View.GONE);
            } else {
                // The container is cast to LinearLayout.LayoutParams, so its parent in the layout
                // must be a LinearLayout.
                LinearLayout.LayoutParams rollViewParams = (LinearLayout.LayoutParams) mRollViewContainerLayout.getLayoutParams();
                // 高度按配置的宽高比计算
                rollViewParams.height = (int) (DisplayUtil.getWidthPixel(getActivity()) * Double.parseDouble(InitConfig.getInstance().wcDisplayBoard.positionHight));
                mRollViewContainerLayout.setLayoutParams(rollViewParams);
                refreshBannerListh();

            }
        } catch (Exception e) {

        }

        mListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                // arg1 is the first visible position; while it is 3 or less (header included) the
                // status bar alpha is recomputed, and further down the last computed state stays.
                if (arg1 <= 3) // 检测的ITEM高度
                {
                    setStatusBar();
                }
            }
        });

    }

    private void initData() {
        // 72dp offset used by setStatusBar; computed here because it needs the activity's display
        // density.
        dis = DisplayUtil.dip2px(getActivity(), 72);
        // Default title is the localized "all" label, matching mWCId -1 until a list response
        // supplies a group name.
        mWCName = getString(R.string.base_label_all2);
        titleTv.setText(mWCName);
        mWCNameTv.setText(mWCName);
        mMoreTv.setBackgroundResource(R.drawable.base_more_menu_selector);
        mMoreTv.setVisibility(View.VISIBLE);
        mSearchTv.setVisibility(View.VISIBLE);
        mSearchTv.setBackgroundResource(R.drawable.base_search_selector);
        mMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainPopWindow();
            }
        });

        mMoreTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMainPopWindow();
            }
        });

        // Both search buttons carry the same tag string; each opens WCSearchActivity with the
        // current mWCId so the search is limited to the group on screen.
        mSearchTv2.setTag("clickaction_wcSearchAction");// 增加action
        mSearchTv.setTag("clickaction_wcSearchAction");// 增加action

        mSearchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getActivity(), WCSearchActivity.class);
                searchIntent.putExtra("wcId", mWCId);
                getActivity().startActivity(searchIntent);
            }
        });
        mSearchTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getActivity(), WCSearchActivity.class);
                searchIntent.putExtra("wcId", mWCId);
                getActivity().startActivity(searchIntent);
            }
        });

        // Tapping the background opens the confirm dialog; a result with request code 2000 later
        // reloads the cached background URL.
        mTopBgIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WCbgComfirDialog dialog = new WCbgComfirDialog(getActivity(), "");
                dialog.show();
            }
        });

        //点击头像转跳到用户详情
        mUserHeaderIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent();
                    i.setAction(getActivity().getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                    i.putExtra("userid", CacheUtil.getInstance().getUserId());
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Empty click listeners make both bars clickable, so taps on them are consumed and do not
        // reach the list underneath.
        mMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // A fresh list is created and handed to the adapter; code after this point changes that
        // same instance with clear/add/remove rather than replacing it.
        mWCMsgDatas = new ArrayList<>();
        mAdapter = new WCMsgAdapter(getActivity(), mWCId, mWCMsgDatas);
        mAdapter.setWCAdapterItemOperate(wcAdapterItemOperate);
        mListView.setAdapter(mAdapter);

        mListView.getRefreshableView().setSelector(new ColorDrawable(0));
        mListView.getRefreshableView().setDividerHeight(0);
        //缓存数据
        String wcCacheData = CacheUtil.getInstance().getAppData("icolleague_wc_first_page_data" + CacheUtil.getInstance().getUserId());
        parseMsgList(wcCacheData, "");

        // Pull-down resets the cursor and loads page one; pull-up requests the page after
        // lastCreateTime and parseMsgList appends it.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshDataList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                getDataList(false, lastCreateTime);
            }
        });
        // Showing the cached page set the cursor to its last item (runOnUiThread runs at once on
        // the main thread); clearing it makes the first network load fetch page one.
        lastCreateTime = "";
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setForeRefresh(true);
        mListView.onRefreshComplete();

        if (AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "EMM_OPEN") && ICContext.getInstance().getEMMICAppStoreController() != null && showWaterMark) {
            ICContext.getInstance().getEMMICAppStoreController().createWatermark(getActivity(), mRootView);
        }
    }

    /**
     * 显示过滤的pop
     */
    private void showMainPopWindow() {
        // The popup gets the shared dispatcher and is always anchored to mMoreTv, even when opened
        // from mMoreTv2.
        WCMainPopuwindow popuwindow = new WCMainPopuwindow(getActivity(), mWCId, mWCName);
        popuwindow.setWCAdapterItemOperate(wcAdapterItemOperate);
        popuwindow.show(mMoreTv);
    }

    /**
     * 刷新数据
     */
    private void refreshDataList(boolean showP) {
        // While neither shown nor hasBack, no request is made; the spinner is just stopped,
        // provided the fragment is still attached.
        if (!isShow && !hasBack) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });
            return;
        }
        // Any pending list request for this URL is cancelled before page one is requested again.
        ICHttpClient.getInstance().cancelRequestByUrl(WCConfigUtil.getInst().getWCMsgListUrl());

        lastCreateTime = "";
        getDataList(showP, lastCreateTime);
        getBannerData();
        // The ad check runs only on the non-dialog path, the path used by pull-down and
        // setRefreshing.
        if (!showP) {
            getWCAd();
        }
    }

    /**
     * 获取分页数据
     */
    private void getDataList(boolean showProgressDialog, String lastCreateTime) {
        // The cursor is passed as the extra callback argument; success reads it back as object[0]
        // to tell a first page from a later one.
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            if (showProgressDialog) {
                DialogUtil.getInstance().showProgressDialog(getActivity());
            }
            // Request uses the current group id, cursor and page size.
            ICWCNetWork.getInstance().sendRequest(new GetWCMsgListRequest(mWCId, lastCreateTime, mPageSize), WCMainFragment.this, lastCreateTime);
        } else {
            // Offline: completion is posted to the current looper so it runs after the present
            // refresh call returns, then a toast is shown.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mListView.onRefreshComplete();
                }
            });
            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(final String responseString, final Response response, final Object... object) {
        // A reply after the fragment is detached only closes the progress dialog.
        if (getActivity() == null) {
            DialogUtil.getInstance().cancelProgressDialog();
            return;
        }
        // Callbacks may arrive off the main thread, so all handling moves to the UI thread. The
        // spinner and progress dialog are closed before anything else, so an empty body still ends
        // the loading state.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListView == null) {
                    DialogUtil.getInstance().cancelProgressDialog();
                    return;
                }
                mListView.onRefreshComplete();
                DialogUtil.getInstance().cancelProgressDialog();

                if (TextUtils.isEmpty(responseString)) {
                    return;
                }

                try {
                    if(response != null && response.request() != null) {
                        // Dispatch uses the string form of the request's tag, which matches the
                        // request class names, for example "DeleteMsgRequest". object holds the
                        // extra arguments given to sendRequest for that call.
                        switch (response.request().tag().toString()) {
                            case "GetWCMsgListRequest":
                                hasRequest = true;
                                String lastCreateTime = (String) object[0];
                                // Only page one of the combined view (-1) is saved as the per-user
                                // startup cache.
                                if (mWCId == -1 && TextUtils.isEmpty(lastCreateTime)) {
                                    CacheUtil.getInstance().saveAppData("icolleague_wc_first_page_data" + CacheUtil.getInstance().getUserId(), responseString);
                                }
                                //与第一页缓存数据的MD5比对
                                if (mWCMsgDatas.size() > 0 && TextUtils.equals(CacheUtil.getInstance().getAppData("icolleague_wc_first_page_data_md5"), MD5Util.MD5(responseString))) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mListView.onRefreshComplete();
                                            if (mWCMsgDatas.size() > 0) {
                                                WCMainFragment.this.lastCreateTime = mWCMsgDatas.get(mWCMsgDatas.size() - 1).creatTime;
                                            }
                                        }

                                    });

                                } else {
                                    CacheUtil.getInstance().saveAppData("icolleague_wc_first_page_data_md5", MD5Util.MD5(responseString));
                                }
                                // object[0] tells parseMsgList whether to replace the list (empty
                                // cursor) or append.
                                parseMsgList(responseString, lastCreateTime);
                                break;
                            case "DeleteMsgRequest":
                                parseDeleteMsg(responseString, object);
                                break;
                            case "DeleteCommentRequest":
                                parseDeleteComment(responseString, object);
                                break;
                            case "AddPraiseRequest":
                                parseAddPraiseItem(responseString, object);
                                break;
                            case "CancelPraiseRequest":
                                parseCancelPraiseItem(responseString, object);
                                break;
                            case "CollectRequest":
                                parseAddCollectItem(responseString, object);
                                break;
                            case "CancelCollectRequest":
                                parseCancelCollectItem(responseString, object);
                                break;
                            case "SetVoteRequest":
                                parseVoteResult(responseString, object);
                                break;
                            case "ApplyActiveRequest":
                                parseActiveResult(responseString, object);
                                break;
                            case "FinishTaskRequest":
                                parseTaskResult(responseString, object);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    public void fail(int code, String msg, Object... object) {
        // A failed request only stops the spinner and the dialog; the list and cursor stay as they
        // were, so a failed pull-up can be retried with the same cursor.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });

    }

    /**
     * Shared by the cache path in initData and the network path in success; an empty string
     * returns before any change, though mTopLayout is still shown afterwards only when no
     * exception escapes the early return (the return skips it).
     */
    private void parseMsgList(String responseString, String lastCreateTime) {
        try {
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            MsgListResponse listResponse = new MsgListResponse(responseString);

            // Code "1000" with non-null data is the path that updates the list; a null data field
            // leaves everything as it was.
            if (TextUtils.equals(listResponse.code, "1000")) {
                if (listResponse.data != null) {
                    // Page one: a non-empty groupName replaces mWCName, both titles update, id and
                    // name are stored in WCCacheUtil for other screens, and the old items are
                    // cleared before the new ones are added.
                    if (TextUtils.isEmpty(lastCreateTime)) {
                        if (!TextUtils.isEmpty(listResponse.groupName)) {
                            mWCName = listResponse.groupName;
                        }
                        mWCNameTv.setText(mWCName);
                        titleTv.setText(mWCName);

                        WCCacheUtil.getInstance().setWCid(mWCId);
                        WCCacheUtil.getInstance().setWCName(mWCName);
                        mWCMsgDatas.clear();
                    }
                    // Later pages are appended after existing items; the empty hint shows only
                    // when the combined list ends up empty.
                    mWCMsgDatas.addAll(listResponse.data);
                    if (mWCMsgDatas.isEmpty() == true) {
                        mEmptyTv.setVisibility(View.VISIBLE);
                    } else {
                        if (mEmptyTv.getVisibility() == View.VISIBLE) {
                            mEmptyTv.setVisibility(View.GONE);
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.setWcId(mWCId);
                    }
                    adapterNotifyChange();

                }
            } else {
                // Code "6030": the list is emptied, the cursor reset and the title kept; any other
                // code only shows the server message or a generic failure text.
                if (TextUtils.equals(listResponse.code, "6030")) {
                    Toast.makeText(getActivity(), TextUtils.isEmpty(listResponse.message) ? getString(R.string.base_toast_request_fail) : listResponse.message, Toast.LENGTH_SHORT).show();
                    mWCMsgDatas.clear();
                    adapterNotifyChange();
                    this.lastCreateTime = "";
                    titleTv.setText(mWCName);
                    mWCNameTv.setText(mWCName);
                } else {
                    Toast.makeText(getActivity(), TextUtils.isEmpty(listResponse.message) ? getString(R.string.base_toast_request_fail) : listResponse.message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after parsing, including after swallowed errors, so the top bar becomes visible
        // once the first parse finishes.
        mTopLayout.setVisibility(View.VISIBLE);
    }

    /**
     * All list-change notifications go through here; the body runs on the UI thread.
     */
    private synchronized void adapterNotifyChange() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mListView.onRefreshComplete();
                // Cursor follows the last item. Example: 10 items whose last creatTime is "T" give
                // cursor "T", and the next pull-up asks for items after T.
                if (mWCMsgDatas.size() > 0) {
                    lastCreateTime = mWCMsgDatas.get(mWCMsgDatas.size() - 1).creatTime;
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // An empty cursor here means the list is empty or the last item had no creatTime;
                // the view then jumps to the first row.
                if (TextUtils.isEmpty(lastCreateTime) == true) {
                    ListView listView = mListView.getRefreshableView();
                    listView.setSelection(0);//刷新后返回第一项
                }
            }
        });
    }

    /**
     * 解析删除微聊动态
     *
     * @param responseString 接口返回的JSON数据
     * @param object         传递过来的参数
     */
    private void parseDeleteMsg(String responseString, Object... object) {
        // Same lookup pattern as the other parse methods: object[0] is the msgId, found by linear
        // search; a missing row returns silently.
        try {
            BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(baseResponse.code, "1000")) {
                if (object == null) {
                    return;
                }
                // Unboxing to long requires the caller to pass a Long; the broadcast path
                // overwrites object[0] with a long for this reason.
                long msgId = (long) object[0];
                int pos = -1;
                for (int i = 0; i < mWCMsgDatas.size(); i++) {
                    if (mWCMsgDatas.get(i).msgId == msgId) {
                        pos = i;
                        break;
                    }
                }
                if (pos == -1) {
                    return;
                }
                // Extra bound check after the search, kept in every parse method.
                if (pos >= mWCMsgDatas.size()) {
                    return;
                }

                mWCMsgDatas.remove(pos);
                adapterNotifyChange();

                if (mWCMsgDatas.size() > 0) {
                    lastCreateTime = mWCMsgDatas.get(mWCMsgDatas.size() - 1).creatTime;
                }

            } else {
                Toast.makeText(getActivity(), TextUtils.isEmpty(baseResponse.message) ? getString(R.string.base_toast_delete_fail) : baseResponse.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析请求点赞
     *
     * @param responseString 接口返回的JSON数据
     * @param object         传递过来的参数
     */
    private void parseAddPraiseItem(String responseString, Object... object) {
        // A raw JSONObject is read here because the new like's record "id" is needed; non-"1000"
        // codes show the server message.
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String code = jsonObject.getString("code");

            if (TextUtils.equals("1000", code)) {
                if (object == null) {
                    return;
                }
                boolean isLike = (boolean) object[1];
                long msgId = (long) object[0];
                int pos = -1;
                for (int i = 0; i < mWCMsgDatas.size(); i++) {
                    if (mWCMsgDatas.get(i).msgId == msgId) {
                        pos = i;
                        break;
                    }
                }
                if (pos == -1) {
                    return;
                }
                if (pos >= mWCMsgDatas.size()) {
                    return;
                }

                //构造一个点赞
                WCMsgPriaseBean wcMsgPriaseBean = new WCMsgPriaseBean();
                // Local like record: server id, current group user id and name. Storing it in
                // isLikeId lets code 13 cancel it later without a reload.
                wcMsgPriaseBean.commentId = jsonObject.getInt("id");
                wcMsgPriaseBean.createBy = WCCacheUtil.getInstance().getWcUserId();
                wcMsgPriaseBean.creator = CacheUtil.getInstance().getChineseName();
                mWCMsgDatas.get(pos).content.likeList.add(wcMsgPriaseBean);
                mWCMsgDatas.get(pos).content.isLike = isLike;
                mWCMsgDatas.get(pos).content.isLikeId = wcMsgPriaseBean.commentId;

                adapterNotifyChange();
            } else {
                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析请求取消点赞
     *
     * @param responseString 接口返回的JSON数据
     * @param object         传递过来的参数
     */
    private void parseCancelPraiseItem(String responseString, Object... object) {
        // Reads the code with Gson into BaseResponse; on success removes the current user's first
        // entry from likeList.
        try {
            BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(baseResponse.code, "1000")) {
                if (object == null) {
                    return;
                }
                boolean isLike = (boolean) object[1];
                long msgId = (long) object[0];
                int pos = -1;
                for (int i = 0; i < mWCMsgDatas.size(); i++) {
                    if (mWCMsgDatas.get(i).msgId == msgId) {
                        pos = i;
                        break;
                    }
                }
                if (pos == -1) {
                    return;
                }
                if (pos >= mWCMsgDatas.size()) {
                    return;
                }
                // Removes only the first entry created by the current user, then stops.
                for (int i = 0; i < mWCMsgDatas.get(pos).content.likeList.size(); i++) {
                    if (mWCMsgDatas.get(pos).content.likeList.get(i).createBy == WCCacheUtil.getInstance().getWcUserId()) {
                        mWCMsgDatas.get(pos).content.likeList.remove(i);
                        break;
                    }
                }
                // isLike comes from object[1], which is false for the cancel request sent by code
                // 13.
                mWCMsgDatas.get(pos).content.isLike = isLike;
                adapterNotifyChange();

            } else {
                Toast.makeText(getActivity(), baseResponse.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求删除评论
     *
     * @param responseString 接口返回的JSON数据
     * @param object         传递过来的参数
     */
    private void parseDeleteComment(String responseString, Object... object) {
        // On failure no toast is shown; the post stays unchanged.
        try {
            BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(baseResponse.code, "1000")) {
                if (object == null) {
                    return;
                }
                long msgId = (long) object[0];
                int pos = -1;
                for (int i = 0; i < mWCMsgDatas.size(); i++) {
                    if (mWCMsgDatas.get(i).msgId == msgId) {
                        pos = i;
                        break;
                    }
                }
                if (pos == -1) {
                    return;
                }
                if (pos >= mWCMsgDatas.size()) {
                    return;
                }
                // object[1] must be an Integer comment id; only the first matching comment is
                // removed.
                int commentId = (int) object[1];
                for (int i = 0; i < mWCMsgDatas.get(pos).content.commentList.size(); i++) {
                    if (mWCMsgDatas.get(pos).content.commentList.get(i).commentId == commentId) {
                        mWCMsgDatas.get(pos).content.commentList.remove(i);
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
     * 解析添加收藏
     *
     * @param responseString 接口返回的JSON数据
     * @param object         传递过来的参数
     */
    private void parseAddCollectItem(String responseString, Object... object) {
        // Unlike the other parse methods, the server message is shown as a toast on success too.
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String code = jsonObject.getString("code");
            if (TextUtils.equals("1000", code)) {
                if (object != null) {
                    boolean isCollected = (boolean) object[1];
                    long msgId = (long) object[0];
                    int pos = -1;
                    for (int i = 0; i < mWCMsgDatas.size(); i++) {
                        if (mWCMsgDatas.get(i).msgId == msgId) {
                            pos = i;
                            break;
                        }
                    }
                    if (pos == -1) {
                        return;
                    }
                    if (pos >= mWCMsgDatas.size()) {
                        return;
                    }
                    //构造一个收藏
                    WCMsgPriaseBean wcMsgPriaseBean = new WCMsgPriaseBean();
                    wcMsgPriaseBean.commentId = jsonObject.getInt("id");
                    wcMsgPriaseBean.createBy = WCCacheUtil.getInstance().getWcUserId();
                    wcMsgPriaseBean.creator = CacheUtil.getInstance().getChineseName();

                    // Mirrors parseAddPraiseItem for favourites: the new record id goes into
                    // isCollectId so code 15 can cancel it.
                    mWCMsgDatas.get(pos).content.collectList.add(wcMsgPriaseBean);
                    mWCMsgDatas.get(pos).content.isCollected = isCollected;
                    mWCMsgDatas.get(pos).content.isCollectId = wcMsgPriaseBean.commentId;
                    adapterNotifyChange();
                }
                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析取消收藏
     *
     * @param responseString 接口返回的JSON数据
     * @param object         传递过来的参数
     */
    private void parseCancelCollectItem(String responseString, Object... object) {
        // Removes the current user's first favourite record and sets isCollected from object[1].
        try {
            BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(baseResponse.code, "1000")) {
                if (object == null) {
                    return;
                }
                boolean isCollected = (boolean) object[1];
                long msgId = (long) object[0];

                int pos = -1;
                for (int i = 0; i < mWCMsgDatas.size(); i++) {
                    if (mWCMsgDatas.get(i).msgId == msgId) {
                        pos = i;
                        break;
                    }
                }
                if (pos == -1) {
                    return;
                }
                if (pos >= mWCMsgDatas.size()) {
                    return;
                }
                for (int i = 0; i < mWCMsgDatas.get(pos).content.collectList.size(); i++) {
                    if (mWCMsgDatas.get(pos).content.collectList.get(i).createBy == WCCacheUtil.getInstance().getWcUserId()) {
                        mWCMsgDatas.get(pos).content.collectList.remove(i);
                        break;
                    }
                }
                mWCMsgDatas.get(pos).content.isCollected = isCollected;
                adapterNotifyChange();
            } else {
                Toast.makeText(getActivity(), baseResponse.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析设置投票结果
     *
     * @param responseString 接口返回的JSON数据
     * @param object         传递过来的参数
     */
    private void parseVoteResult(String responseString, Object... object) {
        // object[1] is the List passed as values[3] by sendVoteRequest and replaces both the
        // chosen and the result list.
        try {
            BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(baseResponse.code, "1000")) {
                if (object == null) {
                    return;
                }
                long msgId = (long) object[0];
                int pos = -1;
                for (int i = 0; i < mWCMsgDatas.size(); i++) {
                    if (mWCMsgDatas.get(i).msgId == msgId) {
                        pos = i;
                        break;
                    }
                }
                if (pos == -1) {
                    return;
                }
                if (pos >= mWCMsgDatas.size()) {
                    return;
                }

                List list = (List) object[1];
                // The voter count grows only on a first vote. Example: totalCount 5 with hasVoted
                // false becomes 6; voting again keeps 6.
                if (!mWCMsgDatas.get(pos).content.vote.hasVoted) {
                    mWCMsgDatas.get(pos).content.vote.totalCount++;
                }
                mWCMsgDatas.get(pos).content.vote.hasVoted = true;
                mWCMsgDatas.get(pos).content.vote.voteContentList.clear();
                mWCMsgDatas.get(pos).content.vote.voteContentList.addAll(list);
                mWCMsgDatas.get(pos).content.vote.voteResultList.clear();
                mWCMsgDatas.get(pos).content.vote.voteResultList.addAll(list);
                adapterNotifyChange();
            } else {
                Toast.makeText(getActivity(), TextUtils.isEmpty(baseResponse.message) ? getString(R.string.base_toast_request_fail) : baseResponse.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析活动结果
     *
     * @param responseString 接口返回的JSON数据
     * @param object         传递过来的参数
     */
    private void parseActiveResult(String responseString, Object... object) {
        // Three deltas track how the counts change: each removal of the current user from a list
        // subtracts 1, and adding to the chosen list adds 1.
        int nJoinCount = 0;
        int nnotJoinCount = 0;
        int nnotSureCount = 0;

        try {
            JSONObject jsonObject = new JSONObject(responseString);
            String code = jsonObject.getString("code");
            String message = jsonObject.getString("message");

            if (TextUtils.equals("1000", code)) {
                long msgId = (long) object[0];
                int pos = -1;
                for (int i = 0; i < mWCMsgDatas.size(); i++) {
                    if (mWCMsgDatas.get(i).msgId == msgId) {
                        pos = i;
                        break;
                    }
                }
                if (pos == -1) {
                    return;
                }
                WCMsgActiveBean activityBean = mWCMsgDatas.get(pos).content.activity;
                int isJoin = (int) object[1];
                // Each of the three lists drops the current user's entries; a null list is
                // replaced by an empty one so the add below has a target.
                if (activityBean.activityResult.join != null) {
                    for (int i = 0; i < activityBean.activityResult.join.size(); i++) {
                        if (activityBean.activityResult.join.get(i).userId == WCCacheUtil.getInstance().getWcUserId()) {
                            activityBean.activityResult.join.remove(i);
                            nJoinCount--;
                        }
                    }
                } else {
                    activityBean.activityResult.join = new ArrayList<>();
                }
                if (activityBean.activityResult.notjoin != null) {
                    for (int i = 0; i < activityBean.activityResult.notjoin.size(); i++) {
                        if (activityBean.activityResult.notjoin.get(i).userId == WCCacheUtil.getInstance().getWcUserId()) {
                            activityBean.activityResult.notjoin.remove(i);
                            nnotJoinCount--;
                        }
                    }
                } else {
                    activityBean.activityResult.notjoin = new ArrayList<>();
                }
                if (activityBean.activityResult.notsurejoin != null) {
                    for (int i = 0; i < activityBean.activityResult.notsurejoin.size(); i++) {
                        if (activityBean.activityResult.notsurejoin.get(i).userId == WCCacheUtil.getInstance().getWcUserId()) {
                            activityBean.activityResult.notsurejoin.remove(i);
                            nnotSureCount--;
                        }
                    }
                } else {
                    activityBean.activityResult.notsurejoin = new ArrayList<>();
                }

                // New attendee entry built from the current group user id and cached name.
                UserBean userBean = new UserBean();
                userBean.userId = WCCacheUtil.getInstance().getWcUserId();
                userBean.userName = CacheUtil.getInstance().getChineseName();

                // Option 1 adds to join, 2 to notjoin, 3 to notsurejoin. Any other value only
                // removes the user and stores isJoin.
                switch (isJoin) {
                    case 1:
                        activityBean.activityResult.join.add(userBean);
                        nJoinCount++;
                        break;
                    case 2:
                        activityBean.activityResult.notjoin.add(userBean);
                        nnotJoinCount++;
                        break;
                    case 3:
                        activityBean.activityResult.notsurejoin.add(userBean);
                        nnotSureCount++;
                        break;
                }
                // Example: the user moves from notjoin to join; the deltas are join +1 and notjoin
                // -1, so counts 3/2 become 4/1.
                mWCMsgDatas.get(pos).content.activity.joinCount += nJoinCount;
                mWCMsgDatas.get(pos).content.activity.notjoinCount += nnotJoinCount;
                mWCMsgDatas.get(pos).content.activity.notsureCount += nnotSureCount;
                mWCMsgDatas.get(pos).content.activity.isJoin = isJoin;
                adapterNotifyChange();
            } else {
                Toast.makeText(getActivity(), TextUtils.isEmpty(message) ? getString(R.string.base_toast_request_fail) : message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析任务结果
     *
     * @param responseString 接口返回的JSON数据
     * @param object         传递过来的参数
     */
    private void parseTaskResult(String responseString, Object... object) {
        // object carries [msgId, itemId, newFlag] from operateTaskRequest.
        try {
            BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
            if (TextUtils.equals(baseResponse.code, "1000")) {
                if (object == null) {
                    return;
                }
                long msgId = (long) object[0];
                int pos = -1;
                for (int i = 0; i < mWCMsgDatas.size(); i++) {
                    if (mWCMsgDatas.get(i).msgId == msgId) {
                        pos = i;
                        break;
                    }
                }
                if (pos == -1) {
                    return;
                }
                if (pos >= mWCMsgDatas.size()) {
                    return;
                }
                // object[1] and object[2] must be Integers: the task item id and the flipped
                // finish flag.
                int itemId = (int) object[1];
                int isFinish = (int) object[2];
                WCMsgTaskBean wcMsgTaskBean = mWCMsgDatas.get(pos).content.task;
                ArrayList<WCMsgTaskResultBean> finishTaskItemList = new ArrayList<>();
                ArrayList<WCMsgTaskResultBean> unfinishTaskItemList = new ArrayList<>();
                ArrayList<WCMsgTaskResultBean> allTaskItemList = new ArrayList<>();
                // The matching item gets the new status, the current time in ms as realFinishAt,
                // its formatted form and the current user as finisher; each item is then sorted by
                // status.
                for (int i = 0; i < wcMsgTaskBean.taskResultList.size(); i++) {
                    if (wcMsgTaskBean.taskResultList.get(i).itemId == itemId) {
                        wcMsgTaskBean.taskResultList.get(i).status = isFinish;
                        long currentTime = new Date().getTime();
                        wcMsgTaskBean.taskResultList.get(i).realFinishAt = currentTime + "";
                        wcMsgTaskBean.taskResultList.get(i).realFinishAtStr = DateUtil.getYearMonDayTime(currentTime);
                        wcMsgTaskBean.taskResultList.get(i).realFinishor = CacheUtil.getInstance().getChineseName();
                    }
                    // Status 1 counts as finished; every other value goes to the unfinished list.
                    if (wcMsgTaskBean.taskResultList.get(i).status == 1) {//已完成
                        finishTaskItemList.add(wcMsgTaskBean.taskResultList.get(i));
                    } else {
                        unfinishTaskItemList.add(wcMsgTaskBean.taskResultList.get(i));
                    }
                    allTaskItemList.add(wcMsgTaskBean.taskResultList.get(i));

                }
                // The three lists are replaced with new instances rather than cleared, so the task
                // bean no longer shares them with the old ones.
                mWCMsgDatas.get(pos).content.task.taskFinishResultList = finishTaskItemList;
                mWCMsgDatas.get(pos).content.task.taskUnFinishResultList = unfinishTaskItemList;
                mWCMsgDatas.get(pos).content.task.taskResultList = allTaskItemList;

                // Example: three items, two with status 1 after the update, give finishCount 2 and
                // totalCount 3.
                mWCMsgDatas.get(pos).content.task.finishCount = finishTaskItemList.size();
                mWCMsgDatas.get(pos).content.task.totalCount = allTaskItemList.size();
                adapterNotifyChange();
            } else {
                Toast.makeText(getActivity(), TextUtils.isEmpty(baseResponse.message) ? getString(R.string.base_toast_request_fail) : baseResponse.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cross-fades the two title bars from the avatar's on-screen position and switches the status
     * bar style at the ends of the range.
     */
    private void setStatusBar() {

        int alpha = 0;
        if (!isShow) {
            return;
        }
        if (mUserHeaderIv == null || mRootView == null) {
            return;
        }
        try {
            // location[1] is the avatar's Y on screen; as the header scrolls up the value shrinks
            // and so does alpha.
            int[] location = new int[2];
            mUserHeaderIv.getLocationOnScreen(location);
            int itemY = location[1];
            itemY -= dis;

            // Example: dis 216 px (72dp at 3x) and avatar Y 456 give (456 - 216) / 3 = 80.
            alpha = itemY / 3;
            // Above 100 alpha is clamped and the status bar set with true; at 10 or below it is
            // set to 0 and the STATUS_BAR_WHITE metadata decides. Values 11-100 change only the
            // bar alphas.
            if (alpha > 100) {
                alpha = 100;
                ICViewUtil.setStatusBarTranslucentFullScreen(activity, mRootView.findViewById(R.id.status_layout), true);
            } else if (alpha <= 10) {
                alpha = 0;
                ICViewUtil.setStatusBarTranslucentFullScreen(activity, mRootView.findViewById(R.id.status_layout), AppManagerUtil.getBooleanMetaDataByKey(getActivity(), "STATUS_BAR_WHITE"));
            }

            // At alpha 80 the menu bar shows at 0.8 and the top layout at 0.2; the two always sum
            // to 1.
            mMenuLayout.setAlpha(alpha / 100f);// 从上下滑动不同
            mTopLayout.setAlpha((100 - alpha) / 100f);// 从下远上滑动不同
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clean-up runs after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this fragment's network observer and both receivers, so no later broadcast reaches
        // a destroyed fragment.
        NetWorkObserver.getInstance().removeObserver(this, WCMainFragment.class);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMsgRefreshBroadcastReceiver);
        getActivity().unregisterReceiver(mNetCheckReceiver);
        // Fields are nulled so late network callbacks find mListView null; success then only
        // closes the dialog and returns.
        wcAdapterItemOperate = null;
        mMsgRefreshBroadcastReceiver = null;
        mListView = null;
        mAdapter = null;
        mWCMsgDatas = null;
        titleTv = null;
        mWCNameTv = null;
        lastCreateTime = null;
        mWCName = null;
    }

    /**
     * Blanks the pull, release and refreshing texts on both the header and the footer, leaving
     * only the loading indicators.
     */
    private void initListViewLabel() {
        //下拉和上拉的提示文字置空
        ILoadingLayout headerLabel = mListView.getLoadingLayoutProxy(true, false);
        headerLabel.setPullLabel("");
        headerLabel.setReleaseLabel("");
        headerLabel.setRefreshingLabel("");
        ILoadingLayout footerLabel = mListView.getLoadingLayoutProxy(false, true);
        footerLabel.setPullLabel("");
        footerLabel.setReleaseLabel("");
        footerLabel.setRefreshingLabel("");
    }

    /**
     * Created in onCreate and unregistered from LocalBroadcastManager in onDestroy.
     */
    private MsgRefreshBroadcastReceiver mMsgRefreshBroadcastReceiver;

    /**
     * Registered on the activity in onCreate and unregistered in onDestroy.
     */
    private NetCheckReceiver mNetCheckReceiver;


    /**
     * Also called directly by MsgRefreshBroadcastReceiver with RESULT_OK, so results from screens
     * started with startActivity arrive here too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 25://选择图片
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // A missing select_full_image extra counts as true; an empty or missing
                        // path list is ignored.
                        boolean selectedFullImage = data.getBooleanExtra("select_full_image", true);
                        ArrayList<String> resultPicPathPaths = data.getStringArrayListExtra("select_result");
                        if (resultPicPathPaths != null && !resultPicPathPaths.isEmpty()) {
                            if (wcCommentActionSheet != null) {
                                wcCommentActionSheet.addImageList(resultPicPathPaths, selectedFullImage);
                            }
                        }
                    }
                }
                break;
            case 26://拍照
                if (resultCode == Activity.RESULT_OK) {
                    // Camera results carry no data; the photo path is rebuilt from the image
                    // directory and the cached picture name.
                    String cameraImgName = CacheUtil.getInstance().getPicName();
                    List<String> imagePathList = new ArrayList<>();
                    String imagePath = FilePathUtil.getInstance().getImagePath() + cameraImgName;
                    imagePathList.add(imagePath);

                    if (wcCommentActionSheet != null) {
                        wcCommentActionSheet.addImageList(imagePathList, true);
                    }
                }
                break;
            case 27://选择视频回到界面
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The picked video's Uri is turned into a file path before it is handed to
                        // the sheet.
                        Uri uri = data.getData();
                        String videoPath = WCUtil.getPath(getActivity(), uri);

                        if (wcCommentActionSheet != null) {
                            wcCommentActionSheet.addVideo(videoPath);
                        }
                    }
                }
                break;
            case 28://添加视频
                if (resultCode == Activity.RESULT_OK) {
                    // Recorded videos are found in the same way from the video directory and the
                    // cached file name.
                    String imgPath = CacheUtil.getInstance().getVideoFileName();
                    String videoPath = FilePathUtil.getInstance().getVideoPath() + imgPath;

                    if (wcCommentActionSheet != null) {
                        wcCommentActionSheet.addVideo(videoPath);
                    }
                }
                break;
            case 29://@参与人回调
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // The mentioned people arrive as a serialized list under NAME_LIST and are
                        // passed to the sheet as they are.
                        ArrayList userBeans = (ArrayList) data.getSerializableExtra("NAME_LIST");

                        if (wcCommentActionSheet != null) {
                            wcCommentActionSheet.setAtPerson(userBeans);
                        }

                    }
                }
                break;
            // The background dialog has already saved the new URL in the cache, so only the image
            // needs reloading.
            case 2000:
                //更换背景图
                ImageLoader.getInstance().displayImage(CacheUtil.getInstance().getAppData("ic_wc_bg_image_url"), mTopBgIv);//获取我的微聊背景图
                break;
            default:
                // Every other code acts only when the result has a "refresh" extra set to true.
                if (data != null) {
                    if (data.getBooleanExtra("refresh", false)) {//是否要进行刷新
                        // 501 reloads page one at once when shown; when hidden it clears
                        // hasRequest so the next show triggers the load.
                        if (requestCode == 501) {//创建了微聊
                            lastCreateTime = "";
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            if (isShow) {
                                refreshDataList(true);
                            } else {
                                hasRequest = false;
                                mListView.setForeRefresh(true);
                                mListView.onRefreshComplete();
                            }
                        } else if (requestCode == 511) {//解散或删除群
                            // A missing wcId extra gives -1, which matches items whose wcId is -1.
                            int removietWcId = data.getIntExtra("wcId", -1);
                            // Iterating from the end keeps the indices still to be visited valid
                            // while items are removed.
                            for (int i = mWCMsgDatas.size() - 1; i > -1; i--) {
                                if (mWCMsgDatas.get(i).wcId == removietWcId) {
                                    mWCMsgDatas.remove(i);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            if (mWCMsgDatas.size() > 0) {
                                lastCreateTime = mWCMsgDatas.get(mWCMsgDatas.size() - 1).creatTime;
                            } else {
                                lastCreateTime = "";
                            }
                        } else {
                            // Other codes look up the row by msgId; a missing extra gives 0.
                            long msgId = data.getLongExtra("msgId", 0);
                            int pos = -1;
                            for (int i = 0; i < mWCMsgDatas.size(); i++) {
                                if (mWCMsgDatas.get(i).msgId == msgId) {
                                    pos = i;
                                    break;
                                }
                            }
                            if (pos == -1) {
                                if (requestCode == 506) {
                                    //当前显示的群已不可用，切回全部
                                    int removietWcId = data.getIntExtra("wcId", -2);
                                    // The default -2 matches no group id, including -1, so only an
                                    // explicit wcId equal to the shown group switches the view
                                    // back to the combined list.
                                    if ((removietWcId > -2) && removietWcId == mWCId) {
                                        mWCId = -1;
                                        mWCName = getString(R.string.base_label_all2);
                                        mListView.onRefreshComplete();
                                        mListView.setRefreshing();
                                        return;
                                    }

                                }
                            } else {
                                switch (requestCode) {
                                    case 503://任务更新
                                        // 503 replaces the task's items and attachments with the
                                        // edited versions from the result intent.
                                        ArrayList<WCMsgTaskResultBean> lists = (ArrayList<WCMsgTaskResultBean>) data.getSerializableExtra("taskItemList");
                                        List<WCMsgTaskResultBean> newFinishTaskItemList = new ArrayList<>();
                                        List<WCMsgTaskResultBean> newunFinishTaskItemList = new ArrayList<>();
                                        ArrayList serializableExtra = (ArrayList) data.getSerializableExtra("attachList");
                                        mWCMsgDatas.get(pos).content.attachList.clear();
                                        if (serializableExtra != null && serializableExtra.size() > 0) {
                                            mWCMsgDatas.get(pos).content.attachList.addAll(serializableExtra);
                                        }
                                        // newEndTime starts at "0" and takes an item's finishAt
                                        // whenever DateUtil.getCompareTimeResult(current,
                                        // finishAt) is below 1; items without finishAt are
                                        // skipped, so with none it stays "0".
                                        String newEndTime = "0";
                                        for (int i = 0; i < lists.size(); i++) {
                                            //构造item下标
                                            WCMsgTaskResultBean resultBean = lists.get(i);
                                            // Item numbers are rebuilt as 1-based strings in list
                                            // order: "1", "2", "3".
                                            resultBean.num = (i + 1) + "";
                                            if (lists.get(i).status == 1) {
                                                newFinishTaskItemList.add(lists.get(i));
                                            } else {
                                                newunFinishTaskItemList.add(lists.get(i));
                                            }
                                            //获取任务最后的结束时间
                                            if(!TextUtils.isEmpty(lists.get(i).finishAt)) {
                                                // The fully qualified DateUtil here is a different
                                                // class from the imported baseutil DateUtil used for
                                                // formatting.
                                                if (com.velnevik.icolleague2.utils.DateUtil.getCompareTimeResult(newEndTime, lists.get(i).finishAt) < 1) {
                                                    newEndTime = lists.get(i).finishAt;
                                                }
                                            }
                                        }

                                        // The value is at least "0", so endTime is always
                                        // rewritten and parsed as milliseconds for the display
                                        // string.
                                        if (!TextUtils.isEmpty(newEndTime)) {
                                            mWCMsgDatas.get(pos).content.task.endTime = newEndTime;
                                            mWCMsgDatas.get(pos).content.task.endTimeStr = DateUtil.getYearMonDayTime(Long.parseLong(newEndTime));
                                        }


                                        //构成新的list
                                        mWCMsgDatas.get(pos).content.task.taskResultList.clear();
                                        mWCMsgDatas.get(pos).content.task.taskFinishResultList.clear();
                                        mWCMsgDatas.get(pos).content.task.taskUnFinishResultList.clear();
                                        mWCMsgDatas.get(pos).content.task.taskResultList.addAll(lists);
                                        mWCMsgDatas.get(pos).content.task.taskFinishResultList.addAll(newFinishTaskItemList);
                                        mWCMsgDatas.get(pos).content.task.taskUnFinishResultList.addAll(newunFinishTaskItemList);
                                        // Counts come from the rebuilt lists, and the task title
                                        // is replaced with the one from the result.
                                        mWCMsgDatas.get(pos).content.task.finishCount = mWCMsgDatas.get(pos).content.task.taskFinishResultList.size();
                                        mWCMsgDatas.get(pos).content.task.totalCount = mWCMsgDatas.get(pos).content.task.taskResultList.size();
                                        mWCMsgDatas.get(pos).title = data.getStringExtra("task_title");
                                        adapterNotifyChange();
                                        break;
                                    case 502://新增评论
                                                // 502 appends the new comment after formatting user
                                                // mentions for display.
                                                WCMsgCommentBean commentBean = (WCMsgCommentBean) data.getSerializableExtra("comment");
                                                commentBean.contentFormat = BaseUtil.getFormatUserToName(commentBean.content);
                                                // A comment whose id is already in the list is not
                                                // added again, so the same result delivered twice
                                                // leaves one copy.
                                                boolean isExist = false;
                                                for (int i = 0; i < mWCMsgDatas.get(pos).content.commentList.size(); i++) {
                                                    if (mWCMsgDatas.get(pos).content.commentList.get(i).commentId == commentBean.commentId) {
                                                        isExist = true;
                                                    }
                                                }
                                                if (!isExist) {
                                                    mWCMsgDatas.get(pos).content.commentList.add(commentBean);
                                                }
                                        adapterNotifyChange();
                                        break;
                                    case 504://话题更新
                                        // 504 and 505 do the same thing: the topic list is
                                        // replaced, or emptied when the extra is missing.
                                        ArrayList topicBeans = (ArrayList) data.getSerializableExtra("topicList");
                                        mWCMsgDatas.get(pos).content.topicList.clear();
                                        if (topicBeans != null) {
                                            mWCMsgDatas.get(pos).content.topicList.addAll(topicBeans);
                                        }
                                        adapterNotifyChange();
                                        break;
                                    case 505://话题更新
                                        ArrayList topicbeans = (ArrayList) data.getSerializableExtra("topicList");
                                        mWCMsgDatas.get(pos).content.topicList.clear();
                                        if (topicbeans != null) {
                                            mWCMsgDatas.get(pos).content.topicList.addAll(topicbeans);
                                        }
                                        adapterNotifyChange();
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Runs on every page-one refresh; without a board config or URL no request is made.
     */
    private void getBannerData() {
        try {// 增加异常捕获
            if (null == InitConfig.getInstance().wcDisplayBoard || TextUtils.isEmpty(InitConfig.getInstance().wcDisplayBoard.requstUrl)) {
                return;
            }
            // Uses its own callback instead of this fragment's success(), so the tag dispatch
            // there never sees banner replies.
            ICWCNetWork.getInstance().sendRequest2(new GetWcBannerRequst(), new NetWorkCallback() {
                @Override
                public void success(String responseString, Response response, Object... object) {

                    try {
                        // A body containing "err" is ignored and the previous banner data stays in
                        // the cache.
                        if (response.isSuccessful()) {
                            if (responseString.contains("err")) {
                                return;
                            }
                            // The body is cached first; refreshBannerListh reads it back from the
                            // cache on the UI thread.
                            CacheUtil.getInstance().setWCBannerMd5Data(responseString);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshBannerListh();
                                }
                            });


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int code, String msg, Object... object) {

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * 刷新banner,完成首页banner的数据绑定
     */
    private void refreshBannerListh() {
        // Builds the carousel only from the cached JSON, so it works offline with the last saved
        // data.
        try {// 增加异常捕获
            // A new banner view replaces the old one below, so earlier settings never carry over.
            mConvenientBanner = new ConvenientBanner<BannerBean>(getActivity());
            mBannerList.clear();
            // No cached data hides the container.
            String bannerMd5Data = CacheUtil.getInstance().getWCBannerMd5Data();
            if (!TextUtils.isEmpty(bannerMd5Data)) {
                Gson gson = new Gson();
                BannerResponse bannerResponse = gson.fromJson(bannerMd5Data, BannerResponse.class);
                if(bannerResponse != null && bannerResponse.data.size() > 0) {
                    mBannerList.addAll(bannerResponse.data);
                }

                // More than one item: looping with visible dots. One or none: transparent dots and
                // no loop. Auto-turning every 5000 ms is started in both cases.
                if (mBannerList.size() > 1) {
                    mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator, R.drawable.base_indicator_focused});
                    mConvenientBanner.setCanLoop(true);
                } else {
                    mConvenientBanner.setPageIndicator(new int[]{R.drawable.base_indicator_trans, R.drawable.base_indicator_trans});
                    mConvenientBanner.setCanLoop(false);
                }
                //设置自动滚动
                mConvenientBanner.startTurning(5000);
                //设置文本位置
                final String textPosition = InitConfig.getInstance().wcDisplayBoard.textPosition;
                // The dot row goes opposite the caption: captions on the left ("left-bottom" or
                // "left-top") move the dots right, and any other or missing position keeps them
                // left.
                if (TextUtils.isEmpty(textPosition)) {
                    mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
                } else {
                    switch (textPosition) {
                        case "left-bottom":
                        case "left-top":
                            mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                            break;
                        default:
                            mConvenientBanner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_LEFT);
                            break;
                    }
                }

                // The old banner view is removed before the new one is added, so the container
                // holds one carousel.
                mRollViewContainerLayout.removeAllViews();
                mRollViewContainerLayout.addView(mConvenientBanner);
                // Each page holder gets the configured text colour and position and the item
                // layout.
                mConvenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
                    @Override
                    public BannerHolderView createHolder() {
                        return new BannerHolderView(InitConfig.getInstance().wcDisplayBoard.textColor, textPosition, R.layout.wc2_banner_item);
                    }
                }, mBannerList);
                mConvenientBanner.notifyDataSetChanged();
                // A tap works only online, with a non-empty targetUrl and a controller set; the
                // existing in-app browser is closed and the tap is logged before the page opens.
                mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (NetWorkUtil.isNetworkConnected(getActivity())) {
                            BannerBean bannerBean = mBannerList.get(position);
                            if (!TextUtils.isEmpty(bannerBean.targetUrl) && !ICContext.getInstance().isAppStoreControllerEmpty()) {
                                //使用app中的方式进行转跳
                                ConfigUtil.getInst().finishActivityByName("ICBrowserActivity");// 关闭已打开的浏览器界面

                                // Records this page as the origin action code and logs a banner
                                // action before opening the web page.
                                CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("wcMainPageAction"));
                                ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcBannerAction");
                                ICContext.getInstance().getAppStoreController().openWebViewPluginActivity(getActivity(), bannerBean.targetUrl, "", bannerBean.summary, "4", "");
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Data that parsed to an empty list still hides the container.
                if (mBannerList.size() > 0) {
                    mRollViewContainerLayout.setVisibility(View.VISIBLE);
                } else {
                    mRollViewContainerLayout.setVisibility(View.GONE);
                }
            } else {
                mRollViewContainerLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * isForce is sent as the extra request argument and comes back as object[0] in the callback.
     */
    private void getWcBg(boolean isForce) {
        // Like the banner and ad calls, this uses its own callback; failures are ignored and the
        // cached background stays.
        NetWork.getInstance().sendRequest(new GetWCbgRequest(), new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... object) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String rsCode = jsonObject.getString("code");
                    if (TextUtils.equals(rsCode, "1000")) {
                        JSONObject baseObject = jsonObject.getJSONObject("data");
                        String wcBgId = baseObject.getString("attachId"); //图片Id
                        // A value of 0 in "default" means the attach id is converted into a
                        // download URL; otherwise the id is used as the image source as it is.
                        if (baseObject.getInt("default") == 0) {
                            wcBgId = ConfigUtil.getInst().getDownloadUrl(wcBgId);//非默认图片时转换为下载地址
                        }

                        // The cache and the image are updated only when the URL changed or the
                        // call was forced, avoiding a redundant reload on every resume.
                        if (!TextUtils.equals(wcBgId, CacheUtil.getInstance().getAppData("ic_wc_bg_image_url")) || (boolean) object[0]) {
                            CacheUtil.getInstance().saveAppData("ic_wc_bg_image_url", wcBgId);
                            if (null != mTopBgIv) {
                                //微聊背景图
                                ImageLoader.getInstance().displayImage(wcBgId, mTopBgIv);//获取我的微聊背景图
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int code, String responseString, Object... object) {

            }
        }, isForce);
    }

    /**
     * Skipped offline; there is no toast because this runs in the background.
     */
    private void getWCAd() {
        // Results are cached under the ic_wc_ad_* keys, and the dialog opens only when the active
        // conditions below hold.
        if (!NetWorkUtil.isNetworkConnected(getActivity())) {
            return;
        }
        NetWork.getInstance().sendRequest(new GetWCAdRequest(), new NetWorkCallback() {

            @Override
            public void success(String responseString, Response response, Object... object) {
                Log.i("info", "response = " + responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    String rsCode = jsonObject.getString("code");
                    if (TextUtils.equals(rsCode, "1000")) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Status, dates, theme and banners are cached on every "1000" reply,
                        // whether or not the dialog is shown.
                        CacheUtil.getInstance().saveAppData("ic_wc_ad_active_status", dataObject.getInt("actStatus") + "");
                        if (dataObject.has("startDate")) {
                            CacheUtil.getInstance().saveAppData("ic_wc_ad_active_startDate", DateUtil.getStringToDate2(dataObject.getString("startDate")) + "");
                            CacheUtil.getInstance().saveAppData("ic_wc_ad_active_endDate", DateUtil.getStringToDate2(dataObject.getString("endDate")) + "");
                        }

                        String actTheme = dataObject.getString("actTheme");
                        CacheUtil.getInstance().saveAppData("ic_wc_ad_active_title", actTheme);
                        JSONObject adPicJSON = dataObject.getJSONObject("adPic");

                        // A missing or unreadable last-show time stays 0, so the interval check
                        // below passes at once.
                        long adTime = 0;
                        try {
                            adTime = Long.parseLong(CacheUtil.getInstance().getAppData("ic_wc_ad_show_time"));
                        } catch (Exception e) {

                        }

                        // With no banners the cached banner value is emptied; the ratio is stored
                        // only when banners exist.
                        if (dataObject.has("banners") && dataObject.getJSONArray("banners").length() > 0) {
                            double ratio = dataObject.getDouble("ratio");
                            CacheUtil.getInstance().saveAppData("ic_wc_ad_active_banner_height", ratio + "");
                            CacheUtil.getInstance().saveAppData("ic_wc_ad_active_banner", dataObject.getJSONArray("banners").toString());
                        } else {
                            CacheUtil.getInstance().saveAppData("ic_wc_ad_active_banner", "");
                        }
                        // Shown only while actStatus is 1 and actInterval hours have passed.
                        // Example: actInterval 24 needs 24 * 3600 * 1000 = 86,400,000 ms; 3600L
                        // keeps the product in long arithmetic.
                        if (dataObject.getInt("actStatus") == 1 && (System.currentTimeMillis() - adTime > dataObject.getInt("actInterval") * 3600L * 1000)) {
                            String adImgUrl = ConfigUtil.getInst().getDownloadUrl(adPicJSON.getString("attachId"));
                            int width = adPicJSON.getInt("width");
                            int height = adPicJSON.getInt("height");
                            showAdActive(actTheme, adImgUrl, width, height);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int code, String responseString, Object... object) {

            }
        });
    }

    /**
     * Ignored while the page is hidden or detached, so a reply that arrives late does not open a
     * dialog elsewhere.
     */
    private void showAdActive(final String adTitle, final String adImgUrl, final int width, final int height) {
        if (!isShow || getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The previous ad dialog is dismissed first so at most one stays open.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = new WCAdActiveDialog(getActivity(), adTitle, adImgUrl, width, height);
                    dialog.show();
                    // The show time is saved only after show() succeeds, which restarts the
                    // interval checked in getWCAd.
                    CacheUtil.getInstance().saveAppData("ic_wc_ad_show_time", System.currentTimeMillis() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Attaches a view given by the caller to the root RelativeLayout with the given params; any
     * error is printed and ignored.
     */
    @Override
    public void initAdvertisingView(View handleAdvertisingView, RelativeLayout.LayoutParams params) {
        try {
            // Checks that the fragment's view contains the root container before casting and
            // adding.
            if (getView().findViewById(R.id.wc_main_root_view) != null)
                ((RelativeLayout) getView().findViewById(R.id.wc_main_root_view)).addView(handleAdvertisingView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static nested receiver with a WeakReference, so a registered receiver does not keep the
     * fragment in memory.
     */
    public static class NetCheckReceiver extends BroadcastReceiver {
        /**
         * Dereferenced on every broadcast; a cleared reference throws and is caught below.
         */
        private final WeakReference<WCMainFragment> wcMainFragment;

        public NetCheckReceiver(WCMainFragment wcMainFragment) {
            this.wcMainFragment = new WeakReference<>(wcMainFragment);
        }

        /**
         * Reacts only to the connectivity action.
         */
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // 监听网络状态变化
                if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                    // Broadcasts that report no connectivity are ignored; only regained
                    // connections go on.
                    if (intent.getBooleanExtra("noConnectivity", false)) {
                        return;
                    }
                    // An empty cursor means no page is loaded yet (or the list is empty); then the
                    // spinner is reset and, when visible, a reload starts.
                    if (TextUtils.isEmpty(wcMainFragment.get().lastCreateTime) && wcMainFragment.get().mListView != null) {
                        wcMainFragment.get().mListView.onRefreshComplete();
                        if (wcMainFragment.get().isShow || wcMainFragment.get().hasBack) {
                            wcMainFragment.get().mListView.setRefreshing();
                        }
                    }
                    // Other observers of the network subject are told the connection is back,
                    // whatever the list state.
                    NetSubject.getInstance().notifyObservers(true);//监听网络
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void clearUnReadNum() {
    }

    /**
     * Static receiver for local broadcasts from other screens; it applies their results to this
     * fragment's list through onActivityResult or the parse methods.
     */
    public static class MsgRefreshBroadcastReceiver extends BroadcastReceiver {
        private final WeakReference<WCMainFragment> wcMainFragment;

        public MsgRefreshBroadcastReceiver(WCMainFragment wcMainFragment) {
            this.wcMainFragment = new WeakReference<>(wcMainFragment);
        }

        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Forwarded intents go straight to onActivityResult with RESULT_OK; a missing
                // WC_INTENT_REQUEST_CODE gives 500.
                if (TextUtils.equals(Constants.getWcIntentAction(wcMainFragment.get().getActivity()), action)) {//转交onActivityResult处理
                    int requestCode = intent.getIntExtra("WC_INTENT_REQUEST_CODE", 500);
                    wcMainFragment.get().onActivityResult(requestCode, Activity.RESULT_OK, intent);
                } else if (TextUtils.equals(Constants.getWcUpdateAction(wcMainFragment.get().getActivity()), action) ||
                        TextUtils.equals(Constants.getWcUpdateAction2(wcMainFragment.get().getActivity()), action)) {
                    // refreshList true cancels any pending list request and reloads page one
                    // without a progress dialog.
                    boolean needUpdate = intent.getBooleanExtra("refreshList", false);
                    if (needUpdate) {
                        //更新数据
                        ICHttpClient.getInstance().cancelRequestByUrl(WCConfigUtil.getInst().getWCMsgListUrl());
                        wcMainFragment.get().lastCreateTime = "";
                        wcMainFragment.get().getDataList(false, wcMainFragment.get().lastCreateTime);
                    } else {
                        // Otherwise the broadcast targets one message: msgId and requestCode
                        // (default 500) are read, and nothing happens unless that message is in
                        // the list.
                        long msgId = intent.getLongExtra("msgId", 0);
                        int reqCode = intent.getIntExtra("requestCode", 500);
                        int pos = -1;
                        for (int i = 0; i < wcMainFragment.get().mWCMsgDatas.size(); i++) {
                            if (wcMainFragment.get().mWCMsgDatas.get(i).msgId == msgId) {
                                pos = i;
                                break;
                            }
                        }
                        if (pos > -1) {
                            intent.putExtra("msgId", msgId);
                            // Without requestTag the intent is treated as an activity result for
                            // reqCode; with one, it replays a network reply produced elsewhere.
                            String requestTag = intent.getStringExtra("requestTag");
                            if (TextUtils.isEmpty(requestTag)) {
                                wcMainFragment.get().onActivityResult(reqCode, Activity.RESULT_OK, intent);
                            } else {
                                String responseString = intent.getStringExtra("responseString");
                                // The replayed arguments come as a serialized Object[]; an empty
                                // or missing array skips the replay.
                                Object[] object = (Object[]) intent.getSerializableExtra("object");
                                if (object != null && object.length > 0) {
                                    // object[0] is replaced with the long msgId so the parse
                                    // methods' (long) cast and row lookup match this list.
                                    object[0] = msgId;
                                    int nRefreshRequest = -1;
                                    // Maps the tag to a case number; unknown tags stay -1 and
                                    // reach no parse method.
                                    switch (requestTag) {
                                        case "DeleteMsgRequest":
                                            nRefreshRequest = 4;
                                            break;
                                        case "DeleteCommentRequest":
                                            nRefreshRequest = 2;
                                            break;
                                        case "AddPraiseRequest":
                                            nRefreshRequest = 0;
                                            break;
                                        case "CancelPraiseRequest":
                                            nRefreshRequest = 1;
                                            break;
                                        case "CollectRequest":
                                            nRefreshRequest = 7;
                                            break;
                                        case "CancelCollectRequest":
                                            nRefreshRequest = 8;
                                            break;
                                        case "SetVoteRequest":
                                            nRefreshRequest = 3;
                                            break;
                                        case "FinishTaskRequest":
                                            nRefreshRequest = 6;
                                            break;
                                        case "ApplyActiveRequest":
                                            nRefreshRequest = 5;
                                            break;
                                    }

                                    // Each case calls the same parse method success() uses for
                                    // that tag, so a change made on another screen is applied here
                                    // as if the request had been sent from this list.
                                    switch (nRefreshRequest) {
                                        case 0:
                                            //点赞
                                            wcMainFragment.get().parseAddPraiseItem(responseString, object);
                                            break;
                                        case 1:
                                            //取消点赞
                                            wcMainFragment.get().parseCancelPraiseItem(responseString, object);
                                            break;
                                        case 2:
                                            //删除评论
                                            wcMainFragment.get().parseDeleteComment(responseString, object);
                                            break;
                                        case 3:
                                            //投票结果
                                            wcMainFragment.get().parseVoteResult(responseString, object);
                                            break;
                                        case 4:
                                            //删除动态
                                            wcMainFragment.get().parseDeleteMsg(responseString, object);
                                            break;
                                        case 5:
                                            //活动结果
                                            wcMainFragment.get().parseActiveResult(responseString, object);
                                            break;
                                        case 6:
                                            //任务结果
                                            wcMainFragment.get().parseTaskResult(responseString, object);
                                            break;
                                        case 7:
                                            //收藏消息
                                            wcMainFragment.get().parseAddCollectItem(responseString, object);
                                            break;
                                        case 8:
                                            //取消收藏
                                            wcMainFragment.get().parseCancelCollectItem(responseString, object);
                                            break;
                                    }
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
}
