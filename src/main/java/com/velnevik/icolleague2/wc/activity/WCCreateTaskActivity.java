/*
 * Composes a task message with a theme, attachments, topics and a list of subtasks, or edits an
 * existing task when the launching Intent carries a message id. Subtasks live in mTaskItemDataList
 * and are shown through WCTaskItemAdapter; they are added or edited by starting
 * WCCreateTaskItemActivity for a result, and mPosition links an edit request to the result that
 * comes back. Sending starts in onSend, which validates input in create mode, and
 * onSendDataToService, which builds a JSON request (SendWCMsgRequest to create,
 * WCModifyTaskRequest to edit) and posts it with this activity as the callback. The send button
 * stays disabled while a request is pending, and success or fail re-enables it and closes the
 * progress dialog. A successful reply is passed back by local broadcast or activity result, and
 * then the screen finishes.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCTaskItemAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.view.WCDateTimeSelect;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskResultBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.SendWCMsgRequest;
import com.velnevik.icolleague2.wcservice.request.WCModifyTaskRequest;
import com.velnevik.icolleague2.wcservice.response.MsgListResponse;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 任务页面
 */
public class WCCreateTaskActivity extends WCBaseActivity implements NetWorkCallback {

    /**
     * 分割线
     */
    public View mLineView;

    /**
     * 添加子任务按钮
     */
    public ImageView mAddTaskItemIv;

    /**
     * 子任务数据
     */
    public ArrayList<WCMsgTaskResultBean> mTaskItemDataList = new ArrayList<WCMsgTaskResultBean>();

    /**
     * 适配器
     */
    public WCTaskItemAdapter mTaskItemAdapter;
    /**
     * listView
     */
    public CustomListView customListView;
    /**
     * 位置
     */
    private int mPosition;
    /**
     * 任务id
     */
    private long mMsgId;

    /**
     * The Modify position.
     */
    private int mModifyPosition;
    /**
     * The M task theme.
     */
    private String mTaskTheme;

