/*
 * A compose screen for a group vote post: a theme text, at least two vote items, start and end
 * times, a single or multiple choice type with min and max limits, and a modify flag. Items are
 * created or edited in WCCreateVoteItemActivity and come back through onActivityResult into
 * mVoteList, which the list adapter displays; deletion goes through a confirmation dialog. The min
 * and max limits live only as TextView text ("no limit" label or digits) and are turned into
 * numbers when the request is built. onSend validates the input and disables the send button, then
 * hands off to onSureSend or the all-member dialog; onSendDataToService builds the JSON payload,
 * and success or fail restore the UI on the main thread.
 */
package com.velnevik.icolleague2.wc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.pickerview.TimePickerView;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCVoteItemAdapter;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.view.ActionSelect;
import com.velnevik.icolleague2.wc.view.WCDateTimeSelect;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgVoteResultBean;
import com.velnevik.icolleague2.wcservice.bean.WCVoteNumberSelectBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.SendWCMsgRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/*******************************************************************************
 * 描述 创建投票
 ******************************************************************************/
public class WCCreateVoteActivity extends WCBaseActivity implements NetWorkCallback,
        TimePickerView.OnTimeSelectListener, ActionSelect.OnVoteSelectListener {

    /**
     * Recreated each time a time picker opens; the last instance also formats dates in
     * onTimeSelect and onSendDataToService, and it exists by then because mEndTime is set only
     * from its callback.
     */
    private WCDateTimeSelect wcDateTimeSelect;
    public CustomListView customListView;
    public ImageView mAddVoteItemIv;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private TextView mVoteTypeTv;
    private TextView mVoteMinSelectTv;
    private TextView mVoteMaxSelectTv;
    private LinearLayout mVoteMultLayout;
    private CheckBox mVoteModifyCb;
    /**
     * Set to the current time in initData, so a start time is present even if the user never opens
     * the start picker.
     */
    private Date mStartTime;
    /**
     * Stays null until the end picker reports a date; onSend refuses to send without it.
     */
    private Date mEndTime;
    /**
     * Shared with mWCVoteItemAdapter, so each change here must be followed by notifyDataSetChanged
     * for the list to match.
     */
    private List<WCMsgVoteResultBean> mVoteList = new ArrayList<>();
    public WCVoteItemAdapter mWCVoteItemAdapter;
    public View mLineView;
    /**
     * One reusable option list for both the min and max pickers; initSelectData clears and
     * rebuilds it before each picker is shown.
     */
    private List<WCVoteNumberSelectBean> mSelectList = new ArrayList<>();

    /**
     * The adapter reports an item position through this callback, which routes it to the delete
     * confirmation dialog.
     */
    private WCAdapterItemOperate wcAdapterItemOperate = new WCAdapterItemOperate() {
        @Override
        public void operate(int position, Object... objects) {
            onTaskItemLongClick(position);
        }
    };

    /**
     * The position is captured when the dialog opens and passed unchanged to onDeleteItem when the
     * positive button is pressed; cancel only dismisses.
     */
    private void onTaskItemLongClick(final int position) {
        hideSoftInput();
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.wc_dialog_delete_vote_item));
        builder.setTitle(getResources().getString(R.string.base_dialog_warnning));
        builder.setPositiveButton(getResources().getString(R.string.base_label_sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onDeleteItem(position);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.base_label_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Both deletion paths end here, with the position captured when the dialog opened. A min or
     * max text already chosen that exceeds the new item count is set back to "no limit".
     */
    private void onDeleteItem(int position) {
        // The limits are checked against the size after removal, so a max of 3 with three items
        // becomes "no limit" once one item is gone.
        mVoteList.remove(position);
        resetSelectIfOver(mVoteMaxSelectTv, mVoteList.size());
        resetSelectIfOver(mVoteMinSelectTv, mVoteList.size());
        mWCVoteItemAdapter.notifyDataSetChanged();
        // The divider line under the list is shown only while there is at least one item.
        if (mVoteList.size() > 0) {
            mLineView.setVisibility(View.VISIBLE);
        } else {
            mLineView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a limit that is all digits is compared; the "no limit" label fails isDigitsOnly and is
     * left untouched. Example: size 2 and text "3" gives 3 > 2, so the text is reset; text "2" is
     * kept.
     */
    private void resetSelectIfOver(TextView selectTv, int size) {
        String text = selectTv.getText().toString();
        if (!TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text) && Integer.valueOf(text) > size) {
            selectTv.setText(getResources().getString(R.string.wc_label_vote_select_nolimit));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData attaches listeners and the adapter
        // to the views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_create_vote);
        initView();
        initData();
        setTextChangeListen(mSendContentEdit);
    }

    @Override
    protected void initView() {
        super.initView();
        mAddVoteItemIv = (ImageView) findViewById(R.id.wc_item_add);
        mStartTimeTv = (TextView) findViewById(R.id.wc_starttime_tv);
        mEndTimeTv = (TextView) findViewById(R.id.wc_endtime_tv);
        mVoteTypeTv = (TextView) findViewById(R.id.wc_vote_type_tv);
        mVoteMinSelectTv = (TextView) findViewById(R.id.wc_vote_minselect_tv);
        mVoteMaxSelectTv = (TextView) findViewById(R.id.wc_vote_maxselect_tv);
        mVoteMultLayout = (LinearLayout) findViewById(R.id.wc_vote_selectrestriction_layout);
        customListView = (CustomListView) findViewById(R.id.item_list);
        mVoteModifyCb = (CheckBox) findViewById(R.id.wc_vote_modify_cb);
        mLineView = findViewById(R.id.line);
    }

    /**
     * Wires every control on the screen and sets up the item list; the start time display is
     * seeded with the current time at the end.
     */
    protected void initData() {
        mSendTv.setTag("clickaction_wcSendVoteMsgAction");
        mTitleTv.setText(R.string.wc_title_vote);
        mSendContentEdit.setHint(R.string.wc_hint_vote_theme);
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // Exit asks for confirmation only when attachments exist; typed text or vote items
                // alone do not trigger the dialog.
                if (attachBeanList.size() > 0) {
                    onExitPresentation(WCCreateVoteActivity.this);
                } else {
                    finish();
                }
            }
        });

        // 选择起始时间
        mStartTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                onSelectDateTime("startTime");
            }
        });

        // 选择结束时间
        mEndTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                onSelectDateTime("endTime");
            }
        });

        // 添加投票单
        mAddVoteItemIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳入创建投票单Activity
                hideSoftInput();
                // No extras are sent, so the result comes back as an "add" in onActivityResult.
                Intent intent = new Intent(WCCreateVoteActivity.this, WCCreateVoteItemActivity.class);
                startActivityForResult(intent, REQUEST_CREATEVOTE_ITEM);
            }
        });

        // 投票类型
        mVoteTypeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                onVoteType();
            }
        });

        // 最少选择数量
        mVoteMinSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                onMinSelect();
            }
        });

        // 最多选择数量
        mVoteMaxSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                onMaxSelect();
            }
        });

        mWCVoteItemAdapter = new WCVoteItemAdapter(this, mVoteList);
        mWCVoteItemAdapter.setWcAdapterItemOperate(wcAdapterItemOperate);
        customListView.setAdapter(mWCVoteItemAdapter);
        // Tapping an item opens the same editor with its position and current name; the result is
        // applied as a "modify" at the position extra that comes back.
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent0 = new Intent(WCCreateVoteActivity.this, WCCreateVoteItemActivity.class);
                intent0.putExtra("position", position);
                intent0.putExtra("voteItem", mVoteList.get(position).itemName);
                startActivityForResult(intent0, REQUEST_MODIFYVOTE_ITEM);

            }
        });
        // The Date and the text are set separately; onSelectDateTime later parses this text to
        // preset the picker.
        mStartTime = new Date();
        mStartTimeTv.setText(DateUtil.getYearTime(System.currentTimeMillis()));

    }

    /**
     * Keeps the theme text at 10000 characters or fewer while typing.
     */
    protected void setTextChangeListen(final EditText mSendContentEdit) {
        if (mSendContentEdit != null) {
            mSendContentEdit.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String content = mSendContentEdit.getText().toString();
                    if (content.length() > 10000) {
                        // Replacing the text fires onTextChanged again, but the new length is
                        // exactly 10000, so the check fails and the recursion stops; setSelection
                        // then puts the cursor at the end.
                        mSendContentEdit.setText(content.substring(0, 10000));
                        mSendContentEdit.setSelection(10000);
                        Toast.makeText(
                                WCCreateVoteActivity.this,
                                getString(R.string.base_toast_over_max_count_num,
                                        getString(R.string.wc_toast_content_vote_topic),
                                        10000), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {

                }

                public void afterTextChanged(Editable s) {

                }
            });
        }
    }


    /**
     * Choosing a type needs at least two items. Picking multi resets both limits to "no limit" and
     * shows the limit row; picking single only hides the row, and any stale limits are then
     * ignored because they are sent only for multi.
     */
    private void onVoteType() {
        if (mVoteList.size() < 2) {
            DialogUtil.showCustomToast(WCCreateVoteActivity.this,
                    getString(R.string.wc_toast_vote_item_limit), Gravity.CENTER);
            return;
        }
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.addMenuItem(getResources().getString(R.string.wc_label_single), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVoteTypeTv.setText(getResources().getString(R.string.wc_label_single));
                mVoteMultLayout.setVisibility(View.GONE);
            }
        });
        actionSheet.addMenuItem(getResources().getString(R.string.wc_label_multi), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVoteTypeTv.setText(getResources().getString(R.string.wc_label_multi));
                mVoteMaxSelectTv.setText(getResources().getString(R.string.wc_label_vote_select_nolimit));
                mVoteMinSelectTv.setText(getResources().getString(R.string.wc_label_vote_select_nolimit));
                mVoteMultLayout.setVisibility(View.VISIBLE);
            }
        });
        actionSheet.show();
    }

    /**
     * Offers max values from the current min (or 2) up to the item count, plus a leading "no
     * limit" entry.
     */
    private void onMaxSelect() {
        int size = mVoteList.size();
        if (size < 2) {
            DialogUtil.showCustomToast(WCCreateVoteActivity.this,
                    getString(R.string.wc_toast_vote_item_limit), Gravity.CENTER);
            return;
        }

        String minNumber = mVoteMinSelectTv.getText().toString();

        ActionSelect wcVoteNumberSelect = new ActionSelect(this);
        wcVoteNumberSelect.setOnVoteSelectListener(this);

        if (getResources().getString(R.string.wc_label_vote_select_nolimit)
                .equals(minNumber)) {
            // With no min set, 4 items gives initSelectData(2, 5), offering no limit, 2, 3, 4.
            initSelectData(2, size + 1);
        } else {
            // With min "3" and 4 items, the options are no limit, 3, 4, so a max below the chosen
            // min cannot be picked.
            int min = Integer.valueOf(minNumber);
            int max = size + 1;
            initSelectData(min, max);
        }

        wcVoteNumberSelect.setData(mSelectList);
        wcVoteNumberSelect.setTag("max");
        wcVoteNumberSelect.show();
    }

    /**
     * Offers min values from 2 up to the current max (or the item count), plus a leading "no
     * limit" entry; 1 is never offered.
     */
    private void onMinSelect() {
        int size = mVoteList.size();
        if (size < 2) {
            DialogUtil.showCustomToast(WCCreateVoteActivity.this,
                    getString(R.string.wc_toast_vote_item_limit), Gravity.CENTER);
            return;
        }

        String maxNumber = mVoteMaxSelectTv.getText().toString();

        ActionSelect wcVoteNumberSelect = new ActionSelect(this);
        wcVoteNumberSelect.setOnVoteSelectListener(this);

        if (getResources().getString(R.string.wc_label_vote_select_nolimit)
                .equals(maxNumber)) {
            initSelectData(2, size + 1);
        } else {
            int min = 2;
            // The upper bound is exclusive, hence the +1: max "3" gives initSelectData(2, 4),
            // offering no limit, 2, 3.
            int max = Integer.valueOf(maxNumber) + 1;
            initSelectData(min, max);
        }

        wcVoteNumberSelect.setData(mSelectList);
        wcVoteNumberSelect.setTag("min");
        wcVoteNumberSelect.show();
    }

    /**
     * Fills mSelectList with a "no limit" entry (id 0) followed by each integer from min up to but
     * not including max; if min is not below max, only the "no limit" entry remains.
     */
    private void initSelectData(int min, int max) {
        mSelectList.clear();

        WCVoteNumberSelectBean noLimitBean = new WCVoteNumberSelectBean();
        noLimitBean.mNumberId = 0;
        noLimitBean.mNumberName = getResources().getString(
                R.string.wc_label_vote_select_nolimit);

        mSelectList.add(noLimitBean);

        for (int i = min; i < max; i++) {
            WCVoteNumberSelectBean wcVoteNumberSelectBean = new WCVoteNumberSelectBean();
            wcVoteNumberSelectBean.mNumberId = i;
            wcVoteNumberSelectBean.mNumberName = String.valueOf(i);
            mSelectList.add(wcVoteNumberSelectBean);
        }
    }

    /**
     * The mode string both tells the picker which field it serves and comes back in onTimeSelect
     * to choose the field to update.
     */
    private void onSelectDateTime(String dateTimeMode) {
        wcDateTimeSelect = new WCDateTimeSelect(this, TimePickerView.Type.ALL, dateTimeMode, this);
        wcDateTimeSelect.onDateTimeSelectShow();
        try {
            String timeText = "";
            switch (dateTimeMode) {
                case "startTime":
                    timeText = mStartTimeTv.getText().toString();
                    break;
                case "endTime":
                    timeText = mEndTimeTv.getText().toString();
                    break;
            }
            if (!TextUtils.isEmpty(timeText)) {
                // The shown text has ":00" appended before getTimestamp converts it; any parse
                // failure lands in the catch and only skips presetting the picker date.
                long timestamp = Long.valueOf(WCDateTimeSelect.getTimestamp(timeText + ":00"));
                Date date = new Date(timestamp);
                wcDateTimeSelect.setSelectDate(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Formats through the same wcDateTimeSelect.getTime used when building the request, so the
     * shown text and the sent time come from one formatter.
     */
    @Override
    public void onTimeSelect(Date date, String dateTimeMode) {
        switch (dateTimeMode) {
            case "startTime":
                mStartTime = date;
                mStartTimeTv.setText(wcDateTimeSelect.getTime(date));
                break;
            case "endTime":
                mEndTime = date;
                mEndTimeTv.setText(wcDateTimeSelect.getTime(date));
                break;
        }

    }

    /**
     * The tag set in onMaxSelect or onMinSelect decides which limit text receives the chosen name,
     * which is either the "no limit" label or a number as text.
     */
    @Override
    public void onSelect(WCVoteNumberSelectBean voteNumberSelectBean, int position, String tag) {
        switch (tag) {
            case "max":
                mVoteMaxSelectTv.setText(voteNumberSelectBean.mNumberName);
                break;
            case "min":
                mVoteMinSelectTv.setText(voteNumberSelectBean.mNumberName);
                break;
        }
    }

    /**
     * Results other than RESULT_OK, such as a cancelled editor, leave the list unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CREATEVOTE_ITEM:
                if (Activity.RESULT_OK == resultCode) {
                    onAddOrModifyTaskItem("add", data);
                }
                break;
            case REQUEST_MODIFYVOTE_ITEM:
                if (Activity.RESULT_OK == resultCode) {
                    onAddOrModifyTaskItem("modify", data);
                }
                break;
        }
    }

    /**
     * Adds a new item or renames the item at the returned position. Empty or missing names are
     * ignored.
     */
    private void onAddOrModifyTaskItem(String action, Intent data) {
        if (TextUtils.isEmpty(data.getStringExtra("voteItem"))) {
            return;
        }
        // 如果是重复的投票单则不添加
        String voteItem = data.getStringExtra("voteItem");
        boolean isRepeat = false;
        // The duplicate check runs over every item, including the one being modified, so saving an
        // item under its unchanged name is silently dropped as a repeat.
        for (int i = 0; i < mVoteList.size(); i++) {
            if (TextUtils.equals(mVoteList.get(i).itemName, voteItem)) {
                isRepeat = true;
                break;
            }
        }
        if (!isRepeat) {
            // The position defaults to 0 when the extra is absent; it is used only for "modify".
            int position = data.getIntExtra("position", 0);
            if ("add".equals(action)) {
                WCMsgVoteResultBean voteResultBean = new WCMsgVoteResultBean();
                voteResultBean.itemName = voteItem;
                mVoteList.add(voteResultBean);
            } else {
                mVoteList.get(position).itemName = voteItem;
            }
            mWCVoteItemAdapter.notifyDataSetChanged();
            if (mVoteList.size() > 0) {
                mLineView.setVisibility(View.VISIBLE);
            } else {
                mLineView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Checks run in order: group chosen, theme present and at most 10000 characters, at least two
     * items, end time set, and end strictly after start. The first failure shows a toast and
     * returns.
     */
    @Override
    protected void onSend() {
        hideSoftInput();
        // 判断是否选择了协作工作单元
        if (mSelectBean == null || TextUtils.isEmpty(mSelectBean.wcName)) {
            DialogUtil.showCustomToast(WCCreateVoteActivity.this,
                    getString(R.string.wc_toast_choice_wc), Gravity.CENTER);
            return;
        }

        String content = mSendContentEdit.getText().toString();
        // 判断输入框内是否有投票主题
        if ("".equals(content) || TextUtils.isEmpty(content)) {
            DialogUtil.showCustomToast(WCCreateVoteActivity.this,
                    getString(R.string.wc_toast_vote_theme), Gravity.CENTER);
            return;
        }
        // 内容长度限制为10000个字符
        if (content.length() > 10000) {
            Toast.makeText(
                    WCCreateVoteActivity.this,
                    getString(R.string.base_toast_over_max_count_num,
                            getString(R.string.wc_toast_content_vote_topic),
                            10000), Toast.LENGTH_SHORT).show();
            return;
        }
        // 判断投票单是否少于两个
        if (mVoteList.size() < 2) {
            DialogUtil.showCustomToast(WCCreateVoteActivity.this,
                    getString(R.string.wc_toast_vote_item_limit), Gravity.CENTER);
            return;
        }

        // 判断是否没有选择截止时间
        if (mEndTime == null) {
            DialogUtil.showCustomToast(WCCreateVoteActivity.this,
                    getString(R.string.wc_toast_choice_as_of_date), Gravity.CENTER);
            return;
        }

        // mStartTime is normally set in initData; this fallback keeps the comparison below from
        // failing on null.
        if (mStartTime == null) {
            mStartTime = new Date();
        }

        // 结束时间不晚于开始时间
        if (mEndTime.getTime() <= mStartTime.getTime()) {
            DialogUtil.showCustomToast(WCCreateVoteActivity.this,
                    getString(R.string.wc_toast_apply_as_of_time_limit), Gravity.CENTER);
            return;
        }

        // Disabled here to block repeated sends; it is re-enabled on no network, on a payload
        // exception, and in both success and fail.
        mSendTv.setEnabled(false);
        // For wcId 0 a dialog is shown first through onShowAllMemberDialog, unless the cached
        // "noremind" value is exactly "true".
        if (mSelectBean.wcId == 0) {
            String noremind = CacheUtil.getInstance().getValueByKey("noremind");
            if ("true".equals(noremind)) {
                onSureSend();
            } else {
                onShowAllMemberDialog(mSendTv);
            }
        } else {
            onSureSend();
        }
    }

    /**
     * Builds the request body: creator, createBy, wcId, type "vote" and groupName at the top
     * level; content holds the optional topicList and attachList plus the vote object; title holds
     * the normalised theme text.
     */
    @Override
    protected void onSendDataToService() {
        // With no network the progress dialog is never shown, so only the send button needs
        // restoring.
        if (!NetWorkUtil.isNetworkConnected(WCCreateVoteActivity.this)) {
            DialogUtil.showCustomToast(WCCreateVoteActivity.this,
                    getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
            mSendTv.setEnabled(true);
            return;
        }

        DialogUtil.getInstance().showProgressDialog(this);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("creator", CacheUtil.getInstance().getChineseName());
            jsonObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            jsonObject.put("wcId", mSelectBean.wcId);
            jsonObject.put("type", "vote");
            jsonObject.put("groupName", mSelectBean.wcName);
            JSONObject jsonObject1 = new JSONObject();
            // topicList is added only when topics exist; a topic's id is included only when it is
            // positive, otherwise only its name is sent.
            if (topicsList.size() > 0) {

                JSONArray jsonArray = new JSONArray();
                for (TopicBean topicBean : topicsList) {
                    JSONObject jsonObject2 = new JSONObject();
                    if (topicBean.topicId > 0) {
                        jsonObject2.put("topicId", topicBean.topicId);
                    }
                    jsonObject2.put("topicName", topicBean.topicName);
                    jsonArray.put(jsonObject2);
                }
                jsonObject1.put("topicList", jsonArray);
            }

            // 添加附件信息
            if (attachBeanList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (AttachBean bean : attachBeanList) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("type", bean.type);
                    // url and name are written only when non-empty, while width, height and size
                    // are always written.
                    if (!TextUtils.isEmpty(bean.url)) {
                        jsonObject2.put("url", bean.url);
                    }
                    if (!TextUtils.isEmpty(bean.name)) {
                        jsonObject2.put("name", bean.name);
                    }
                    jsonObject2.put("width", bean.width);
                    jsonObject2.put("height", bean.height);
                    jsonObject2.put("size", bean.size);

                    jsonArray.put(jsonObject2);
                }
                jsonObject1.put("attachList", jsonArray);
            }

            JSONObject jsonObject2 = new JSONObject();
            // Dates are formatted, given ":00", and converted with getTimestamp; the log line
            // parses the result as a long, so a non-numeric result throws into the catch below.
            String stAt = "" + wcDateTimeSelect.getTime(mStartTime).toString() + ":00";
            stAt = WCDateTimeSelect.getTimestamp(stAt);
            jsonObject2.put("startAt", stAt);
            Log.i("LOG_WC", "发布投票 投票开始时间：" + DateUtil.getformatTime(Long.parseLong(stAt)));
            String eyAt = "" + wcDateTimeSelect.getTime(mEndTime).toString() + ":00";
            eyAt = WCDateTimeSelect.getTimestamp(eyAt);
            jsonObject2.put("endAt", eyAt);
            // Any type text other than the single-choice label, including whatever the layout
            // shows before a choice is made, is sent as 2.
            int voteType = 1;
            String voteTypeText = mVoteTypeTv.getText().toString();
            if (getString(R.string.wc_label_single).equals(voteTypeText)) {
                voteType = 1;
            } else {
                voteType = 2;
            }
            jsonObject2.put("voteType", voteType);
            // 如果是多选,添加最大选项和最小选项
            if (getString(R.string.wc_label_multi).equals(voteTypeText)) {
                String maxSelectText = mVoteMaxSelectTv.getText().toString();
                jsonObject2.put("maxSelect", getResources().getString(
                        R.string.wc_label_vote_select_nolimit)
                        .equals(maxSelectText) ? 0 : Integer.valueOf(maxSelectText));
                String minSelectText = mVoteMinSelectTv.getText().toString();
                jsonObject2.put("minSelect", getResources().getString(
                        R.string.wc_label_vote_select_nolimit)
                        .equals(minSelectText) ? 0 : Integer.valueOf(minSelectText));
            }
            // The checkbox state is sent as 1 or 0; items follow in list order as objects holding
            // only itemName.
            jsonObject2.put("isModify", mVoteModifyCb.isChecked() ? 1 : 0);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mVoteList.size(); i++) {
                JSONObject jx = new JSONObject();
                jx.put("itemName", mVoteList.get(i).itemName);
                jsonArray.put(jx);
            }
            jsonObject2.put("voteItemList", jsonArray);
            jsonObject1.put("vote", jsonObject2);
            jsonObject.put("content", jsonObject1);
            String content = mSendContentEdit.getText().toString();
            // The title is the theme text passed through DataUtil.getFormatByKey with a pattern
            // for runs of two or more newlines and one for eleven or more whitespace characters,
            // with a single newline and ten spaces as their replacements.
            content = DataUtil.getFormatByKey(content, "\\n{2,}", "\n");
            content = DataUtil.getFormatByKey(content, "\\s{11,}", "          ");
            jsonObject.put("title", content);
            // The response arrives in success or fail of this activity, which is passed as the
            // callback.
            SendWCMsgRequest request = new SendWCMsgRequest(jsonObject);
            ICWCNetWork.getInstance().sendRequest(request, this);
        } catch (Exception e) {
            DialogUtil.getInstance().cancelProgressDialog();
            e.printStackTrace();
            mSendTv.setEnabled(true);
        }

    }

    /**
     * The network callback may arrive off the main thread, so all UI work is posted with
     * runOnUiThread; the progress dialog and send button are restored before any early return.
     */
    @Override
    public void success(final String data, final Response response, final Object... object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                mSendTv.setEnabled(true);
                // An empty body, a missing response or a missing request ends handling silently; a
                // null request tag throws and is caught below.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                try {
                    if (response == null) {
                        return;
                    }
                    Request request = response.request();
                    if (request == null) {
                        return;
                    }
                    // Only responses whose request tag reads "SendWCMsgRequest" are handled; any
                    // other tag is ignored.
                    String tag = request.tag().toString();
                    long currentTime = System.currentTimeMillis();
                    switch (tag) {
                        case "SendWCMsgRequest":
                            Gson gson = new Gson();
                            BaseResponse baseResponse = gson.fromJson(data, BaseResponse.class);
                            if (baseResponse != null) {
                                DialogUtil.showCustomToast(WCCreateVoteActivity.this, baseResponse.message,
                                        Gravity.CENTER);
                                // The server message is shown whatever the code; only code "1000"
                                // counts as success and stores the chosen group as the cached wcId
                                // and wcName.
                                if (TextUtils.equals(baseResponse.code, "1000")) {
                                    CacheUtil.getInstance().setValueByKey("wcId", mSelectBean.wcId + "");
                                    CacheUtil.getInstance().setValueByKey("wcName", mSelectBean.wcName);
                                    Intent intent = new Intent();
                                    intent.putExtra("refresh", true);
                                    // The refresh flag reaches the caller either as a local
                                    // broadcast carrying fromRequestCode or as this activity's
                                    // result, depending on WC_INTENT_ACTION.
                                    if (WC_INTENT_ACTION) {
                                        intent.putExtra("WC_INTENT_REQUEST_CODE", fromRequestCode);
                                        intent.setAction(Constants.getWcIntentAction(WCCreateVoteActivity.this));
                                        LocalBroadcastManager.getInstance(WCCreateVoteActivity.this).sendBroadcast(
                                                intent);
                                    } else {
                                        setResult(Activity.RESULT_OK, intent);
                                    }
                                    // The theme text is cleared before the activity finishes.
                                    mSendContentEdit.setText("");
                                    finish();
                                }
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

    /**
     * A failure restores the progress dialog and send button only; no message is shown and the
     * entered data stays for another attempt.
     */
    @Override
    public void fail(int statusCode, String errorMessage, final Object... object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                mSendTv.setEnabled(true);
            }
        });
    }

}
