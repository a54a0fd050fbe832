/*
 * Shows the comments of one message. The launching intent supplies the message id, the author and
 * an initial comment list, and a detail request then replaces that list with the server copy and
 * stores the message bean. Adapter rows report user actions through wcAdapterItemOperate, keyed by
 * a code in args[0]: 10 scrolls the row and opens a reply sheet, 16 asks to delete a comment, and
 * 19 starts another screen. Network replies reach success or fail, which run on the UI thread and
 * dispatch on the request tag. mWCDatas is changed by the adapter callbacks' results, network
 * replies, onActivityResult and the local broadcast receiver, and each path that changes its size
 * rewrites the header count.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCCommentListAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.util.WCUtil;
import com.velnevik.icolleague2.wc.view.WCCommentActionSheet;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.DeleteCommentRequest;
import com.velnevik.icolleague2.wcservice.request.GetWCMsgDetailRequest;
import com.velnevik.icolleague2.wcservice.response.MsgListResponse;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 评论列表
 */
public class WCCommentListActivity extends BaseActivity implements NetWorkCallback {

    private TextView mBactTv;
    private PullToRefreshListView mListView;
    /**
     * Comes from the intent and is -1 when absent. It is sent with both the detail and delete
     * requests and handed to the adapter.
     */
    private long msgId;
    /**
     * Edited in place with addAll, clear, remove and add, and never reassigned after construction.
     */
    private ArrayList<WCMsgCommentBean> mWCDatas = new ArrayList<WCMsgCommentBean>();
    private WCCommentListAdapter mAdapter;


