/*
 * A LinearLayout that shows a one-line preview of today's first schedule entry and can swap it for
 * an embedded week-schedule fragment. After constructing it, call initView, which inflates the
 * layout, wires the three click handlers, adds the content and calls refresh. refresh does
 * anything only when getIcMailController returns non-null. When expanded it tells the embedded
 * fragment to reload; otherwise it calls getScheduleData. It logs into email first if the cached
 * mail identity does not match. getScheduleData requests the schedule and, on the UI thread, fills
 * the preview text and shows or hides the whole content view. isExpand and mFragment are shared by
 * the click handlers and refresh.
 */
package com.velnevik.icolleague2.cmp.appstore.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetScheduleRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppStoreScheduleView extends LinearLayout {

    private TextView mMoreTv;
    private TextView mShrinkTv;
    private TextView mTodoTv;
    private LinearLayout mTodoLy;
    private LinearLayout mCalendarLy;

    private Context context;

    public boolean isExpand;

    private View contentView;

    private BaseFragment mFragment;

    /**
     * None of the constructors inflate anything; the view stays empty until initView is called.
     */
    public AppStoreScheduleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public AppStoreScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AppStoreScheduleView(Context context) {
        super(context);

    }

    /**
     * The stored context is cast to Activity in getScheduleData and to FragmentActivity when
     * expanding, so an activity must be passed here. Inflation uses getContext() instead.
     */
    public void initView(final Context context) {

        this.context = context;

        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied
        // when it is added below.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.appstore_schedule_layout, null);
        mMoreTv = (TextView) contentView.findViewById(R.id.schedule_more_tv);
        mTodoTv = (TextView) contentView.findViewById(R.id.schedule_todo_tv);
        mShrinkTv = (TextView) contentView.findViewById(R.id.shcedule_shrink_tv);
        mTodoLy = (LinearLayout) contentView.findViewById(R.id.todo_ly);
        mCalendarLy = (LinearLayout) contentView.findViewById(R.id.calendar_ly);
        // Kept hidden until getScheduleData finds at least one appointment.
        contentView.setVisibility(View.GONE);
        //查看更多
        mMoreTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Implicit intent whose action is built from the app's package name, so it
                // resolves to whichever activity declares that action.
                intent.setAction(context.getPackageName() + ".action.SCHEDULE_MAIN_ACTION");
                context.startActivity(intent);
            }
        });

        // Collapsing only toggles visibility; the fragment stays attached.
        mShrinkTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                mTodoLy.setVisibility(View.VISIBLE);
                mCalendarLy.setVisibility(View.GONE);
                isExpand = false;
            }
        });

        mTodoLy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {


                    // The fragment is added only once; later taps just switch visibility.
                    if (mFragment == null) {
                        // If the class cannot be loaded, getFragment returns null, setArguments
                        // then throws, and the catch below swallows it, so the view stays
                        // collapsed.
                        mFragment = getFragment("com.velnevik.icolleague2.schedule.fragment.ScheduleWeekFragment");

                        Bundle bundle = new Bundle();
                        bundle.putBoolean("fromAppstore", true);
                        mFragment.setArguments(bundle);

                        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.calendar_content_ly, mFragment).commit();
                    }

                    mTodoLy.setVisibility(View.GONE);
                    mCalendarLy.setVisibility(View.VISIBLE);
                    isExpand = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        addView(contentView);

        refresh();
    }


    public void refresh() {
        if( ICContext.getInstance().getIcMailController() != null) {
            // Goes straight to the data when a cached exchange email exists and the cached user
            // email equals the cached exchange email name; otherwise it logs in first.
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getSessionThird("exchange_email"))
                    && TextUtils.equals(CacheUtil.getInstance().getAppData("ic_user_email"), CacheUtil.getInstance().getAppData("ic_exchange_email_name"))) {
                if (isExpand) {

                    mFragment.changeRefreshData();
                } else {

                    getScheduleData();
                }
            } else {

                // Logs in with empty credentials and, on success, takes the same
                // expanded/collapsed branch as above. A failure is ignored, leaving the view as it
                // was.
                ICContext.getInstance().getIcMailController().loginEmail(context, "", "", new ICLoginCallback() {
                    @Override
                    public void loginSuccess() {


                        if (isExpand) {

                            mFragment.changeRefreshData();
                        } else {

                            getScheduleData();
                        }
                    }

                    @Override
                    public void loginFail(String s) {
                    }

                });
            }
        }
    }

    public void getScheduleData() {

        if (NetWorkUtil.isNetworkConnected(context)) {

            // The current time, formatted by DateUtil, is sent as the second request argument; the
            // first is empty.
            String lastTime = DateUtil.getYearMonDayTime(System.currentTimeMillis());

            GetScheduleRequest mGetScheduleRequest = new GetScheduleRequest("", lastTime);
            NetWork.getInstance().sendRequest(mGetScheduleRequest, new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response res, Object... parasms) {

                    DialogUtil.getInstance().cancelProgressDialog();


                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The callback may run off the main thread, so view updates are posted
                            // through the activity; this is where the Activity cast on context is
                            // needed.
                            if (!TextUtils.isEmpty(responseString)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);

                                    // Only a response whose code is "1000" is handled; any other
                                    // code leaves the view unchanged.
                                    if (TextUtils.equals(String.valueOf(1000), jsonObject.getString("code"))) {
                                        JSONObject dataObject = jsonObject.getJSONObject("data");
                                        JSONArray knowledgeArray = dataObject.getJSONArray("appointmentList");

                                        if (knowledgeArray.length() > 0) {
                                            // Only the first appointment in the list is shown. A
                                            // missing subject falls back to the empty-subject
                                            // label.
                                            JSONObject itemObject = knowledgeArray.getJSONObject(0);
                                            long startDateStamp = itemObject.getLong("startDate");
                                            long endDateStamp = itemObject.getLong("endDate");
                                            String time = DateUtil.getHourAndMin(startDateStamp) + "-" + DateUtil.getHourAndMin(endDateStamp);
                                            String subject = itemObject.has("subject") ? itemObject.getString("subject") : AppStoreScheduleView.this.getContext().getString(R.string.appstore_label_empty_subject);
                                            String todoText = AppStoreScheduleView.this.getContext().getString(R.string.appstore_label_today_schedule) + time + "  " + subject;
                                            SpannableString tempSpan = new SpannableString(todoText);
                                            // Colours characters 0 to 4 red, which is the start of
                                            // the today-schedule label that begins the text.
                                            tempSpan.setSpan(new ForegroundColorSpan(Color.RED), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            mTodoTv.setText(tempSpan);

                                            contentView.setVisibility(View.VISIBLE);
                                        } else {
                                            // An empty appointment list hides the whole view,
                                            // title and "more" link included.
                                            contentView.setVisibility(View.GONE);
                                        }


                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }

                @Override
                public void fail(int i, String s, Object... parasms) {
                    // A failure is only logged; visibility and text stay as before.
                    LogUtil.getInstance().infoLog("getScheduleList" + s);


                }
            });


        } else {
            // With no connection, no request is sent and only a toast is shown.
            Toast.makeText(context, R.string.base_text_server_network_error, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Needs a public no-argument constructor. Any of the three caught exceptions yields null; a
     * class that is not a BaseFragment throws ClassCastException to the caller.
     */
    private BaseFragment getFragment(String className) {
        BaseFragment fragment = null;
        try {
            Class<?> classType = Class.forName(className);
            fragment = (BaseFragment) classType.newInstance();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }
}
