/*
 * Binds a task message: the caption, the end date, the due state, the completion progress and a
 * collapsible list of task items. The constructor attaches one adapter to msgTaskBeans, and
 * refreshView refills that same list. Tapping an item checks its finish time, then asks for
 * confirmation and reports the item's id and status through the adapter callback.
 */
package com.velnevik.icolleague2.wc.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCDetailTaskAdapter;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgTaskResultBean;

import java.util.ArrayList;

/**
 * @description: 微讨论任务消息
 */
public class WCMsgTaskHolderView extends WCMsgBaseHolderView {
    public WCMsgTaskBean msgTaskBean;

    public CustomListView mListView;
    /**
     * The adapter holds this exact list, so it is refilled in place and never reassigned.
     */
    private ArrayList<WCMsgTaskResultBean> msgTaskBeans = new ArrayList<>();
    private WCDetailTaskAdapter mTaskAdapter;
    /**
     * Its own text doubles as the expand state: the "show all" label means the list is collapsed.
     */
    private TextView mTaskAllTv;//全部... 展开
    private TextView mTaskResultTv;//任务进度(c/c)

    public WCMsgTaskHolderView(Context context, View itemview, WCMsgBean wcone, int position) {
        super(context, itemview, wcone, position);
        /** 任务布局 **/
        mTaskAllTv = (TextView) itemview.findViewById(R.id.wc_all_tv);
        mTaskResultTv = (TextView) itemview.findViewById(R.id.wc_label_task_progress_tv);


        mListView = (CustomListView) itemview.findViewById(R.id.listview);
        mTaskAdapter = new WCDetailTaskAdapter(context, msgTaskBeans);
        mListView.setAdapter(mTaskAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // pos indexes straight into msgTaskBeans, the list the adapter displays.
                onTaskItemClick(msgTaskBeans.get(pos));
            }
        });
    }

    public void refreshView(final int position) {
        super.refreshView(position);
        if (mWCMsgBean.content != null) {
            msgTaskBean = mWCMsgBean.content.task;
        }

        mResultLayout.setVisibility(View.VISIBLE);
        mStateTimeTv.setVisibility(View.VISIBLE);
        String wcName = "";
        if (position == -1 && !TextUtils.isEmpty(mWCMsgBean.wcName)) {
            wcName = "[" + mWCMsgBean.wcName + "]  ";
        }
        setTitleLine(mContext.getString(R.string.wc_label_task_title), mWCMsgBean.title, wcName, "#", "#");

        if (!TextUtils.isEmpty(msgTaskBean.endTime)) {
            //结束时间处理
            if (!TextUtils.isEmpty(msgTaskBean.endTime) && !TextUtils.equals(msgTaskBean.endTime, "0")) {
                mStateTimeTv.setText(mContext.getString(R.string.wc_label_end_date2) + msgTaskBean.endTimeStr);
            } else {
                mStateTimeTv.setText("");
            }

            long endTimeDay = 2;
            if (!TextUtils.isEmpty(msgTaskBean.endTime) && !TextUtils.equals(msgTaskBean.endTime, "0")) {
                // The day comparison decides the label: below 0 gives the past-due text in grey, 0
                // gives the due text in red, and above 0 gives the normal state text. For example,
                // endTime "0" keeps 2, which selects the normal branch.
                endTimeDay = DateUtil.compareTodayByTime(msgTaskBean.endTime);
            }
            if (endTimeDay < 0) {
                //任务状态是否过期
                mResultTagTv.setText(R.string.wc_label_state_has_overdue);
                mResultTagTv.setTextColor(Color.parseColor("#999999"));
            } else if (endTimeDay == 0) {
                mResultTagTv.setText(R.string.wc_label_state_overdue);
                mResultTagTv.setTextColor(Color.parseColor("#ed4951"));
            } else {
                mResultTagTv.setText(R.string.wc_label_task_state);
                mResultTagTv.setTextColor(Color.parseColor("#999999"));
            }
        }
        // Equal counts show the finished label. This also covers 0/0, so the division below runs
        // only when the counts differ.
        if (msgTaskBean.finishCount == msgTaskBean.totalCount) {
            mResultTv.setText(R.string.wc_label_has_finish);
        } else {
            // Multiplying before dividing keeps integer precision: 3 of 8 gives 300/8 = 37, shown
            // as "37%".
            mResultTv.setText(msgTaskBean.finishCount * 100 / msgTaskBean.totalCount + "%");
        }
        mTaskResultTv.setText("(" + msgTaskBean.finishCount + "/" + msgTaskBean.totalCount + ")");
        // 先清空，后添加
        msgTaskBeans.clear();
        msgTaskBeans.addAll(msgTaskBean.taskResultList);
        mTaskAdapter.notifyDataSetChanged();
        mTaskAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(mTaskAllTv.getText().toString(), mContext.getString(R.string.wc_label_all_show))) {
                    mTaskAllTv.setText(R.string.wc_label_pickup2);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mTaskAllTv.setText(R.string.wc_label_all_show);
                    mListView.setVisibility(View.GONE);
                }
            }
        });
    }

    /** 任务点击 **/
    private void onTaskItemClick(final WCMsgTaskResultBean bean) {
        // Items whose finish time compares as today are always clickable; other items are blocked
        // once their finish time is before the current time.
        if (DateUtil.compareTodayByTime(bean.finishAt) != 0L) {
            if (DateUtil.getCompareCurrentTimeResult(bean.finishAt) < 0) {
                //任务已结束不可点击
                Toast.makeText(mContext, R.string.wc_toast_task_over, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.base_dialog_warnning);
        // Status 1 asks to cancel the task; any other status asks to finish it.
        if (bean.status == 1) {
            builder.setMessage(R.string.wc_dialog_cancel_task);
        } else {
            builder.setMessage(R.string.wc_dialog_finish_task);
        }
        builder.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (wcAdapterItemOperate != null) {
                    // position here is the holder's stored field, since onTaskItemClick has no
                    // parameter by that name.
                    wcAdapterItemOperate.operate(position, 20, mWCMsgBean, bean.itemId, bean.status);
                    dialog.dismiss();
                }
            }
        }).create().show();
    }
}