    /**
     * Holds the most recent reply sheet, or null until a code 10 action opens one.
     * onActivityResult forwards picked images, video and mentioned contacts to it.
     */
    private WCCommentActionSheet wcCommentActionSheet;
    /**
     * Set only by parseMsgList. Until the detail request succeeds, code 10 still scrolls but opens
     * no sheet.
     */
    private WCMsgBean mWCMsgBean;//原来的消息
    private int createBy;//原来消息发布者ID
    private String creator;//原来消息发布者 名字
    private MsgRefreshBroadcastReceiver mMsgRefreshBroadcastReceiver;
    /**
     * Argument layout by code. For 10, args[2] is the row's bottom y in pixels and args[3..6] are
     * the ids and type name. For 16, args[1] is the comment id. For 19, args[2] is an Intent and
     * args[3] is a request code.
     */
    private WCAdapterItemOperate wcAdapterItemOperate = new WCAdapterItemOperate() {
        @Override
        public void operate(final int type, final Object... args) {
            // Calls with fewer than two arguments are ignored, so every branch has at least
            // args[1].
            if (args == null || args.length <= 1) {
                return;
            }

            int types = (int) args[0];
            if (types == 10) {//计算评论行底部位置
                int y = (int) args[2];
                // Scrolling by -yh moves the row's bottom to 340dp above the screen bottom.
                // Example: height 1920 px, 340dp = 1020 px at density 3, y = 1500, so yh = -600
                // and the list scrolls 600 px over 330 ms.
                int yh = DisplayUtil.getHeightPixel(WCCommentListActivity.this) - DisplayUtil.dip2px(WCCommentListActivity.this, 340) - y;
                //滑动内容使评论框处于屏幕上方
                mListView.getRefreshableView().smoothScrollBy(-yh, 330);
                //延时
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Read only after the 300 ms delay, so the sheet opens once the 330 ms
                        // scroll is nearly done.
                        int id = (int) args[3];
                        int WCMsgId = (int) args[4];
                        int commentId = (int) args[5];
                        String insideTypeName = (String) args[6];
                        // The sheet needs the server copy of the message, so nothing opens before
                        // the detail reply has been parsed.
                        if (mWCMsgBean != null) {
                            wcCommentActionSheet = new WCCommentActionSheet(WCCommentListActivity.this, mWCMsgBean, id, WCMsgId, commentId, insideTypeName, wcAdapterItemOperate);
                            wcCommentActionSheet.show();
                        }
                    }
                }, 300);


            } else if (types == 16) {//删除评论
                // Only code 16 is acted on in the confirm sheet, so the code is passed through
                // unchanged.
                comfirToDelete(16, (int) args[1]);

            } else if (types == 19) {//跳转页面
                final int requestCode = (Integer) args[3];
                // Codes 25 to 29 go through startActivityForResult so that onActivityResult can
                // route their results to the open reply sheet. Any other code starts the screen
                // plainly and marks the intent with the action flag and the code.
                switch (requestCode) {
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                        startActivityForResult((Intent) args[2], requestCode);
                        break;
                    default:
                        Intent intent = (Intent) args[2];
                        intent.putExtra("WC_INTENT_ACTION", true);
                        intent.putExtra("WC_INTENT_REQUEST_CODE", requestCode);
                        startActivity(intent);
                        break;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_comment);

        mMsgRefreshBroadcastReceiver = new MsgRefreshBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getWcIntentAction(this));
        // Listens on the same action this screen later uses to rebroadcast a newly sent comment.
        // The receiver's commentId check stops that echo from adding the comment twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMsgRefreshBroadcastReceiver, intentFilter);

        initView();
        showBackButton();
        // initData must come before the detail request, because parseMsgList notifies mAdapter,
        // which is created there.
        initData();

        //拉取最新消息列表，进行同步
        getMsgDetailData();
    }

    /**
     * 删除评论确认
     */
    private void comfirToDelete(final int type, final int commentid) {

        // A one-item sheet, so nothing is deleted until the user taps the delete entry.
        final ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.addMenuItem(R.string.base_menu_bottom_delete, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 16) {
                    DialogUtil.getInstance().showProgressDialog(WCCommentListActivity.this);
                    // success later reads args[1] as the comment id to remove, matching the order
                    // of the trailing msgId and commentid given here.
                    ICWCNetWork.getInstance().sendRequest(new DeleteCommentRequest(commentid), WCCommentListActivity.this, msgId, commentid);
                }
            }

        });
        actionSheet.show();

    }

    private void initView() {
        mBactTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mListView = (PullToRefreshListView) findViewById(R.id.listView);
    }

    private void initData() {
        // -1 defaults mark missing extras. They are not checked later, so a missing msgId is still
        // sent in requests.
        msgId = getIntent().getLongExtra("msgId", -1);
        createBy = getIntent().getIntExtra("createBy", -1);
        creator = getIntent().getStringExtra("creator");
        // Copied into the existing list, so a missing extra leaves an empty list and a title
        // ending "(0)".
        ArrayList<WCMsgCommentBean> mDatasTemp = (ArrayList<WCMsgCommentBean>) getIntent().getSerializableExtra("datas");
        if (mDatasTemp != null) {
            mWCDatas.addAll(mDatasTemp);
        }

        String title = getString(R.string.base_label_comment);
        // The count is capped in the title, so 150 comments shows the label plus "(99+)".
        if (mWCDatas.size() > 99) {
            title = title + "(99+)";
        } else {
            title = title + "(" + mWCDatas.size() + ")";
        }
        mBactTv.setText(title);

        // Fits four images in a row after 76dp of margins. Example: 1080 px wide at density 3
        // gives (1080 - 228) / 4 = 213 px.
        int picWidth = (DisplayUtil.getWidthPixel(this) - DisplayUtil.dip2px(this, 76)) / 4; // 图片宽度
        mAdapter = new WCCommentListAdapter(this, mWCDatas, picWidth);
        mAdapter.setWCAdapterItemOperate(wcAdapterItemOperate, msgId);
        // The author's id goes to the adapter as text, alongside the author's name.
        mAdapter.setUserInfo(createBy + "", creator);
        mListView.setAdapter(mAdapter);


        // A transparent cache hint and selector, with no dividers, so rows draw only their own
        // backgrounds.
        mListView.getRefreshableView().setCacheColorHint(0);
        mListView.getRefreshableView().setSelector(new ColorDrawable(0x00000000));
        mListView.getRefreshableView().setDividerHeight(0);
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mListView.onRefreshComplete();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Shifts the position to a data index: row 1 is mWCDatas index 0, and a bad index
                // throws into the catch.
                int position = arg2 - 1;
                try {
                    Intent intent = new Intent();
                    intent.setAction(getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                    intent.putExtra("userid", mWCDatas.get(position).createBy + "");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 同步最新数据
     */
    private void getMsgDetailData() {
        // Without a connection only a toast is shown, and the list keeps the copy from the intent.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(WCCommentListActivity.this);
            ICWCNetWork.getInstance().sendRequest(new GetWCMsgDetailRequest(msgId), WCCommentListActivity.this);
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void success(final String responseString, final Response response, final Object... args) {
        // Handled on the UI thread because it touches the dialog, views and adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The progress dialog is closed first, so it also closes on the early returns
                    // below.
                    DialogUtil.getInstance().cancelProgressDialog();

                    if (TextUtils.isEmpty(responseString)) {
                        return;
                    }
                    if (response == null || response.request() == null) {
                        return;
                    }
                    // Dispatches on the request's tag text, and any other tag is ignored.
                    final String tag = response.request().tag().toString();
                    switch (tag) {
                        case "GetWCMsgDetailRequest":
                            parseMsgList(responseString);
                            break;
                        case "DeleteCommentRequest":
                            BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
                            // "1000" is treated as success here and in parseMsgList.
                            if (TextUtils.equals(baseResponse.code, "1000")) {
                                if (args == null) {
                                    return;
                                }

                                //找到对象
                                int id = (int) args[1];
                                // Searched by comment id, because the list can change between the
                                // tap and the reply through a detail refresh or a broadcast.
                                int position = -1;
                                for (int i = 0; i < mWCDatas.size(); i++) {
                                    if (mWCDatas.get(i).commentId == id) {
                                        position = i;
                                        break;
                                    }
                                }
                                if (position == -1) {
                                    return;
                                }
                                // Only a found index reaches here, so this check never fails after
                                // the search above.
                                if (position >= mWCDatas.size()) {
                                    return;
                                }
                                //删除
                                mWCDatas.remove(position);
                                mAdapter.notifyDataSetChanged();
                                String title = getString(R.string.base_label_comment);
                                if (mWCDatas.size() > 99) {
                                    title = title + "(99+)";
                                } else {
                                    title = title + "(" + mWCDatas.size() + ")";
                                }
                                mBactTv.setText(title);

                                //评论删除成功，通知消息列表刷新数据
                                if (args == null || args.length <= 0) {
                                    return;
                                }
                                try {
                                    Intent intent = new Intent();
                                    intent.putExtra("msgId", msgId);
                                    intent.putExtra("refresh", true);
                                    intent.putExtra("responseString", responseString);
                                    // The deletion is announced on the second update action with
                                    // the message id, the raw reply and the callback arguments.
                                    intent.putExtra("object", (Serializable) args);
                                    intent.putExtra("requestTag", "DeleteCommentRequest");
                                    intent.setAction(Constants.getWcUpdateAction2(WCCommentListActivity.this));

                                    LocalBroadcastManager.getInstance(WCCommentListActivity.this).sendBroadcast(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // On a non-success code, shows the server's message, or a default
                                // delete-failed text when it is empty.
                                Toast.makeText(WCCommentListActivity.this, TextUtils.isEmpty(baseResponse.message) ? getString(R.string.base_toast_delete_fail) : baseResponse.message, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void fail(int errCode, String responseDesc, Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed request only closes the dialog, leaving the list and title as they
                // were.
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }

    /**
     * 解析最新的信息
     */
    private void parseMsgList(final String responseString) {
        try {
            MsgListResponse msgListResponse = new MsgListResponse();
            // A code other than "1000" or null data leaves the current list and message bean
            // untouched.
            msgListResponse.parserDetail(responseString);
            if (!TextUtils.equals(msgListResponse.code, "1000")) {
                return;
            }
            if (msgListResponse.data == null) {
                return;
            }

            // Takes the first element as this message. An empty data list throws and is caught
            // before anything changes. The header title is not recounted here.
            mWCMsgBean = msgListResponse.data.get(0);
            mWCDatas.clear();
            mWCDatas.addAll(mWCMsgBean.content.commentList);
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that return no data intent are ignored for every request code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Results for codes 26 and 28 need no handling.
            case 26:
                break;
            case 28:
                break;
            case 29:
                if (resultCode == RESULT_OK) {
                    // Code 29 returns the picked contacts, which become the sheet's mentioned
                    // people.
                    ArrayList<ContactVo> allNames = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                    if (wcCommentActionSheet != null) {
                        wcCommentActionSheet.setAtPerson(allNames);
                    }
                }
                break;
            case 25:
                if (resultCode == RESULT_OK) {
                    // Code 25 returns picked image paths. The full-size flag defaults to true when
                    // the extra is absent.
                    boolean isSelectFull = data.getBooleanExtra("select_full_image", true);
                    List<String> selectImages = data.getStringArrayListExtra("select_result");
                    if (selectImages != null && !selectImages.isEmpty()) {
                        if (wcCommentActionSheet != null) {
                            wcCommentActionSheet.addImageList(selectImages, isSelectFull);
                        }
                    }
                }
                break;
            case 27:
                if (resultCode == RESULT_OK) {
                    // Code 27 returns a video URI, which is turned into a file path for the sheet.
                    String fileName = WCUtil.getPath(this, data.getData());
                    if (wcCommentActionSheet != null) {
                        wcCommentActionSheet.addVideo(fileName);
                    }
                }
                break;
            default:
                // Any other code carries a new comment when "refresh" is set. It is appended at
                // the end and the list jumps back to the top.
                if (data.getBooleanExtra("refresh", false)) {
                    WCMsgCommentBean wcMsgCommentBean = (WCMsgCommentBean) data.getSerializableExtra("comment");
                    wcMsgCommentBean.contentFormat = BaseUtil.getFormatUserToName(wcMsgCommentBean.content);
                    mWCDatas.add(wcMsgCommentBean);
                    mAdapter.notifyDataSetChanged();
                    mListView.getRefreshableView().setSelection(0);

                    String title = getString(R.string.base_label_comment);
                    if (mWCDatas.size() > 99) {
                        title = title + "(99+)";
                    } else {
                        title = title + "(" + mWCDatas.size() + ")";
                    }
                    mBactTv.setText(title);

                    //评论发送成功，通知消息列表刷新数据
                    data.putExtra("WC_INTENT_REQUEST_CODE", 502);
                    data.setAction(Constants.getWcIntentAction(this));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(data);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registration in onCreate so the receiver stops touching this activity after
        // it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMsgRefreshBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Static and holding only a weak reference, so the registered receiver does not keep the
     * activity alive. If the activity is gone, get() returns null and the resulting exception is
     * caught.
     */
    public static class MsgRefreshBroadcastReceiver extends BroadcastReceiver {

        private final WeakReference<WCCommentListActivity> mActivity;

        public MsgRefreshBroadcastReceiver(WCCommentListActivity activity) {
            mActivity = new WeakReference<WCCommentListActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                String action = intent.getAction();
                // Only the wc intent action is handled, and it carries the comment in the
                // "comment" extra.
                if (TextUtils.equals(Constants.getWcIntentAction(context), action)) {

                    WCMsgCommentBean wcMsgCommentBean = (WCMsgCommentBean) intent.getSerializableExtra("comment");
                    wcMsgCommentBean.contentFormat = BaseUtil.getFormatUserToName(wcMsgCommentBean.content);
                    //是否新增加的评论
                    boolean isExist = false;
                    // Deduplicates by commentId, so a new comment is appended and a known one is
                    // left as is. The adapter and title are refreshed in both cases.
                    for (int i = 0; i < mActivity.get().mWCDatas.size(); i++) {
                        WCMsgCommentBean data = mActivity.get().mWCDatas.get(i);
                        if (data.commentId == wcMsgCommentBean.commentId) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        mActivity.get().mWCDatas.add(wcMsgCommentBean);
                    }
                    mActivity.get().mAdapter.notifyDataSetChanged();

                    String title = mActivity.get().getString(R.string.base_label_comment);
                    if (mActivity.get().mWCDatas.size() > 99) {
                        title = title + "(99+)";
                    } else {
                        title = title + "(" + mActivity.get().mWCDatas.size() + ")";
                    }
                    mActivity.get().mBactTv.setText(title);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