    /**
     * The Wc id.
     */
    private int wcId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_create_task);
        // initView must run before initData, because initData reads mLineView, customListView and
        // the base views without null checks.
        initView();
        initData();
        // This listener is attached after initData, so the theme filled in for edit mode is set
        // without passing through the 10000-character cap.
        setTextChangeListen(mSendContentEdit);
    }

    @Override
    protected void initView() {
        // The base lookup runs first, then the three views this screen adds are bound.
        super.initView();
        mLineView = findViewById(R.id.line);
        mAddTaskItemIv = (ImageView) findViewById(R.id.wc_item_add);
        customListView = (CustomListView) findViewById(R.id.task_item_list);
    }

    /**
     * Reads the launching Intent and wires the screen. If mMsgId is not -1 the screen is in edit
     * mode: the theme and subtask list come from the Intent and the recipient and bottom layouts
     * are hidden. Otherwise the screen starts with an empty list for a new task. In both modes the
     * adapter and click listeners are set up last, after the list has been chosen.
     */
    protected void initData() {
        mTitleTv.setText(R.string.wc_title_task);
        // 添加话题
        mAddTopicLayout.setVisibility(View.VISIBLE);
        //更改提示语
        mSendContentEdit.setHint(R.string.wc_hint_task_theme);
        // wcId stays -1 when the caller passes none, and onAddTaskItem then requires a chosen
        // mSelectBean instead.
        wcId = getIntent().getIntExtra("wcId", -1);
        // -1 marks create mode; each later choice between creating and editing tests mMsgId
        // against -1.
        mMsgId = getIntent().getLongExtra("msgId", -1);
        //附件数据
        ArrayList<AttachBean> attachList = (ArrayList<AttachBean>) getIntent().getSerializableExtra("attachList");
        // Attachments handed over by the caller go one by one to the base onAddAttach; a missing
        // extra leaves the screen without them.
        if (attachList != null) {
            for (int i = 0; i < attachList.size(); i++) {
                onAddAttach(attachList.get(i));
            }
        }
        mSendTv.setTag("clickaction_wcSendTaskMsgAction");
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                // When attachments exist, leaving goes through onExitPresentation instead of
                // finishing at once; with none, the screen closes directly.
                if (attachBeanList.size() > 0) {
                    onExitPresentation(WCCreateTaskActivity.this);
                } else {
                    finish();
                }
            }
        });
        if (mMsgId != -1) {
            mModifyPosition = getIntent().getIntExtra("position", -1);
            mTaskTheme = getIntent().getStringExtra("title");
            // This replaces the empty default list with the one from the Intent. It must happen
            // before the adapter is built below, which takes the list as it is at that point.
            mTaskItemDataList = (ArrayList<WCMsgTaskResultBean>) getIntent().getSerializableExtra("taskItemList");
            mSendTv.setText(R.string.base_menu_edit);
            mSendToLayout.setVisibility(View.GONE);
            // A missing title leaves the theme box empty instead of showing null.
            mSendContentEdit.setText(TextUtils.isEmpty(mTaskTheme) ? "" : mTaskTheme);
            try {
                // Puts the cursor after the pre-filled theme; any exception from setSelection is
                // only logged.
                mSendContentEdit.setSelection(mSendContentEdit.getText().toString().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 修改子任务模式下不允许修改主任务
            findViewById(R.id.wc_create_task_bottom_layout).setVisibility(View.GONE);
            // Converts the received finishAt values to date text once, so the rows, the item
            // screen and onModify all work with the yyyy-MM-dd form.
            onHandTime();
        }
        // The divider shows only when there is at least one subtask; the same size check is
        // repeated after every list change.
        if (mTaskItemDataList.size() > 0) {
            mLineView.setVisibility(View.VISIBLE);
        } else {
            mLineView.setVisibility(View.GONE);
        }
        mSendTv.setVisibility(View.VISIBLE);
        // The adapter is built after the edit-mode list is loaded. Later add, set, remove and
        // clear calls change mTaskItemDataList in place and then call notifyDataSetChanged.
        mTaskItemAdapter = new WCTaskItemAdapter(this, mTaskItemDataList);
        // Item operations reported by the adapter come back through wcAdapterItemOperate, which
        // opens the delete confirmation.
        mTaskItemAdapter.setWcAdapterItemOperate(wcAdapterItemOperate);
        customListView.setAdapter(mTaskItemAdapter);
        // Opens a blank item screen for mSelectBean's wcId; the result returns under
        // REQUEST_CREATETASK_ITEM and is appended.
        mAddTaskItemIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WCCreateTaskActivity.this, WCCreateTaskItemActivity.class);
                intent.putExtra("wcId", mSelectBean.wcId);
                startActivityForResult(intent, REQUEST_CREATETASK_ITEM);
            }
        });
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftInput();
                // Tapping a row opens that subtask for editing, and onAddTaskItem stores the row
                // index in mPosition.
                onAddTaskItem(position);
            }
        });
    }

    /**
     * set TextChange Listen
     *
     * @param mSendContentEdit the send content edit
     */
    protected void setTextChangeListen(final EditText mSendContentEdit) {
        // Caps the theme at 10000 characters. When the text grows past the limit it is cut back,
        // the cursor moves to the end and a toast reports the limit; pasting 10005 characters
        // keeps the first 10000. The setText call here fires the watcher again, but the text is
        // then exactly 10000 long, so there is no second cut.
        mSendContentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = mSendContentEdit.getText().toString();
                if (content.length() > 10000) {
                    mSendContentEdit.setText(content.substring(0, 10000));
                    mSendContentEdit.setSelection(10000);
                    Toast.makeText(WCCreateTaskActivity.this, getString(R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content_task_topic), 10000), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * On hand time.
     */
    private void onHandTime() {
        // Rewrites each non-empty finishAt in place, from a millisecond count stored as text to
        // yyyy-MM-dd in the device's default time zone. Long.valueOf throws on text that is not a
        // number, so this must run once, on the list as received, and never on values that are
        // already converted.
        int size = mTaskItemDataList.size();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < size; i++) {
            WCMsgTaskResultBean msgTaskResultBean = mTaskItemDataList.get(i);
            if (!TextUtils.isEmpty(msgTaskResultBean.finishAt)) {
                long mills = Long.valueOf(msgTaskResultBean.finishAt);
                msgTaskResultBean.finishAt = dateFormat.format(new Date(mills));
                mTaskItemDataList.set(i, msgTaskResultBean);
            }
        }
    }

    @Override
    protected void changeWC() {
        // Overrides the base hook. Every subtask is dropped and the adapter refreshed, so the size
        // check below always hides the divider.
        mTaskItemDataList.clear();
        mTaskItemAdapter.notifyDataSetChanged();
        if (mTaskItemDataList.size() > 0) {
            mLineView.setVisibility(View.VISIBLE);
        } else {
            mLineView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super has already run for every request code. Only the two item-screen codes are handled
        // here, and a cancelled item screen changes nothing.
        switch (requestCode) {
            case REQUEST_CREATETASK_ITEM:
                if (resultCode != RESULT_OK) {
                    return;
                }
                onAddOrModifyTaskItem("add", data);
                break;
            case REQUEST_MODIFYTASK_ITEM:
                if (resultCode != RESULT_OK) {
                    return;
                }
                onAddOrModifyTaskItem("modify", data);
                break;
        }
    }

    /**
     * On add or modify task item.
     *
     * @param taskStr 增加与修改的标识
     * @param data    the data
     */
    private void onAddOrModifyTaskItem(String taskStr, Intent data) {
        // Merges a result from the item screen. With "add" a new bean is appended; with "modify"
        // the bean at mPosition, recorded when that screen was opened, is updated. leaderId
        // becomes 0 when the extra is missing.
        String itemName = data.getStringExtra("itemName");
        String finishor = data.getStringExtra("finishor");
        String finishAt = data.getStringExtra("finishAt");
        int leaderId = data.getIntExtra("leaderId", 0);
        WCMsgTaskResultBean msgTaskResultBean;
        if ("add".equals(taskStr)) {
            msgTaskResultBean = new WCMsgTaskResultBean();
        } else {
            msgTaskResultBean = mTaskItemDataList.get(mPosition);
        }
        // The comparison uses the raw extras, before the guards below. An item whose name, leader
        // or finishAt differs gets isModify 1 and status 0, and onModify later sends that status
        // as 0.
        if (!TextUtils.equals(itemName, msgTaskResultBean.itemName) || msgTaskResultBean.leaderId != leaderId || !TextUtils.equals(finishAt, msgTaskResultBean.finishAt)) {
            msgTaskResultBean.isModify = 1;
            // 有改动时状态重置为未完成
            msgTaskResultBean.status = 0;
        } else {
            msgTaskResultBean.isModify = 0;
        }
        msgTaskResultBean.itemName = itemName;
        // finishor and finishAt are overwritten only with non-empty values, so an empty result
        // keeps what the bean already had.
        if (!TextUtils.isEmpty(finishor)) {
            msgTaskResultBean.finishor = finishor;
        }
        if (!TextUtils.isEmpty(finishAt)) {
            msgTaskResultBean.finishAt = finishAt;
        }
        msgTaskResultBean.leaderId = leaderId;
        if ("add".equals(taskStr)) {
            mTaskItemDataList.add(msgTaskResultBean);
        } else {
            mTaskItemDataList.set(mPosition, msgTaskResultBean);
        }
        mTaskItemAdapter.notifyDataSetChanged();
        if (mTaskItemDataList.size() > 0) {
            // Scrolls to the last row after both adding and editing.
            customListView.setSelection(mTaskItemDataList.size() - 1);
        }
        if (mTaskItemDataList.size() > 0) {
            mLineView.setVisibility(View.VISIBLE);
        } else {
            mLineView.setVisibility(View.GONE);
        }
    }

    /**
     * On add task item.
     *
     * @param position 位置
     */
    private void onAddTaskItem(int position) {
        // Opens the item screen. If the Intent supplied a wcId (greater than -1), that id is
        // passed on. Otherwise mSelectBean must be chosen and have a non-empty wcName, and its
        // wcId is used; without it, a toast asks for a choice and nothing opens. A position of -1
        // opens a blank item. Any other position copies that item's fields into extras and records
        // the index in mPosition for the modify result.
        Intent intent = new Intent(WCCreateTaskActivity.this, WCCreateTaskItemActivity.class);
        if (wcId > -1) {
            if (position != -1) {
                mPosition = position;
                // finishor and finishAt are added only when non-empty, so the item screen
                // otherwise finds those extras absent.
                WCMsgTaskResultBean msgTaskResultBean = mTaskItemDataList.get(position);
                intent.putExtra("itemName", msgTaskResultBean.itemName);
                if (!TextUtils.isEmpty(msgTaskResultBean.finishor)) {
                    intent.putExtra("finishor", msgTaskResultBean.finishor);
                }
                if (!TextUtils.isEmpty(msgTaskResultBean.finishAt)) {
                    intent.putExtra("finishAt", msgTaskResultBean.finishAt);
                }
                intent.putExtra("leaderId", msgTaskResultBean.leaderId);
                intent.putExtra("wcId", wcId);
                startActivityForResult(intent, REQUEST_MODIFYTASK_ITEM);
            } else {
                intent.putExtra("wcId", mSelectBean.wcId);
                startActivityForResult(intent, REQUEST_CREATETASK_ITEM);
            }
        } else {
            if (mSelectBean == null || TextUtils.isEmpty(mSelectBean.wcName)) {
                DialogUtil.showCustomToast(WCCreateTaskActivity.this, getString(R.string.wc_toast_choice_wc), Gravity.CENTER);
                return;
            }
            if (position != -1) {
                mPosition = position;
                WCMsgTaskResultBean msgTaskResultBean = mTaskItemDataList.get(position);
                intent.putExtra("itemName", msgTaskResultBean.itemName);
                if (!TextUtils.isEmpty(msgTaskResultBean.finishor)) {
                    intent.putExtra("finishor", msgTaskResultBean.finishor);
                }
                if (!TextUtils.isEmpty(msgTaskResultBean.finishAt)) {
                    intent.putExtra("finishAt", msgTaskResultBean.finishAt);
                }
                intent.putExtra("leaderId", msgTaskResultBean.leaderId);
                intent.putExtra("wcId", mSelectBean.wcId);
                startActivityForResult(intent, REQUEST_MODIFYTASK_ITEM);
            } else {
                intent.putExtra("wcId", mSelectBean.wcId);
                startActivityForResult(intent, REQUEST_CREATETASK_ITEM);
            }
        }
    }


    /**
     * The Wc adapter item operate.
     */
    private WCAdapterItemOperate wcAdapterItemOperate = new WCAdapterItemOperate() {
        // Only the position is used; any extra args from the adapter are ignored.
        @Override
        public void operate(int position, Object... args) {
            onTaskItemLongClick(position);
        }
    };

    /**
     * On task item long click.
     *
     * @param position 位置
     */
    private void onTaskItemLongClick(final int position) {
        // Asks for confirmation before deleting. The position is captured as final, so the
        // positive button removes the row that was pressed.
        hideSoftInput();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.wc_dialog_delete_task_item));
        builder.setTitle(getResources().getString(R.string.base_dialog_warnning));
        builder.setPositiveButton(getResources().getString(R.string.base_label_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDeleteTaskItem(position);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.base_label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * On delete task item.
     *
     * @param position 位置
     */
    private void onDeleteTaskItem(int position) {
        // Removes by index, which shifts every later row down by one.
        mTaskItemDataList.remove(position);
        mTaskItemAdapter.notifyDataSetChanged();
        if (mTaskItemDataList.size() > 0) {
            mLineView.setVisibility(View.VISIBLE);
        } else {
            mLineView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSend() {
        // Edit mode goes straight to onSureSend and skips the selection, theme and subtask checks
        // of onSendData; onModify checks the theme on its own.
        hideSoftInput();
        if (mMsgId != -1) {
            onSureSend();
        } else {
            onSendData();
        }
    }

    /**
     * On send data.
     */
    private void onSendData() {
        // Checks run in order and stop at the first failure: a chosen mSelectBean with a name, a
        // non-blank trimmed theme, a theme of at most 10000 characters, then at least one subtask.
        if (mSelectBean == null || TextUtils.isEmpty(mSelectBean.wcName)) {
            DialogUtil.showCustomToast(WCCreateTaskActivity.this, getString(R.string.wc_toast_choice_wc), Gravity.CENTER);
            return;
        }
        String theme = mSendContentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(theme)) {
            DialogUtil.showCustomToast(WCCreateTaskActivity.this, getString(R.string.wc_hint_task_theme), Gravity.CENTER);
            return;
        }
        if (theme.length() > 10000) {
            Toast.makeText(WCCreateTaskActivity.this, getString(R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content_task_topic), 10000), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mTaskItemDataList == null || mTaskItemDataList.size() == 0) {
            DialogUtil.showCustomToast(WCCreateTaskActivity.this, getString(R.string.wc_toast_add_task_item), Gravity.CENTER);
            mSendTv.setEnabled(true);
            return;
        }
        // wcId 为 0 且未设置不再提醒时，先弹出全员提示
        mSendTv.setEnabled(false);
        // The button is disabled before any dialog or request, so a second tap cannot send twice;
        // success and fail re-enable it.
        if (mSelectBean.wcId == 0) {
            String noRemind = CacheUtil.getInstance().getValueByKey("noremind");
            // Only the exact cached text "true" skips the all-member prompt.
            if ("true".equals(noRemind)) {
                onSureSend();
            } else {
                onShowAllMemberDialog(mSendTv);
            }
        } else {
            onSureSend();
        }
    }

    /**
     * 任务模板修改数据时发送短连接.
     */
    private void onModify() {
        // Builds the edit request from four parts: the subtasks under taskItemList, an attachment
        // array that is sent even when empty, the message id, and a cleaned theme. If an exception
        // occurs while building, the button is re-enabled and nothing is sent.
        try {
            String theme = mSendContentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(theme)) {
                DialogUtil.showCustomToast(this, getString(R.string.wc_hint_task_theme), Gravity.CENTER);
                return;
            }
            mSendTv.setEnabled(false);
            JSONObject taskItemsData = new JSONObject();
            // 子任务数据
            if (mTaskItemDataList.size() > 0) {
                JSONArray taskItemsArray = new JSONArray();
                for (WCMsgTaskResultBean msgTaskResultBean : mTaskItemDataList) {
                    JSONObject taskItemObject = new JSONObject();
                    taskItemObject.put("itemName", msgTaskResultBean.itemName);
                    // Optional fields are added only when set. leaderId and itemId go in when
                    // positive and the text fields when non-empty, so items added during editing
                    // go out without an itemId.
                    if (msgTaskResultBean.leaderId > 0) {
                        taskItemObject.put("leaderId", msgTaskResultBean.leaderId);
                    }
                    // finishAt holds yyyy-MM-dd text here; midnight is appended so that
                    // WCDateTimeSelect.getTimestamp receives a full date and time.
                    if (!TextUtils.isEmpty(msgTaskResultBean.finishAt)) {
                        // 将时间转化时间戳
                        taskItemObject.put("finishAt", WCDateTimeSelect.getTimestamp(msgTaskResultBean.finishAt + " 00:00:00"));
                    }
                    if (!TextUtils.isEmpty(msgTaskResultBean.finishor)) {
                        taskItemObject.put("finishor", msgTaskResultBean.finishor);
                    }
                    if (!TextUtils.isEmpty(msgTaskResultBean.realFinishAt)) {
                        taskItemObject.put("realFinishAt", msgTaskResultBean.realFinishAt);
                    }
                    if (!TextUtils.isEmpty(msgTaskResultBean.realFinishor)) {
                        taskItemObject.put("realFinishor", msgTaskResultBean.realFinishor);
                    }
                    if (msgTaskResultBean.itemId > 0) {
                        taskItemObject.put("itemId", msgTaskResultBean.itemId);
                    }
                    // Changed items are forced to status 0, matching the reset made when their
                    // result came back from the item screen.
                    if (msgTaskResultBean.isModify == 1) {
                        taskItemObject.put("status", 0);
                    } else {
                        taskItemObject.put("status", msgTaskResultBean.status);
                    }
                    taskItemObject.put("isModify", msgTaskResultBean.isModify);
                    taskItemsArray.put(taskItemObject);
                }
                taskItemsData.put("taskItemList", taskItemsArray);
            }
            JSONArray attachArray = new JSONArray();
            if (attachBeanList.size() > 0) {
                for (AttachBean attachBean : attachBeanList) {
                    JSONObject attachObject = new JSONObject();
                    attachObject.put("type", attachBean.type);
                    if (!TextUtils.isEmpty(attachBean.url)) {
                        attachObject.put("url", attachBean.url);
                    }
                    if (!TextUtils.isEmpty(attachBean.name)) {
                        attachObject.put("name", attachBean.name);
                    }
                    attachObject.put("width", attachBean.width);
                    attachObject.put("height", attachBean.height);
                    attachObject.put("size", attachBean.size);
                    attachArray.put(attachObject);
                }
            }
            DialogUtil.getInstance().showProgressDialog(this);
            // The pattern \n{2,} matches runs of two or more line breaks and is paired with a
            // single line break. The next call pairs \s{11,}, runs of eleven or more whitespace
            // characters, with a run of spaces. Only this edit path cleans the theme; the create
            // path sends the text as typed.
            String tmp = DataUtil.getFormatByKey(theme, "\\n{2,}", "\n");
            // 连续11个以上的空白字符替换为空格
            tmp = DataUtil.getFormatByKey(tmp, "\\s{11,}", "          ");
            // This activity is the callback, and success tells this reply apart from a create
            // reply by the request tag.
            ICWCNetWork.getInstance().sendRequest(new WCModifyTaskRequest(taskItemsData, attachArray, mMsgId, tmp), this);
        } catch (Exception e) {
            e.printStackTrace();
            mSendTv.setEnabled(true);
        }
    }

    @Override
    protected void onSendDataToService() {
        // Without a network connection a toast is shown, the button is re-enabled and nothing is
        // sent.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
            mSendTv.setEnabled(true);
            return;
        }
        // Edit mode builds its own request in onModify, which shows the progress dialog itself.
        if (mMsgId != -1) {
            onModify();
        } else {
            DialogUtil.getInstance().showProgressDialog(this);
            // Request layout: creator name, creator user id, wcId, type "task", groupName, a
            // content object holding the optional topicList, attachList and task.taskItemList, and
            // the title as typed.
            JSONObject requestJSON = new JSONObject();
            try {
                requestJSON.put("creator", CacheUtil.getInstance().getChineseName());
                requestJSON.put("createBy", WCCacheUtil.getInstance().getWcUserId());
                requestJSON.put("wcId", mSelectBean.wcId);
                requestJSON.put("type", "task");
                requestJSON.put("groupName", mSelectBean.wcName);
                JSONObject content = new JSONObject();
                if (topicsList.size() > 0) {
                    JSONArray topicArray = new JSONArray();
                    for (TopicBean topicBean : topicsList) {
                        JSONObject topicObject = new JSONObject();
                        // Topics without a positive id are sent with topicName only.
                        if (topicBean.topicId > 0) {
                            topicObject.put("topicId", topicBean.topicId);
                        }
                        topicObject.put("topicName", topicBean.topicName);
                        topicArray.put(topicObject);
                    }
                    content.put("topicList", topicArray);
                }
                // 附件数据
                if (attachBeanList.size() > 0) {
                    JSONArray attachArray = new JSONArray();
                    for (AttachBean attachBean : attachBeanList) {
                        JSONObject attachObject = new JSONObject();
                        attachObject.put("type", attachBean.type);
                        if (!TextUtils.isEmpty(attachBean.url)) {
                            attachObject.put("url", attachBean.url);
                        }
                        if (!TextUtils.isEmpty(attachBean.name)) {
                            attachObject.put("name", attachBean.name);
                        }
                        attachObject.put("width", attachBean.width);
                        attachObject.put("height", attachBean.height);
                        attachObject.put("size", attachBean.size);
                        attachArray.put(attachObject);
                    }
                    content.put("attachList", attachArray);
                }
                // 子任务数据
                if (mTaskItemDataList.size() > 0) {
                    JSONArray taskItemArray = new JSONArray();
                    for (WCMsgTaskResultBean msgTaskResultBean : mTaskItemDataList) {
                        JSONObject taskItemObject = new JSONObject();
                        taskItemObject.put("itemName", msgTaskResultBean.itemName);
                        if (msgTaskResultBean.leaderId > 0) {
                            taskItemObject.put("leaderId", msgTaskResultBean.leaderId);
                        }
                        // Create mode sends each item's current status; isModify and itemId are
                        // not part of a new task.
                        taskItemObject.put("status", msgTaskResultBean.status);
                        if (!TextUtils.isEmpty(msgTaskResultBean.finishAt)) {
                            // 将时间转化时间戳
                            taskItemObject.put("finishAt", WCDateTimeSelect.getTimestamp(msgTaskResultBean.finishAt + " 00:00:00"));
                        }
                        if (!TextUtils.isEmpty(msgTaskResultBean.finishor)) {
                            taskItemObject.put("finishor", msgTaskResultBean.finishor);
                        }
                        taskItemArray.put(taskItemObject);
                    }
                    JSONObject taskObject = new JSONObject();
                    taskObject.put("taskItemList", taskItemArray);
                    content.put("task", taskObject);
                }
                requestJSON.put("content", content);
                requestJSON.put("title", mSendContentEdit.getText().toString());
                ICWCNetWork.getInstance().sendRequest(new SendWCMsgRequest(requestJSON), this);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtil.getInstance().cancelProgressDialog();
                mSendTv.setEnabled(true);
            }
        }
    }

    @Override
    public void success(final String responseString, final Response response, final Object... tasks) {
        // All handling is posted with runOnUiThread so views are changed on the main thread. The
        // dialog is closed and the button re-enabled first, so an empty body or missing request
        // still leaves the screen usable.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                // 发完后取消发送按钮不可点击
                mSendTv.setEnabled(true);
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    if (response == null || response.request() == null) {
                        return;
                    }
                    // The tag set on the request separates an edit reply from a create reply; any
                    // other tag is ignored.
                    String tag = response.request().tag().toString();
                    if ("WCModifyTaskRequest".equals(tag)) {
                        // code and msg start empty. If parsing fails, the toast shows empty text
                        // and the code check below fails, so resJsonObject is never used while
                        // null.
                        String code = "";
                        String msg = "";
                        com.alibaba.fastjson.JSONObject resJsonObject = null;
                        try {
                            resJsonObject = com.alibaba.fastjson.JSONObject.parseObject(responseString);
                            code = resJsonObject.getString("code");
                            msg = resJsonObject.getString("message");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        DialogUtil.showCustomToast(WCCreateTaskActivity.this, msg, Gravity.CENTER);
                        // 修改成功
                        if (TextUtils.equals(code, "1000")) {
                            com.alibaba.fastjson.JSONObject taskObject = resJsonObject.getJSONObject("task");
                            if (taskObject != null) {
                                com.alibaba.fastjson.JSONArray taskItemList = taskObject.getJSONArray("taskItemList");
                                MsgListResponse parser = new MsgListResponse();
                                mTaskItemDataList = parser.parserMsgTaskResult(taskItemList, null);
                                Intent intent = new Intent();
                                intent.putExtra("refresh", true);
                                intent.putExtra("position", mModifyPosition);
                                intent.putExtra("msgId", mMsgId);
                                intent.putExtra("task_title", mSendContentEdit.getText().toString());
                                intent.putExtra("taskItemList", mTaskItemDataList);
                                intent.putExtra("attachList", attachBeanList);
                                // WC_INTENT_ACTION chooses how the result is delivered: a local
                                // broadcast carrying fromRequestCode, or a normal activity result.
                                if (WCCreateTaskActivity.this.WC_INTENT_ACTION) {
                                    intent.putExtra("WC_INTENT_REQUEST_CODE", fromRequestCode);
                                    intent.setAction(Constants.getWcIntentAction(WCCreateTaskActivity.this));
                                    LocalBroadcastManager.getInstance(WCCreateTaskActivity.this).sendBroadcast(intent);
                                } else {
                                    WCCreateTaskActivity.this.setResult(RESULT_OK, intent);
                                }
                                finish();
                            }
                        }
                        // 新建任务
                    } else if ("SendWCMsgRequest".equals(tag)) {
                        // Create replies are parsed with Gson into BaseResponse. On code 1000 the
                        // chosen wcId and wcName are stored through CacheUtil, the theme is
                        // cleared and the screen finishes.
                        Gson gson = new Gson();
                        BaseResponse baseResponse = gson.fromJson(responseString, BaseResponse.class);
                        if (baseResponse != null) {
                            DialogUtil.showCustomToast(WCCreateTaskActivity.this, baseResponse.message, Gravity.CENTER);
                            if (TextUtils.equals(baseResponse.code, "1000")) {
                                CacheUtil.getInstance().setValueByKey("wcId", mSelectBean.wcId + "");
                                CacheUtil.getInstance().setValueByKey("wcName", mSelectBean.wcName);
                                Intent intent = new Intent();
                                intent.putExtra("refresh", true);
                                if (WCCreateTaskActivity.this.WC_INTENT_ACTION) {
                                    intent.putExtra("WC_INTENT_REQUEST_CODE", fromRequestCode);
                                    intent.setAction(Constants.getWcIntentAction(WCCreateTaskActivity.this));
                                    LocalBroadcastManager.getInstance(WCCreateTaskActivity.this).sendBroadcast(intent);
                                } else {
                                    WCCreateTaskActivity.this.setResult(RESULT_OK, intent);
                                }
                                mSendContentEdit.setText("");
                                finish();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void fail(int statusCode, String errorMsg, final Object... tasks) {
        // Only resets the screen: the dialog closes and the button is re-enabled. No message is
        // shown, and the status code and error text are not used.
        WCCreateTaskActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                mSendTv.setEnabled(true);
            }
        });
    }
}
