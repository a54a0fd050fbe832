/*
 * Composes and sends an activity post: a theme, a start time, an end time and a sign-up deadline
 * chosen with a date-time picker, a place and a body text, all sent for the chosen mSelectBean
 * through ICWCNetWork. Text watchers cap the theme and body at 10000 characters and the place at
 * 500 while the user types. onSend checks those limits again, along with the presence of each
 * field and the order of the times. After the checks pass, the send view is disabled; it is
 * enabled again by both network callbacks and by the two paths in onSendDataToService that stop
 * without sending. Each picked time is held twice: as a Date field that the order checks use, and
 * as the text shown in a view, which is what gets converted and sent.
 */
package com.velnevik.icolleague2.wc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.pickerview.TimePickerView;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.view.WCDateTimeSelect;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.SendWCMsgRequest;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.util.Date;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动
 */
public class WCCreateActiveActivity extends WCBaseActivity implements NetWorkCallback, TimePickerView.OnTimeSelectListener {

        /**
         * 开始时间
         */
        private TextView mStartTimeTv;
        /**
         * 结束时间
         */
        private TextView mEndTimeTv;
        /**
         * 报名截止时间
         */
        private TextView mCutOffTimeTv;
        /**
         * 活动开始时间
         */
        private Date mStartTime;
        /**
         * 活动截止时间
         */
        private Date mEndTime;
        /**
         * 报名截止时间
         */
        private Date mApplyEndTime;
        /**
         * 活动地点
         */
        private EditText mAddressEt;
        /**
         * 活动内容
         */
        private EditText mContentEt;
        /**
         * Picker from the latest onSelectDateTime call; each open replaces it, and onTimeSelect
         * uses it to format the chosen Date into the text shown in the time views.
         */
        private WCDateTimeSelect wcDateTimeSelect;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The layout must be set before initView looks up views, and initView must run
                // before initData and setTextChangeListen, because both attach listeners to the
                // views it assigns; in any other order they would call methods on null references.
                setContentView(R.layout.activity_wc_create_active);
                initView();
                initData();
                setTextChangeListen(mContentEt);
        }

        @Override
        protected void initView() {
                // The base setup runs first; initData later uses mSendTv, mTitleTv,
                // mSendContentEdit and mBackTv, and this method assigns none of them.
                super.initView();
                mStartTimeTv = (TextView) findViewById(R.id.wc_starttime_tv);
                mEndTimeTv = (TextView) findViewById(R.id.wc_endtime_tv);
                mCutOffTimeTv = (TextView) findViewById(R.id.wc_cutofftime_tv);
                mAddressEt = (EditText) findViewById(R.id.wc_active_address_edit);
                mContentEt = (EditText) findViewById(R.id.wc_active_content_edit);
        }

        /**
         * Wires the title bar, the three time views and the length caps on the theme and place
         * fields; it needs the views that initView looked up.
         */
        protected void initData() {
                mSendTv.setTag("clickaction_wcSendActiveMsgAction");
                mTitleTv.setText(R.string.wc_title_active);
                mSendContentEdit.setHint(R.string.wc_hint_active_theme);
                mBackTv.setVisibility(View.VISIBLE);
                mBackTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                hideSoftInput();
                                // The back view finishes directly only when no attachments are
                                // held; with one or more attachments it goes through
                                // onExitPresentation instead, and typed text alone does not change
                                // this path.
                                if (attachBeanList.size() > 0) {
                                        onExitPresentation(WCCreateActiveActivity.this);
                                } else {
                                        finish();
                                }
                        }
                });
                // Each time view opens the picker with its own key, and onSelectDateTime and
                // onTimeSelect match the same three keys, so renaming one means changing all three
                // places.
                mStartTimeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                hideSoftInput();
                                onSelectDateTime("startTime");
                        }
                });
                mEndTimeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                hideSoftInput();
                                onSelectDateTime("endTime");
                        }
                });
                mCutOffTimeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                hideSoftInput();
                                onSelectDateTime("applyEndTime");
                        }
                });
                mSendContentEdit.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                String text = mSendContentEdit.getText().toString();
                                // Cap on the theme. Trimming with setText fires this watcher
                                // again, but the text is then exactly 10000 characters long and
                                // fails the check, so the loop stops after one pass. Example: a
                                // paste that makes 10005 characters keeps the first 10000 and
                                // shows one toast.
                                if (text.length() > 10000) {
                                        mSendContentEdit.setText(text.substring(0, 10000));
                                        // setText places the cursor at the start, so it is moved
                                        // back to the end of the kept text.
                                        mSendContentEdit.setSelection(10000);
                                        Toast.makeText(WCCreateActiveActivity.this, getString(
                                                R.string.base_toast_over_max_count_num,
                                                getString(R.string.wc_toast_content_active_topic),
                                                10000), Toast.LENGTH_SHORT).show();
                                }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                });
                mAddressEt.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                String text = mAddressEt.getText().toString();
                                // Same pattern for the place, with a 500 cap; for example, 503
                                // characters are cut to the first 500 and the cursor goes to the
                                // end.
                                if (text.length() > 500) {
                                        mAddressEt.setText(text.substring(0, 500));
                                        mAddressEt.setSelection(500);
                                        Toast.makeText(WCCreateActiveActivity.this, getString(
                                                R.string.base_toast_over_max_count_num,
                                                getString(R.string.wc_toast_content_active_address),
                                                500), Toast.LENGTH_SHORT).show();
                                }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                });
        }

        /**
         * Adds a 10000-character cap watcher and does nothing when given null. The watcher reads
         * and trims mContentEt, which is the view onCreate passes in.
         */
        protected void setTextChangeListen(EditText editText) {
                if (editText != null) {
                        editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count,
                                                              int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start,
                                                          int before, int count) {
                                        String text = mContentEt.getText().toString();
                                        // As with the theme, the trim fires the watcher once more
                                        // with exactly 10000 characters, which ends the loop.
                                        if (text.length() > 10000) {
                                                mContentEt.setText(text.substring(0, 10000));
                                                mContentEt.setSelection(10000);
                                                Toast.makeText(WCCreateActiveActivity.this, getString(
                                                R.string.base_toast_over_max_count_num,
                                                getString(R.string.wc_toast_content_active),
                                                10000), Toast.LENGTH_SHORT).show();
                                        }

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }

                        });
                }
        }

        /**
         * Checks the fields in a fixed order and stops with a message at the first failure: group
         * chosen, theme present and within 10000, start, end and deadline set, place present and
         * within 500, body present and within 10000, and then the order of the times. The length
         * checks repeat the watcher limits as a final gate before sending.
         */
        @Override
        protected void onSend() {
                hideSoftInput();
                if (mSelectBean == null || TextUtils.isEmpty(mSelectBean.wcName)) {
                        DialogUtil.showCustomToast(WCCreateActiveActivity.this, getString(R.string.wc_toast_choice_wc), Gravity.CENTER);
                        return;
                }
                String theme = mSendContentEdit.getText().toString();
                // isEmpty checks only for null or zero length, so a theme made only of spaces
                // passes this check.
                if (TextUtils.isEmpty(theme)) {
                        DialogUtil.showCustomToast(WCCreateActiveActivity.this, getString(R.string.wc_hint_active_theme), Gravity.CENTER);
                        return;
                } else if (theme.length() > 10000) {
                        Toast.makeText(WCCreateActiveActivity.this, getString(
                                R.string.base_toast_over_max_count_num,
                                getString(R.string.wc_toast_content_active_topic),
                                10000), Toast.LENGTH_SHORT).show();
                        return;
                }
                // In this file the time views get text only in onTimeSelect, which sets the
                // matching Date field at the same time; the comparisons below read those Date
                // fields.
                if (TextUtils.isEmpty(mStartTimeTv.getText().toString())) {
                        DialogUtil.showCustomToast(WCCreateActiveActivity.this, getString(R.string.wc_toast_choice_start_time), Gravity.CENTER);
                        return;
                }
                if (TextUtils.isEmpty(mEndTimeTv.getText().toString())) {
                        DialogUtil.showCustomToast(WCCreateActiveActivity.this, getString(R.string.wc_toast_choice_end_time), Gravity.CENTER);
                        return;
                }
                if (TextUtils.isEmpty(mCutOffTimeTv.getText().toString())) {
                        DialogUtil.showCustomToast(WCCreateActiveActivity.this, getString(R.string.wc_toast_choice_end_date), Gravity.CENTER);
                        return;
                }
                String address = mAddressEt.getText().toString();
                if (TextUtils.isEmpty(address)) {
                        DialogUtil.showCustomToast(WCCreateActiveActivity.this, getString(R.string.wc_toast_active_address), Gravity.CENTER);
                        return;
                } else if (address.length() > 500) {
                        Toast.makeText(WCCreateActiveActivity.this, getString(
                                R.string.base_toast_over_max_count_num,
                                getString(R.string.wc_toast_content_active_address),
                                500), Toast.LENGTH_SHORT).show();
                        return;
                }
                String content = mContentEt.getText().toString();
                if (TextUtils.isEmpty(content)) {
                        DialogUtil.showCustomToast(WCCreateActiveActivity.this, getString(R.string.wc_toast_active_content), Gravity.CENTER);
                        return;
                } else if (content.length() > 10000) {
                        Toast.makeText(WCCreateActiveActivity.this, getString(
                                R.string.base_toast_over_max_count_num,
                                getString(R.string.wc_toast_content_active),
                                10000), Toast.LENGTH_SHORT).show();
                        return;
                }
                // Both comparisons are strict, on millisecond values: the start must be before the
                // end, and the deadline must be before the start. Example: start 10:00, end 12:00
                // and deadline 09:00 pass; a deadline of exactly 10:00 fails, because equal times
                // count as invalid.
                if (mStartTime.getTime() >= mEndTime.getTime()) {
                        DialogUtil.showCustomToast(WCCreateActiveActivity.this, getString(R.string.wc_toast_begin_time_limit), Gravity.CENTER);
                        return;
                }
                if (mApplyEndTime.getTime() >= mStartTime.getTime()) {
                        DialogUtil.showCustomToast(WCCreateActiveActivity.this, getString(R.string.wc_toast_apply_time_limit), Gravity.CENTER);
                        return;
                }
                // The send view stays disabled until a network callback, or an early stop in
                // onSendDataToService, enables it again, so further taps cannot start a duplicate
                // send.
                mSendTv.setEnabled(false);
                // A wcId of 0 takes the extra onShowAllMemberDialog step unless the cached
                // noremind value is exactly the string true; any other value, null included, shows
                // the dialog.
                if (mSelectBean.wcId == 0) {
                        String value = CacheUtil.getInstance().getValueByKey("noremind");
                        if ("true".equals(value)) {
                                onSureSend();
                        } else {
                                onShowAllMemberDialog(mSendTv);
                        }
                } else {
                        onSureSend();
                }
        }

        /**
         * Builds the request body and hands it to ICWCNetWork with this activity as the callback.
         * With no network connection it shows a toast and enables the send view again before
         * anything is built. The progress dialog opened here is closed in success, in fail, or in
         * the catch block below.
         */
        @Override
        protected void onSendDataToService() {
                if (!NetWorkUtil.isNetworkConnected(this)) {
                        DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
                        mSendTv.setEnabled(true);
                        return;
                }
                DialogUtil.getInstance().showProgressDialog(this);
                // Top-level keys are creator, createBy, wcId, type, groupName, title and content.
                // content holds the optional topicList and attachList, plus the activity object
                // with the three dates, the place and the body.
                JSONObject sendObject = new JSONObject();
                try {
                        sendObject.put("creator", CacheUtil.getInstance().getChineseName());
                        sendObject.put("createBy", WCCacheUtil.getInstance().getWcUserId());
                        if (mSelectBean != null) {
                                sendObject.put("wcId", mSelectBean.wcId);
                        }
                        sendObject.put("type", "activity");
                        sendObject.put("groupName", mSelectBean.wcName);
                        String title = mSendContentEdit.getText().toString();
                        title = DataUtil.getFormatByKey(title, "\\n{2,}", "\n");//多个连续换行符合并为一个
                        // The \s class also matches line breaks. So six spaces, a newline and six
                        // spaces make a run of 13 whitespace characters, which becomes 10 spaces
                        // and loses that line break.
                        title = DataUtil.getFormatByKey(title, "\\s{11,}", "          ");//11个以上连续空白字符替换为10个空格
                        sendObject.put("title", title);
                        JSONObject contentObject = new JSONObject();
                        // topicList is left out entirely when there are no topics, rather than
                        // sent empty; a topic without a positive topicId is sent by name only.
                        if (topicsList.size() > 0) {
                                JSONArray topicList = new JSONArray();
                                for (TopicBean topicBean : topicsList) {
                                        JSONObject object = new JSONObject();
                                        if (topicBean.topicId > 0) {
                                                object.put("topicId", topicBean.topicId);
                                        }
                                        object.put("topicName", topicBean.topicName);
                                        topicList.put(object);
                                }
                                contentObject.put("topicList", topicList);
                        }
                        // attachList is likewise left out when empty; url and name are dropped
                        // when empty, while width, height and size are always written.
                        if (attachBeanList.size() > 0) {
                                JSONArray attachList = new JSONArray();
                                for (AttachBean attachBean : attachBeanList) {
                                        JSONObject object = new JSONObject();
                                        object.put("type", attachBean.type);
                                        if (!TextUtils.isEmpty(attachBean.url)) {
                                                object.put("url", attachBean.url);
                                        }
                                        if (!TextUtils.isEmpty(attachBean.name)) {
                                                object.put("name", attachBean.name);
                                        }
                                        object.put("width", attachBean.width);
                                        object.put("height", attachBean.height);
                                        object.put("size", attachBean.size);
                                        attachList.put(object);
                                }
                                contentObject.put("attachList", attachList);
                        }
                        JSONObject activity = new JSONObject();
                        // Each shown time is converted after appending :00 for seconds, and the
                        // result is sent as a string; onSelectDateTime parses the same kind of
                        // result as a long millisecond value.
                        String starttime = WCDateTimeSelect.getTimestamp(mStartTimeTv.getText().toString() + ":00");
                        activity.put("startDate", starttime);
                        String endtime = WCDateTimeSelect.getTimestamp(mEndTimeTv.getText().toString() + ":00");
                        activity.put("endDate", endtime);
                        String deadline = WCDateTimeSelect.getTimestamp(mCutOffTimeTv.getText().toString() + ":00");
                        activity.put("closeDate", deadline);
                        String address = mAddressEt.getText().toString();
                        // Same cleanup as the title. Runs of newlines are merged first, so
                        // "a\n\n\nb" becomes "a\nb" before the run check. A run of 15 spaces becomes
                        // 10 spaces.
                        address = DataUtil.getFormatByKey(address, "\\n{2,}", "\n");
                        address = DataUtil.getFormatByKey(address, "\\s{11,}", "          ");
                        activity.put("activityPlace", address);
                        String activityContent = mContentEt.getText().toString();
                        activityContent = DataUtil.getFormatByKey(activityContent, "\\n{2,}", "\n");//多个连续换行符合并为一个
                        activityContent = DataUtil.getFormatByKey(activityContent, "\\s{11,}", "          ");//11个以上连续空白字符替换为10个空格
                        activity.put("activityContent", activityContent);
                        contentObject.put("activity", activity);
                        sendObject.put("content", contentObject);
                        // Because this activity is passed as the NetWorkCallback, the reply
                        // arrives in success or fail.
                        ICWCNetWork.getInstance().sendRequest(new SendWCMsgRequest(sendObject), this);
                } catch (Exception e) {
                        e.printStackTrace();
                        DialogUtil.getInstance().cancelProgressDialog();
                        mSendTv.setEnabled(true);
                }
        }

        /**
         * 选择日期和时间
         */
        private void onSelectDateTime(String type) {
                // The type key is handed to the picker together with this activity as the
                // listener; onTimeSelect switches on the same keys.
                wcDateTimeSelect = new WCDateTimeSelect(WCCreateActiveActivity.this, TimePickerView.Type.ALL, type, this);
                wcDateTimeSelect.onDateTimeSelectShow();
                try {
                        String time = "";
                        // An unknown type leaves time empty, so no preset is applied.
                        switch (type) {
                                case "startTime":
                                        time = mStartTimeTv.getText().toString();
                                        break;
                                case "endTime":
                                        time = mEndTimeTv.getText().toString();
                                        break;
                                case "applyEndTime":
                                        time = mCutOffTimeTv.getText().toString();
                                        break;
                        }
                        // When the view already shows a time, the picker is preset to it; an empty
                        // view leaves the picker at its own default.
                        if (!TextUtils.isEmpty(time)) {
                                long date = Long.valueOf(WCDateTimeSelect.getTimestamp(time + ":00"));
                                wcDateTimeSelect.setSelectDate(new Date(date));
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }

        }

        /**
         * Stores the picked Date and shows it, formatted, in the matching view; a type other than
         * the three keys changes nothing. Picking again for the same key overwrites both the Date
         * and the text.
         */
        @Override
        public void onTimeSelect(Date date, String type) {
                switch (type) {
                        case "startTime":
                                mStartTime = date;
                                mStartTimeTv.setText(wcDateTimeSelect.getTime(date));
                                break;
                        case "endTime":
                                mEndTime = date;
                                mEndTimeTv.setText(wcDateTimeSelect.getTime(date));
                                break;
                        case "applyEndTime":
                                mApplyEndTime = date;
                                mCutOffTimeTv.setText(wcDateTimeSelect.getTime(date));
                                break;
                }
        }

        /**
         * Runs on the UI thread because it touches dialogs and views. The dialog is closed and the
         * send view enabled before any check, so both happen even when the body is empty or the
         * tag does not match.
         */
        @Override
        public void success(final String data, final Response response, Object... args) {
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                mSendTv.setEnabled(true);
                                if (TextUtils.isEmpty(data)) {
                                        return;
                                }
                                try {
                                        if (response == null || response.request() == null) {
                                                return;
                                        }
                                        String tag = response.request().tag().toString();
                                        int type = -1;
                                        // The hash switch only narrows the candidates and equals
                                        // confirms the tag, so any other tag leaves type at -1 and
                                        // the second switch does nothing.
                                        switch (tag.hashCode()) {
                                                case -393838750:
                                                        if (tag.equals("SendWCMsgRequest")) {
                                                                type = 0;
                                                        }
                                                        break;
                                        }
                                        switch (type) {
                                                case 0:
                                                        long sendResponseTime = System.currentTimeMillis();
                                                        BaseResponse baseResponse = new Gson().fromJson(data, BaseResponse.class);
                                                        if (baseResponse == null) {
                                                                return;
                                                        }
                                                        // The server message is shown whatever the code;
                                                        // only code 1000 is handled as success.
                                                        DialogUtil.showCustomToast(WCCreateActiveActivity.this, baseResponse.message, Gravity.CENTER);
                                                        // On success the chosen group is cached under wcId
                                                        // and wcName, the result carries refresh set to
                                                        // true, and the theme field is cleared before the
                                                        // screen finishes.
                                                        if (TextUtils.equals(baseResponse.code, "1000")) {
                                                                CacheUtil.getInstance().setValueByKey("wcId", mSelectBean.wcId + "");
                                                                CacheUtil.getInstance().setValueByKey("wcName", mSelectBean.wcName);
                                                                Intent intent = new Intent();
                                                                intent.putExtra("refresh",true);
                                                                // With WC_INTENT_ACTION set, the result goes out as
                                                                // a local broadcast that carries fromRequestCode;
                                                                // otherwise it is returned to the caller as
                                                                // RESULT_OK.
                                                                if(WC_INTENT_ACTION) {
                                                                        intent.putExtra("WC_INTENT_REQUEST_CODE",fromRequestCode);
                                                                        intent.setAction(Constants.getWcIntentAction(WCCreateActiveActivity.this));
                                                                        LocalBroadcastManager.getInstance(WCCreateActiveActivity.this).sendBroadcast(intent);
                                                                } else {
                                                                        setResult(Activity.RESULT_OK, intent);
                                                                }
                                                                mSendContentEdit.setText("");
                                                                finish();
                                                        }
                                                        break;
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }

                        }
                });
        }

        /**
         * A failure only closes the progress dialog and enables the send view. No message is shown
         * and the entered fields stay as they are, so a resend uses the same data.
         */
        @Override
        public void fail(int code, String errorMsg, Object... args) {
                runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                mSendTv.setEnabled(true);
                        }
                });
        }

}
