/*
 * Shows the user's message cards in a pull-to-refresh list with swipe menus, in one of three
 * views: a paged list ordered by time (mType 0), a list grouped by app (mType 1), or a paged
 * drill-down into one app's messages (mAppCode non-empty). refreshData resets paging and
 * dispatches to one of three loaders. Each loader's callback fills mAppMsgCards, which is the list
 * the adapter renders, then posts REFRESH_FINISH to MyHandler, which stops the spinners and
 * switches between the list and the empty text. Swipe-menu and popup-menu actions go through
 * setMessageReaded or a confirm dialog into setMessageDelete, and both reload the list on success.
 * finish is overridden so that leaving an app drill-down returns to the grouped view.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.interfaces.IXListViewListener;
import com.baoyz.swipemenulistview.interfaces.OnMenuItemClickListener;
import com.baoyz.swipemenulistview.pulltorefresh.PullToRefreshSwipeMenuListView;
import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.util.EMMDialogManagerUtil;
import com.lanretia.message.EMMMessageUtils;
import com.lanretia.message.callback.MessageBaseCallback;
import com.lanretia.message.entity.MessageCard;
import com.lanretia.message.response.MessageListResponse;
import com.velnevik.icolleague2.adapter.BaseMenuAdapter;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.appstore.util.EMMMessageDetailUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.ReceiveMessageListener;
import com.velnevik.icolleague2.emmmain.adapter.EMMMessageMainAdapter;
import com.velnevik.icolleague2.emmmain.util.ReceiveParseTool;
import com.velnevik.icolleague2.emmmine.activity.EMMMessageDialogActivity;
import com.velnevik.icolleague2.emmmine.util.DeviceManagerUtil;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.view.CustomListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EMMMessageListActivity extends BaseActivity implements ReceiveMessageListener {

    private PullToRefreshSwipeMenuListView messageListView;

    /**
     * The same list object is handed to the adapter in initData, and loaders change it in place
     * before calling notifyDataSetChanged, so it must never be reassigned.
     */
    private List<MessageCard> mAppMsgCards;

    private EMMMessageMainAdapter messageAdapter = null;

    /**
     * Each task field holds the latest request of its kind, so starting a new one cancels the one
     * still in flight.
     */
    private AsyncTask<String, Integer, Boolean> mSetMsgSortByTimeTask; //按时间排列
    private AsyncTask<String, Integer, Boolean> mSetMsgSortByAppTask; //按应用排列
    private AsyncTask<String, Integer, Boolean> mSetMsgDeleteTask; //删除
    private AsyncTask<String, Integer, Boolean> mSetMsgReadedTask; //已读
    private AsyncTask<String, Integer, Boolean> mRequestAppMsgListTask; //获取消息列表

    /**
     * Also set by the loaders' onStart callbacks, so it follows the request actually issued rather
     * than only the menu choice.
     */
    private int mType = 0; // 0 按时间排序 1 按应用分类
    private TextView mBackTv;
    private MyHandler mHandler;
    /**
     * refreshData resets this to 1 and each successful paged load increments it. On page 1 the
     * list is cleared first: the first load asks for page 1, adds up to 10 cards, and leaves 2, so
     * load-more then asks for page 2 and appends.
     */
    private int page = 1; // 页码
    /**
     * A response with fewer than 10 cards is treated as the last page and turns load-more off.
     */
    private int rows = 10; // 每页的记录数
    /**
     * Sent when a load ends, or after a 4 second delay following a pull-to-refresh, to stop
     * spinners and update the empty view.
     */
    private static final int REFRESH_FINISH = 1000;

    /**
     * Operation types passed to the delete and read calls: 0 acts on the given id, 1 acts on all.
     * DELETE and READ share 0, and DELETE_ALL and READ_ALL share 1.
     */
    private static final int DELETE = 0;
    private static final int DELETE_ALL = 1;
    private static final int READ = 0;
    private static final int READ_ALL = 1;
    private static final int REFRESH_BY_TIME = 0;
    private static final int REFRESH_BY_APP = 1;


    private TextView mEmptyTv;
    private TextView mRightTv;
    /**
     * Empty means the top-level views. It is set to an app code when an app group is tapped, and
     * cleared again by finish.
     */
    private String mAppCode = "";
    /**
     * Read from the "id" intent extra, and may be null, which TextUtils.isEmpty treats as empty.
     * After a time-ordered load succeeds this message is marked read. It is cleared only when that
     * call succeeds, so later reloads don't repeat it.
     */
    private String mId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is created before initData because the refresh listener registered there
        // uses it. The first load is left to onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_message_list);
        mHandler = new MyHandler(this);
        initView();
        initData();
        initSwipeMenu();
        // Registers this activity with the receive parser. onDestroy removes it.
        ReceiveParseTool.getInstance().registerListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 with a progress dialog each time the screen comes to the front, so
        // read-state changes made in detail screens show up.
        refreshData(true);
    }

    private void initView() {
        messageListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.fragment_message_swipe_listview);
        mEmptyTv = (TextView) findViewById(R.id.empty_tv);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
    }

    private void initData() {
        String title = getIntent().getStringExtra("title");
        // Falls back to the default message title when no "title" extra is passed.
        if(TextUtils.isEmpty(title)){
            title = getString(R.string.emm_nav_message);
        }
        mId = getIntent().getStringExtra("id");
        setTitle(title);
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mRightTv.setBackgroundResource(R.drawable.base_more_selector);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopuwindow();
            }
        });
        mAppMsgCards = new ArrayList<>();
        // The adapter starts in time mode ("0"). Each loader later sets its sort type by name
        // before notifying.
        messageAdapter = new EMMMessageMainAdapter(this, mAppMsgCards, mType + "");
        messageListView.setAdapter(messageAdapter);
        messageListView.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads without a dialog. The delayed REFRESH_FINISH stops the
                // spinner after 4 seconds if no loader callback ends it sooner; the loaders remove
                // that message and send their own at once.
                refreshData(false);
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(REFRESH_FINISH, 4000);
                }
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the current page counter and calls the loader for the active
                // view without a reset.
                if (!TextUtils.isEmpty(mAppCode)) {
                    requestAppMsgList("");
                } else {
                    if (mType == 0) {
                        setMsgSortByTime();
                    } else {
                        setMsgSortByApp();
                    }

                }
            }
        });
        messageListView.setPullRefreshEnable(true);
        // Load-more stays off until a loader gets back a full page of 10.
        messageListView.setPullLoadEnable(false);
    }

    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // View type 1 gets a "read" item before the delete item, and every other type gets
                // only delete, so a menu has either one or two items.
                switch (menu.getViewType()) {
                    case 0:
                        break;
                    case 1: // 带"已读"按钮的滑动菜单
                        SwipeMenuItem readedItem = new SwipeMenuItem(getApplicationContext());
                        readedItem.setBackground(new ColorDrawable(Color.rgb(245, 247, 248)));
                        readedItem.setWidth(DisplayUtil.dip2px(EMMMessageListActivity.this, 72));
                        readedItem.setTitle(getString(R.string.emm_appstore_have_read));
                        readedItem.setTitleSize(12);
                        readedItem.setTitleColor(getResources().getColor(R.color.leftslide_gray_text_color));
                        menu.addMenuItem(readedItem);
                        break;
                }
                // 删除按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(EMMMessageListActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#E94335")));
                deleteItem.setWidth(DisplayUtil.dip2px(EMMMessageListActivity.this, 72));
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(14);
                deleteItem.setTitle("删除");
                deleteItem.setTitle2("删除");
                menu.addMenuItem(deleteItem);
            }
        };
        messageListView.setMenuCreator(creator);
        messageListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The id sent to the server is the card's msgid with "0" appended in time mode, or
                // its appcode with "1" appended in app mode. For example, msgid "42" becomes
                // "420".
                String id;
                if (messageAdapter.isSortByTime()) {
                    id = mAppMsgCards.get(position).getMsgid() + "0";
                } else {
                    id = mAppMsgCards.get(position).getAppcode() + "1";
                }
                Log.i("info", "index = " + index);
                // With two items, index 0 is "read" and index 1 is delete. With one item, index 0
                // is delete.
                switch (index) {
                    case 0:
                        if (menu.getMenuItems().size() == 2) {
                            setMessageReaded(READ, id);
                        } else {
                            showMsgDeleteDialog(DELETE, id);
                        }
                        break;
                    case 1:
                        showMsgDeleteDialog(DELETE, id);
                        break;
                    default:
                        break;
                }
            }
        });
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Adapter adapter = parent.getAdapter();
                    // In time mode a tap opens the message. In app mode it drills into that app,
                    // as in the else branch.
                    if (mType == 0) { // 按时间分类排序
                        MessageCard message = null;
                        message = (MessageCard) adapter.getItem(position);
                        if (message != null) {
                            // Any card whose readstatus is not "t" is marked read before it opens.
                            // A null readstatus throws here and lands in the catch below, so that
                            // card does not open.
                            if (!message.getReadstatus().equals("t")) {// 更新已读状态
                                setMessageReaded(READ, message.getMsgid() + mType);
                            }
                            // A msgtype of "1" goes to the shared detail screen. Otherwise
                            // imsgformat "2" or "3" opens a popup dialog, and any other format
                            // opens EMMMessageDetailActivity with the title, time and content as
                            // extras.
                            if (TextUtils.equals("1", message.getMsgtype())) { //跳转到消息详情
                                EMMMessageDetailUtil.gotoDetail(EMMMessageListActivity.this, message);
                            } else {
                                String msgType = message.getImsgformat();
                                if ("2".equals(msgType) || "3".equals(msgType)) { // 格式 2、3 以弹窗显示
                                    EMMMessageDialogActivity.launch(EMMMessageListActivity.this, message.getTitle(), message.getContent(), message.getImsgformat(), false);
                                } else {
                                    Intent intent = new Intent(EMMMessageListActivity.this, EMMMessageDetailActivity.class);
                                    intent.putExtra("message_title_key", message.getTitle());
                                    intent.putExtra("message_time_key", message.getSendtime());
                                    intent.putExtra("message_info_key", message.getContent());
                                    startActivity(intent);
                                }
                            }
                        }
                    } else {
                        // Here the tapped card is an app group. Storing its code and switching to
                        // mType 0 makes refreshData call requestAppMsgList from page 1.
                        MessageCard mMessageCard = (MessageCard) adapter.getItem(position);
                        mAppCode = mMessageCard.getAppcode();
                        mType = 0;
                        refreshData(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Resets paging and picks the loader in priority order: app drill-down, then time order, then
     * app grouping. Without a network only a toast is shown and REFRESH_FINISH is never sent, so a
     * pull-to-refresh spinner stops only through its 4 second delayed message.
     */
    private void refreshData(boolean isShowDialog) {
        page = 1;
        if (NetWorkUtil.isNetworkConnected(this)) {
            if (isShowDialog) {
                DialogUtil.getInstance().showProgressDialog(this);
            }
            if (!TextUtils.isEmpty(mAppCode)) {
                requestAppMsgList("");
            } else {
                if (mType == 0) {
                    setMsgSortByTime();
                } else {
                    setMsgSortByApp();
                }
            }
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }

    }

    private void onDeleteAll() {
        showMsgDeleteDialog(DELETE_ALL, "");
    }

    /**
     * In time mode an empty id is sent. In app mode it sends every loaded app code followed by
     * "1": cards for apps A and B give "A,B1".
     */
    private void setReadAll() {
        setMessageReaded(READ_ALL, mType == 0 ? "" : (getAllAppCode() + mType));
    }

    /**
     * Joins the app codes of all loaded cards with commas and drops the trailing comma. An empty
     * list gives "".
     */
    private String getAllAppCode() {
        StringBuffer appCode = new StringBuffer();
        if (mAppMsgCards != null) {
            for (int i = 0; i < mAppMsgCards.size(); i++) {
                appCode.append(mAppMsgCards.get(i).getAppcode() + ",");
            }

            if (appCode.length() > 0) {
                appCode.deleteCharAt(appCode.length() - 1);
            }
        }

        return appCode.toString();
    }

    private void setMsgSortByTime() {
        if (mSetMsgSortByTimeTask != null) {
            mSetMsgSortByTimeTask.cancel(true);
        }
        mSetMsgSortByTimeTask = EMMMessageUtils.setMsgSortByTime(this, String.valueOf(page), String.valueOf(rows), "", new MessageBaseCallback<MessageListResponse>() {
            @Override
            public void onStart() {
                // Marks the screen as time-ordered as soon as this request starts.
                mType = 0;
            }

            @Override
            public void onSuccess(MessageListResponse response) {
                try {
                    // Page 1 replaces the list and later pages append to it.
                    if (page == 1) {
                        mAppMsgCards.clear();
                    }
                    mAppMsgCards.addAll(response.getMsgcard());
                    if (response.getMsgcard().size() < 10) {
                        messageListView.setPullRefreshEnable(true);
                        messageListView.setPullLoadEnable(false);
                    } else {
                        messageListView.setPullRefreshEnable(true);
                        messageListView.setPullLoadEnable(true);
                    }
                    // The page counter advances only on success, so a failed load-more asks for
                    // the same page again.
                    page++;
                    messageAdapter.setMsgSortType("msg_sort_by_time");
                    messageAdapter.notifyDataSetChanged();
                    // mType is 0 here, so the id passed to the server is the opened message's id
                    // followed by "0".
                    if (!TextUtils.isEmpty(mId)) {
                        setMessageReaded(READ, mId + mType);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (mHandler != null) {
                    // Removing pending REFRESH_FINISH messages first, including the 4 second
                    // fallback, prevents a second, late run of the handler.
                    mHandler.removeMessages(REFRESH_FINISH);
                    mHandler.sendEmptyMessage(REFRESH_FINISH);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // The failure dialog appears only while this activity is on top and not finishing,
                // and is registered with the shared dialog manager.
                if (!isFinishing() && DeviceManagerUtil.isTopActivity(EMMMessageListActivity.this, getPackageName(), getClass().getName())) {
                    Dialog dialog = EMMDialog.showFailurePromptDialog(EMMMessageListActivity.this, errorNo, strMsg, false);
                    EMMDialogManagerUtil.getInstance().onAddDialog(dialog);
                }

                if (mHandler != null) {
                    mHandler.removeMessages(REFRESH_FINISH);
                    mHandler.sendEmptyMessage(REFRESH_FINISH);
                }
            }

            @Override
            public void onError(String errString) {
                if (!isFinishing() && DeviceManagerUtil.isTopActivity(EMMMessageListActivity.this, getPackageName(), getClass().getName())) {
                    EMMDialog.showDialog(EMMMessageListActivity.this, errString, false);
                }

                // On error the data is left unchanged, and the adapter is only told to redraw it.
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
                if (mHandler != null) {
                    mHandler.removeMessages(REFRESH_FINISH);
                    mHandler.sendEmptyMessage(REFRESH_FINISH);
                }
            }
        });
    }

    /**
     * The grouped view is not paged. It sends the stored system-message timestamp, replaces the
     * whole list on each success, and never touches page.
     */
    private void setMsgSortByApp() {
        if (mSetMsgSortByAppTask != null) {
            mSetMsgSortByAppTask.cancel(true);
        }
        mSetMsgSortByAppTask = EMMMessageUtils.setMsgSortByApp(this, AppStoreDataUtil.getSysMsgTimestamp(this), new MessageBaseCallback<MessageListResponse>() {

            @Override
            public void onStart() {
                // Marks the screen as grouped by app as soon as this request starts.
                mType = 1;
            }

            @Override
            public void onSuccess(MessageListResponse response) {
                if (mHandler != null) {
                    mHandler.removeMessages(REFRESH_FINISH);
                    mHandler.sendEmptyMessage(REFRESH_FINISH);
                }

                mAppMsgCards.clear();
                mAppMsgCards.addAll(response.getMsglist());
                messageAdapter.setMsgSortType("msg_sort_by_app");
                messageAdapter.notifyDataSetChanged();

                if (mHandler != null) {
                    mHandler.removeMessages(REFRESH_FINISH);
                    mHandler.sendEmptyMessage(REFRESH_FINISH);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!isFinishing() && DeviceManagerUtil.isTopActivity(EMMMessageListActivity.this, getPackageName(), getClass().getName())) {
                    Dialog dialog = EMMDialog.showFailurePromptDialog(EMMMessageListActivity.this, errorNo, strMsg, false);
                    EMMDialogManagerUtil.getInstance().onAddDialog(dialog);
                }

                if (mHandler != null) {
                    mHandler.removeMessages(REFRESH_FINISH);
                    mHandler.sendEmptyMessage(REFRESH_FINISH);
                }
            }

            @Override
            public void onError(String errString) {
                if (!isFinishing() && DeviceManagerUtil.isTopActivity(EMMMessageListActivity.this, getPackageName(), getClass().getName())) {
                    EMMDialog.showDialog(EMMMessageListActivity.this, errString, false);
                }
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }

                if (mHandler != null) {
                    mHandler.removeMessages(REFRESH_FINISH);
                    mHandler.sendEmptyMessage(REFRESH_FINISH);
                }
            }
        });
    }

    /**
     * Runs only in a drill-down (mAppCode non-empty), and then fetches page by page like the
     * time-ordered loader. Every call in this class passes an empty keyWord.
     */
    public void requestAppMsgList(String keyWord) {
        if (mRequestAppMsgListTask != null) {
            mRequestAppMsgListTask.cancel(true);
        }

        if (!TextUtils.isEmpty(mAppCode)) {
            mRequestAppMsgListTask = EMMMessageUtils.getMsgList(this, mAppCode, String.valueOf(page), String.valueOf(rows), keyWord, new MessageBaseCallback<MessageListResponse>() {
                @Override
                public void onStart() {
                    // The drill-down list is shown in time mode, which keeps later item taps
                    // opening messages instead of drilling in again.
                    mType = 0;
                }

                @Override
                public void onSuccess(MessageListResponse response) {
                    try {
                        if (page == 1) {
                            mAppMsgCards.clear();
                        }
                        page++;
                        mAppMsgCards.addAll(response.getMsgcard());
                        if (response.getMsgcard().size() < 10) {
                            messageListView.setPullRefreshEnable(true);
                            messageListView.setPullLoadEnable(false);
                        } else {
                            messageListView.setPullRefreshEnable(true);
                            messageListView.setPullLoadEnable(true);
                        }
                        // Drill-down results use the time-ordered row style.
                        messageAdapter.setMsgSortType("msg_sort_by_time");
                        messageAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mHandler != null) {
                        mHandler.removeMessages(REFRESH_FINISH);
                        mHandler.sendEmptyMessage(REFRESH_FINISH);
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (!isFinishing() && DeviceManagerUtil.isTopActivity(EMMMessageListActivity.this, getPackageName(), getClass().getName())) {
                        Dialog dialog = EMMDialog.showFailurePromptDialog(EMMMessageListActivity.this, errorNo, strMsg, false);
                        EMMDialogManagerUtil.getInstance().onAddDialog(dialog);
                    }

                    if (mHandler != null) {
                        mHandler.removeMessages(REFRESH_FINISH);
                        mHandler.sendEmptyMessage(REFRESH_FINISH);
                    }
                }

                @Override
                public void onError(String errString) {
                    if (!isFinishing() && DeviceManagerUtil.isTopActivity(EMMMessageListActivity.this, getPackageName(), getClass().getName())) {
                        EMMDialog.showDialog(EMMMessageListActivity.this, errString, false);
                    }
                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }

                    if (mHandler != null) {
                        mHandler.removeMessages(REFRESH_FINISH);
                        mHandler.sendEmptyMessage(REFRESH_FINISH);
                    }
                }
            });
        }
    }


    /**
     * Asks for confirmation first. Only the confirm button calls setMessageDelete, and cancel just
     * closes the dialog. DELETE_ALL chooses the "delete all" title; any other state gets the
     * "delete selected" title.
     */
    public void showMsgDeleteDialog(final int state, final String ids) {
        String deleteChoose = getString(R.string.delete_choose);
        String title = state == DELETE_ALL ? getString(R.string.delete_all) : deleteChoose;
        String btnCancelText = getString(R.string.cancel);
        String btnSubmitText = getString(R.string.auto_service_confirm);
        EMMDialog.showActionDialog(this,
                title,
                btnCancelText,
                btnSubmitText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setMessageDelete(state, ids);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The current mAppCode, which is empty at top level, is sent along with the operation. On
     * success the list reloads from page 1 with no dialog.
     */
    private void setMessageDelete(int operateType, String operateId) {
        if (mSetMsgDeleteTask != null) {
            mSetMsgDeleteTask.cancel(true);
        }
        mSetMsgDeleteTask = EMMMessageUtils.setMsgDelete(this, operateType, operateId, mAppCode, new MessageBaseCallback<MessageListResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MessageListResponse response) {
                refreshData(false);
            }

            // No REFRESH_FINISH is needed here because this request starts no spinner or progress
            // dialog.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!isFinishing() && DeviceManagerUtil.isTopActivity(EMMMessageListActivity.this, getPackageName(), getClass().getName())) {
                    Dialog dialog = EMMDialog.showFailurePromptDialog(EMMMessageListActivity.this, errorNo, strMsg, false);
                    EMMDialogManagerUtil.getInstance().onAddDialog(dialog);
                }
            }

            @Override
            public void onError(String errString) {
                if (!isFinishing() && DeviceManagerUtil.isTopActivity(EMMMessageListActivity.this, getPackageName(), getClass().getName())) {
                    EMMDialog.showDialog(EMMMessageListActivity.this, errString, false);
                }
            }
        });

    }

    /**
     * Used for single swipe reads, for tapped unread messages, for "all read", and for the mId
     * passed in at launch.
     */
    private void setMessageReaded(int operateType, String operateId) {
        if (mSetMsgReadedTask != null) {
            mSetMsgReadedTask.cancel(true);
        }
        mSetMsgReadedTask = EMMMessageUtils.setMsgReaded(this, operateType, operateId, new MessageBaseCallback<MessageListResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(MessageListResponse response) {
                // Clearing mId before reloading stops the time-ordered loader from marking the
                // same message again, which would otherwise loop.
                mId = "";
                refreshData(false);

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (!isFinishing() && DeviceManagerUtil.isTopActivity(EMMMessageListActivity.this, getPackageName(), getClass().getName())) {
                    Dialog dialog = EMMDialog.showFailurePromptDialog(EMMMessageListActivity.this, errorNo, strMsg, false);
                    EMMDialogManagerUtil.getInstance().onAddDialog(dialog);
                }
            }

            @Override
            public void onError(String errString) {
                if (!isFinishing() && DeviceManagerUtil.isTopActivity(EMMMessageListActivity.this, getPackageName(), getClass().getName())) {
                    EMMDialog.showDialog(EMMMessageListActivity.this, errString, false);
                }
            }
        });

    }


    /**
     * Unregisters the listener added in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiveParseTool.getInstance().removeListener(this);
    }

    /**
     * Static and holding the activity only weakly, so a delayed REFRESH_FINISH (up to 4 seconds)
     * cannot keep a destroyed activity alive. It ignores messages once the activity has been
     * collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<EMMMessageListActivity> mActivity;

        public MyHandler(EMMMessageListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (mActivity.get() == null) {
                    return;
                }
                if (msg.what == REFRESH_FINISH) {
                    // Closes any progress dialog, stops both list spinners, then shows either the
                    // list or the empty text depending on whether any cards are loaded.
                    DialogUtil.getInstance().cancelProgressDialog();
                    mActivity.get().messageListView.stopRefresh();
                    mActivity.get().messageListView.stopLoadMore();
                    if (mActivity.get().mAppMsgCards != null && mActivity.get().mAppMsgCards.size() != 0) {
                        mActivity.get().mEmptyTv.setVisibility(View.GONE);
                        mActivity.get().messageListView.setVisibility(View.VISIBLE);
                    } else {
                        mActivity.get().mEmptyTv.setVisibility(View.VISIBLE);
                        mActivity.get().messageListView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the header's "more" menu on every tap. The two sort entries appear only at top level,
     * while "all read" and "clear" always appear. Each choice is routed by its id string, and the
     * popup closes afterwards even if the action throws.
     */
    public void initPopuwindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.base_menu_layout, null);
        final PopupWindow mPopupWindow = new PopupWindow(view, DisplayUtil.dip2px(this, 128), ViewGroup.LayoutParams.WRAP_CONTENT);
        final List<MoreMenuItemBean> list = new ArrayList<>();
        if (TextUtils.isEmpty(mAppCode)) {
            MoreMenuItemBean sortByTime = new MoreMenuItemBean();
            sortByTime.id = "sort_by_time";
            sortByTime.iconIdName = "";
            sortByTime.textColor = "#333333";
            sortByTime.name = "按时间排";
            list.add(sortByTime);

            MoreMenuItemBean sortByApp = new MoreMenuItemBean();
            sortByApp.id = "sort_by_app";
            sortByApp.iconIdName = "";
            sortByApp.textColor = "#333333";
            sortByApp.name = "按应用排";
            list.add(sortByApp);
        }
        MoreMenuItemBean setAllRead = new MoreMenuItemBean();
        setAllRead.id = "set_all_read";
        setAllRead.iconIdName = "";
        setAllRead.textColor = "#333333";
        setAllRead.name = "全部已读";
        list.add(setAllRead);

        MoreMenuItemBean deleteAll = new MoreMenuItemBean();
        deleteAll.id = "delete_all";
        deleteAll.iconIdName = "";
        deleteAll.textColor = "#333333";
        deleteAll.name = "清空";
        list.add(deleteAll);

        CustomListView listView = (CustomListView) view.findViewById(R.id.listview);
        listView.setAdapter(new BaseMenuAdapter(this, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    switch (list.get(position).id) {
                        case "sort_by_time":
                            // Switching order resets to page 1 with a progress dialog. The
                            // loader's onStart then confirms mType.
                            mType = 0;
                            refreshData(true);
                            break;
                        case "sort_by_app":
                            mType = 1;
                            refreshData(true);
                            break;
                        case "set_all_read":
                            // At top level "all read" depends on the current view (see
                            // setReadAll). In a drill-down it sends this app's code followed by
                            // "1".
                            if (TextUtils.isEmpty(mAppCode)) {
                                setReadAll();
                            } else {
                                setMessageReaded(READ_ALL, mAppCode + "1");
                            }

                            break;
                        case "delete_all":
                            // "clear" always asks for confirmation first, then deletes with an
                            // empty id.
                            onDeleteAll();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPopupWindow.dismiss();
            }
        });
        listView.setVisibility(View.VISIBLE);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // The popup is 128dp wide and drops below the header's right button, shifted 100dp left
        // and 8dp up so it lines up under that button.
        mPopupWindow.showAsDropDown(mRightTv, -DisplayUtil.dip2px(this, 100), -DisplayUtil.dip2px(this, 8));
    }

    /**
     * The back button and the default onBackPressed both end up here. In a drill-down the first
     * back clears mAppCode and reloads the app-grouped view with a dialog, and only a back from
     * top level closes the screen.
     */
    @Override
    public void finish() {
        if (!TextUtils.isEmpty(mAppCode)) {
            mAppCode = "";
            mType = 1;
            refreshData(true);
        } else {
            super.finish();
        }

    }

    /**
     * Returns false on every call to the receive listener.
     */
    @Override
    public boolean receive() {
        return false;
    }
}
