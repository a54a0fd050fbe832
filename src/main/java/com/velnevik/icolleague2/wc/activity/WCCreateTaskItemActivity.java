/*
 * Lets the user create or edit one task item (its text, a responsible person and a finish date)
 * and hands these back to the calling screen. onCreate reads the launching intent's extras to
 * prefill the fields, then wires the listeners. Choosing a person starts a chooser with request
 * code 20, and onActivityResult takes the chosen contact's name and id from its result. Choosing a
 * date opens WCDateTimeSelect, which calls back onTimeSelect with the tag "finishTime". onSure
 * validates the three values and returns them as RESULT_OK extras under the same keys initData
 * reads, together with leaderId, which the launching intent and the person chooser both set.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.pickerview.TimePickerView;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.view.WCDateTimeSelect;

import java.util.ArrayList;
import java.util.Date;

/**
 * 新建|修改任务子项页面
 */
public class WCCreateTaskItemActivity extends BaseActivity implements TimePickerView.OnTimeSelectListener {

    private TextView mTitleTv, mSureTv, mTaskFinishTimeTv, mTaskManagepersonlTv;
    private EditText mTaskItemEdit;

    /**
     * Rebuilt on every date pick; onTimeSelect uses this latest instance to format the chosen
     * date.
     */
    private WCDateTimeSelect wcDateTimeSelect;
    /**
     * Read from the launching intent only to prefill the views; onSure reads the views, not these
     * fields.
     */
    private String content, managePersonal, finishTime;
    /**
     * leaderId defaults to 0 when the intent lacks it and is overwritten by a person pick; wcId
     * defaults to -1, which onSelectManagePersonal treats as no group chosen.
     */
    private int leaderId, wcId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_create_task_item);

        initView();
        showBackButton();
        initData();
        initListener();

        // Posting the focus request 100 ms later gives the new window time to finish setting up,
        // so the keyboard request is made once the edit box can take focus.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mTaskItemEdit.setFocusable(true);
                mTaskItemEdit.setFocusableInTouchMode(true);
                mTaskItemEdit.requestFocus();
                mTaskItemEdit.findFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mTaskItemEdit, 0);
            }

        }, 100);
    }

    /**
     * 初始化View
     */
    private void initView() {
        mTitleTv = findViewById(R.id.header_bar_tv_title);
        mSureTv = findViewById(R.id.header_bar_tv_more);
        mSureTv.setText(R.string.base_label_sure);
        mSureTv.setVisibility(View.VISIBLE);
        mTaskItemEdit = findViewById(R.id.wc_task_item_edit);
        mTaskManagepersonlTv = findViewById(R.id.wc_task_item_managepersonal_tv);
        mTaskFinishTimeTv = findViewById(R.id.wc_task_item_finish_time_tv);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A missing "wcId" extra yields -1, which later blocks person selection with a toast.
        wcId = getIntent().getIntExtra("wcId", -1);
        content = getIntent().getStringExtra("itemName");
        managePersonal = getIntent().getStringExtra("finishor");
        finishTime = getIntent().getStringExtra("finishAt");
        leaderId = getIntent().getIntExtra("leaderId", 0);

        mTitleTv.setText(R.string.wc_title_task_item);
        if (!TextUtils.isEmpty(content)) {
            mTaskItemEdit.setText(content);
            // Places the cursor after the prefilled text so typing continues at the end.
            mTaskItemEdit.setSelection(content.length());
        }
        if (!TextUtils.isEmpty(managePersonal)) {
            mTaskManagepersonlTv.setText(managePersonal);
        }

        if (!TextUtils.isEmpty(finishTime)) {
            mTaskFinishTimeTv.setText(finishTime);
        }
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        mSureTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                onSure();
            }
        });

        mTaskManagepersonlTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInput();
                onSelectManagePersonal();
            }
        });

        // A long press clears the shown name, so onSure refuses to finish until another person is
        // picked.
        mTaskManagepersonlTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mTaskManagepersonlTv.setText("");
                mTaskManagepersonlTv.setVisibility(View.VISIBLE);
                return true;
            }
        });

        mTaskFinishTimeTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                hideSoftInput();
                onSelectDateTime("finishTime");
            }
        });

        // 编辑框监听
        //内容不能超过60个字符
        mTaskItemEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int before, int count,
                    int after) {
            }

            // Cuts text to 60 characters. The setText call fires this watcher again, but the new
            // text is 60 long, so the check fails and the recursion stops. Example: pasting 75
            // characters keeps the first 60, puts the cursor at 60 and shows the toast once.
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                String str = mTaskItemEdit.getText().toString();
                if (str.length() > 60) {
                    mTaskItemEdit.setText(str.substring(0, 60));
                    mTaskItemEdit.setSelection(60);
                    Toast.makeText(WCCreateTaskItemActivity.this,
                            getString(R.string.base_toast_over_max_count_num,
                                    getString(R.string.wc_toast_content), 60),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * 选择时间
     * @param tag
     *  时间标识，回调时用于区分是哪个时间
     */
    private void onSelectDateTime(String tag) {
        wcDateTimeSelect = new WCDateTimeSelect(WCCreateTaskItemActivity.this, TimePickerView.Type.YEAR_MONTH_DAY, tag, this);
        wcDateTimeSelect.onDateTimeSelectShow();
        try {
            String currentTime = mTaskFinishTimeTv.getText().toString();
            if (!TextUtils.isEmpty(currentTime)) {
                // The shown text holds only a day, so midnight is appended before parsing it to a
                // timestamp; any parse failure is swallowed and the picker keeps its own starting
                // date.
                long timeStamp = Long.valueOf(WCDateTimeSelect.getTimestamp(currentTime + " 00:00:00"));
                wcDateTimeSelect.setSelectDate(new Date(timeStamp));
            }
        } catch (Exception e) {
            //不做处理
        }
    }

    /**
     * 选择负责人员
     * wcId 为 0 时从通讯录选择，否则从成员中选择
     */
    private void onSelectManagePersonal() {
        // -1 means the launching intent carried no wcId.
        if (wcId == -1) {
            DialogUtil.showCustomToast(this, getString(R.string.wc_toast_choice_wc), Gravity.CENTER);
        } else {
            try {
                Intent intent;
                // wcId 0 opens the app's contact chooser through an implicit action prefixed with
                // the package name; any other id opens the member chooser for that group. Both run
                // in single-choice mode and use request code 20, which onActivityResult matches.
                if (TextUtils.equals("" + wcId, "0")) {
                    intent = new Intent();
                    intent.setAction(getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
                    intent.putExtra("Mode", 35);
                    intent.putExtra("isSingleChoice", true);
                } else {
                    intent = new Intent(WCCreateTaskItemActivity.this, WCMemberChoiceActivity.class);
                    intent.putExtra("isSingleChoice", true);
                    intent.putExtra("title", getString(R.string.wc_title_member_task));
                    intent.putExtra("wcId", wcId);
                }
                startActivityForResult(intent, 20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        SoftInputUtil.hideSoftInputMode(this, mTaskItemEdit);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Hides the keyboard whenever this screen leaves the foreground, including while a chooser
        // or picker is opened.
        hideSoftInput();
    }

    //选择人员回调里面处理一下数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            //选择人员回调
            case 20:
                if (resultCode == RESULT_OK) {
                    // Only the first chosen contact is used; its id string is parsed to an int for
                    // leaderId. An empty list leaves the earlier choice untouched.
                    ArrayList<ContactVo> nameList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                    if (nameList.size() > 0) {
                        leaderId = Integer.parseInt((nameList.get(0)).getContactId());
                        mTaskManagepersonlTv.setText((nameList.get(0)).getContactName());
                        mTaskManagepersonlTv.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }

    }

    /**
     * 确定
     */
    private void onSure() {
        // Trimming makes whitespace-only text count as empty, so it is rejected.
        String itemName = mTaskItemEdit.getText().toString().trim();
        if (TextUtils.isEmpty(itemName)) {
            DialogUtil.showCustomToast(this, getString(R.string.wc_toast_hint_task_item), Gravity.CENTER);
            return;
        } else {
            hideSoftInput();
        }
        Intent intent = new Intent();
        // Runs of two or more newlines become one, then runs of eleven or more whitespace
        // characters become ten spaces.
        intent.putExtra("itemName", DataUtil.getFormatByKey(DataUtil.getFormatByKey(itemName, "\\n{2,}", "\n"), "\\s{11,}", "          "));

        // Checks run in order (text, person, date); the first failure shows a toast and returns
        // without setting a result, so the screen stays open.
        String taskManagePersonal = mTaskManagepersonlTv.getText().toString();
        if (!TextUtils.isEmpty(taskManagePersonal)) {
            intent.putExtra("finishor", taskManagePersonal);
        } else {
            DialogUtil.showCustomToast(this, getString(R.string.wc_toast_hint_task_item_person), Gravity.CENTER);
            return;
        }

        String taskFinishTime = mTaskFinishTimeTv.getText().toString();
        // The label for an unassigned time counts as no time, just like empty text.
        if (TextUtils.isEmpty(taskFinishTime) || getResources().getString(R.string.wc_label_task_undistributedtime).equals(taskFinishTime)) {
            DialogUtil.showCustomToast(this, getString(R.string.wc_toast_hint_task_item_time), Gravity.CENTER);
            return;
        }

        // Converts the date text to a timestamp and passes it as a string to DateUtil.compareDay;
        // a positive result rejects the date with a toast.
        long currentTime = DateUtil.getStringToDate2(taskFinishTime);
        long currenday = DateUtil.compareDay(currentTime + "");
        if (currenday > 0) {
            DialogUtil.showCustomToast(this, getString(R.string.wc_toast_hint_task_item_time2), Gravity.CENTER);
            return;
        }
        intent.putExtra("finishAt", taskFinishTime);
        intent.putExtra("leaderId", leaderId);
        // Extras use the same keys initData reads, so the caller can pass them back in to edit
        // this item again.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTimeSelect(Date date, String tag) {
        // Only the "finishTime" tag is handled; any other tag is ignored.
        switch (tag) {
            case "finishTime":
                mTaskFinishTimeTv.setText(wcDateTimeSelect.getTime(date));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the view and text references once the activity is destroyed.
        super.onDestroy();
        mTitleTv = null;
        mSureTv = null;
        mTaskFinishTimeTv = null;
        mTaskManagepersonlTv = null;
        mTaskItemEdit = null;
        wcDateTimeSelect = null;
        content = null;
        managePersonal = null;
        finishTime = null;
    }
}
