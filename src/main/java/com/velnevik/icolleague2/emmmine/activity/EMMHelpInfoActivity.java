/*
 * Shows a help and feedback page. Creation reads launch flags from the intent and shows the
 * logged-in user name. It then requests help info from EMMPatternApi, which fills a support text
 * and adds one inflated row per problem entry. Two rows open further screens: help by class name,
 * and feedback by an action built from the package name. Each onResume calls
 * EMMFeedBackUtil.onDeleteFile. If the page was not opened from the settings flow (FROM_OPEN
 * false), onDestroy may start the configured verify activity so the PIN or pattern check runs
 * again. launch is the static entry point that sets all three extras.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanretia.base.util.EMMInitSettingUtil;
import com.lanretia.base.util.EMMLoginDataUtil;
import com.lanretia.https.callback.EMMResponseCallback;
import com.lanretia.pin.service.PINManager;
import com.lanretia.pin.service.PatternManager;
import com.lanretia.pin.service.api.EMMPatternApi;
import com.lanretia.pin.service.entity.Status;
import com.lanretia.pin.service.response.EMMProblemInfo;
import com.lanretia.pin.service.response.EMMSupportInfo;
import com.lanretia.pin.service.response.HelpInfoResponse;
import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.tools.EMMRequest;
import com.lanretia.tools.entity.FeedbackMail;
import com.lanretia.tools.response.FeedbackMailResponse;
import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.util.EMMFeedBackUtil;

import java.util.ArrayList;
import java.util.List;

public class EMMHelpInfoActivity extends BaseActivity {

    /**
     * The three keys are written by launch and read back in initView and getData.
     */
    public static final String IS_OPEN_LAUNCHER = "IS_OPEN_LAUNCHER";
    public static final String FROM_OPEN = "from_open";
    public static final String FROM_PIN = "from_pin";

    /**
     * Defaults to true, so an intent without FROM_OPEN skips the verification check in onDestroy.
     */
    private boolean isFromSetOpen = true;
    private LinearLayout mSuportContentLayout;
    private LayoutInflater mLayoutInflater;
    private TextView mSuportTv, mUserTv;
    private int defaultColor;
    private boolean isOpenLauncher;
    private boolean isFromPinPage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_helpinfo);
        setTitle(getString(R.string.emm_pin_feedback));
        showBackButton();
        initView();
        // Assigned before getData starts the request, whose success callback inflates rows with
        // this inflater.
        mLayoutInflater = getLayoutInflater();
        getData();
        initListener();
    }


    private void initView() {
        mSuportTv = (TextView) findViewById(R.id.emm_support_tv);
        mUserTv = (TextView) findViewById(R.id.emm_user_tv);
        mSuportContentLayout = (LinearLayout) findViewById(R.id.emm_support_content_ll);

        if (getIntent() != null) {
            isFromSetOpen = getIntent().getBooleanExtra(FROM_OPEN, true);
            isFromPinPage = getIntent().getBooleanExtra(FROM_PIN, false);

        }
        // The user line is filled only when logged in; otherwise the layout's own text stays.
        if (EMMLoginDataUtil.getInstance(this).isLogined()) {
            mUserTv.setText(getResources().getString(R.string.emm_device_user) + EMMInternalUtil.getUsername(EMMHelpInfoActivity.this));
        }

        defaultColor = getResources().getColor(R.color.blue_color);
    }


    @Override
    protected void onDestroy() {

        if (!isFromSetOpen) {

            // The verify screen's class comes from EMMInitSettingUtil's init settings rather than
            // being fixed here.
            Intent intent = new Intent(this, EMMInitSettingUtil.getInstance().getInitSettings().getVerifyActivityClass());
            boolean isShowPatternLock = TextUtils.isEmpty(PINManager.getInstance(this).getPIN()); //是否显示组件锁界面
            boolean mIsPassTime = PINManager.getInstance(this).isPassLimitTime(); //是否超时
            // Verification starts when no PIN is stored or the time limit has passed; for example,
            // a stored PIN that is still within its limit starts nothing.
            if (isShowPatternLock || mIsPassTime) {
                startActivity(intent);
                // Listeners get INIT_VERIFY only after the verify activity has been started.
                PatternManager.getInstance().notifyAllListener(Status.INIT_VERIFY);
            }
        }
        // The check runs before super.onDestroy, while this activity can still serve as the
        // context for startActivity.
        super.onDestroy();

    }


    private void initListener() {
        //使用帮助
        findViewById(R.id.emm_help_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The help screen is addressed by class name inside this app's package, so
                // startActivity throws ActivityNotFoundException if no such component is declared.
                ComponentName componentName = new ComponentName(getPackageName(), "com.lanretia.setting.EMMHelpActivity");
                Intent intent = new Intent();
                intent.setComponent(componentName);
                startActivity(intent);
            }
        });

        //意见反馈
        findViewById(R.id.emm_feedback_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The action string is built from the package name, so the same code gives a
                // different action in each app package.
                intent.setAction(getPackageName() + ".action.EMM_FEEDBACK_ACTION");
                startActivity(intent);
            }
        });
    }

    /**
     * 请求反馈地址
     */
    public void requestMailAddress() {
        // Fetches feedback addresses and stores them in EMMLoginDataUtil as a JSON array of
        // strings; for example, two entries give ["first","second"]. EMMFeedBackUtil.onFeedBacks
        // is then called on success, on failure and on error alike.
        EMMRequest.getFeedbackMail(this, new EMMResponseCallback<FeedbackMailResponse>() {
            @Override
            public void onSuccess(FeedbackMailResponse response) {
                if (EMMHelpInfoActivity.this == null) {
                    return;
                }
                List<FeedbackMail> datas = response.getDatas();
                // A null or empty list leaves the stored value unchanged.
                if (datas != null && !datas.isEmpty()) {
                    List<String> strings = new ArrayList<>();
                    for (FeedbackMail data : datas) {
                        strings.add(data.getStremail());
                    }
                    String s = new Gson().toJson(strings);
                    EMMLoginDataUtil emmLoginDataUtil = EMMLoginDataUtil.getInstance(EMMHelpInfoActivity.this);
                    emmLoginDataUtil.setFeedbackMail(s);
                }
                EMMFeedBackUtil.onFeedBacks(EMMHelpInfoActivity.this);
            }

            @Override
            public void onFailure(int statuscode, String message) {
                EMMFeedBackUtil.onFeedBacks(EMMHelpInfoActivity.this);

            }

            @Override
            public void onError(int errcode, String message) {
                EMMFeedBackUtil.onFeedBacks(EMMHelpInfoActivity.this);

            }

            @Override
            public void onStart() {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this page, not only the first display.
        EMMFeedBackUtil.onDeleteFile();
    }

    /**
     * 获取数据
     */
    private void getData() {


        Intent intent = getIntent();

        if (intent != null) {

            // Without the extra, isOpenLauncher keeps its default of false.
            if (intent.hasExtra(IS_OPEN_LAUNCHER)) {
                isOpenLauncher = intent.getBooleanExtra(IS_OPEN_LAUNCHER, false);
            }
        }


        // Error, failure and start are left empty, so on a failed request the page keeps its
        // layout defaults.
        EMMPatternApi.requestHelpInfo(this, new EMMResponseCallback<HelpInfoResponse>() {
            @Override
            public void onSuccess(HelpInfoResponse response) {
                final EMMSupportInfo supportInfo = response.getSupport();

                if (supportInfo != null) {
                    String strvalue = supportInfo.getStrvalue();
                    // An empty support text keeps whatever text the layout already shows.
                    if (!TextUtils.isEmpty(strvalue)) {
                        mSuportTv.setText(strvalue);
                    }
                }

                final List<EMMProblemInfo> problemguidList = response.getProblemguid();

                if (problemguidList != null && !problemguidList.isEmpty()) {
                    // buildViews appends to mSuportContentLayout without clearing it, so a second
                    // successful request would add duplicate rows.
                    buildViews(problemguidList);
                }

            }

            @Override
            public void onError(int errcode, String message) {

            }

            @Override
            public void onFailure(int statuscode, String message) {

            }

            @Override
            public void onStart() {

            }
        });
    }

    private void buildViews(List<EMMProblemInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            EMMProblemInfo problemInfo = list.get(i);
            // Each row is inflated without a parent and gets its parent only through the addView
            // call below.
            View view = mLayoutInflater.inflate(R.layout.emm_item_helpinfo, null);
            TextView questionTv = (TextView) view.findViewById(R.id.emm_question_tv);
            View lineView = view.findViewById(R.id.emm_line);
            TextView answerTv = (TextView) view.findViewById(R.id.emm_answer_tv);
            String strtitle = problemInfo.getStrtitle();
            // An empty title or content leaves the row's layout default in place.
            if (!TextUtils.isEmpty(strtitle)) {
                questionTv.setText(strtitle);
            }

            String strcontent = problemInfo.getStrcontent();
            if (!TextUtils.isEmpty(strcontent)) {
                answerTv.setText(strcontent);
            }

            mSuportContentLayout.addView(view);

            // Only the last row hides its divider; with three entries, rows 0 and 1 keep theirs
            // and row 2 (i == 2 == size - 1) does not.
            if (i == list.size() - 1) {
                lineView.setVisibility(View.GONE);
            }
        }
    }

    public static void launch(Context context, boolean isFromOpen, boolean isOpenLauncher, boolean isFromPin) {
        Intent intent = new Intent(context, EMMHelpInfoActivity.class);
        // NEW_TASK lets callers start this page from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FROM_OPEN, isFromOpen);
        intent.putExtra(IS_OPEN_LAUNCHER, isOpenLauncher);
        intent.putExtra(FROM_PIN, isFromPin);
        context.startActivity(intent);
    }
}
