/*
 * Binds one activity message row to its views and runs the sign-up flow for it. refreshView fills
 * the texts, calls refreshStatus to turn the activity's end and close dates plus isJoin into
 * mStatus, and then picks which controls show. It also rebuilds the three answer items (join, not
 * sure, not join) that the choice list, the result list and the detail screen all read. Item taps
 * go through onActiveItemClick, which keeps a single selection. Submit and dialog confirmation
 * hand the chosen item id to wcAdapterItemOperate with operation code 17 and the row position.
 */
package com.velnevik.icolleague2.wc.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.activity.WCMsgDetailActiveResultActivity;
import com.velnevik.icolleague2.wc.adapter.WCActiveAdapter;
import com.velnevik.icolleague2.wc.adapter.WCActiveAdapter2;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgActiveItemBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;

import java.util.ArrayList;

/**
 * 活动ViewHolder
 */
public class WCMsgActiveHolderView extends WCMsgBaseHolderView {
    /**
     * 活动对象
     */
    public WCMsgActiveBean msgActiveBean;
    /**
     * 参加状态：-1 活动已过期，1 报名已截止，2 未报名，3 已报名
     */
    private int mStatus;
    /**
     * The three answer items in the order join (itemId 1), not sure (3), not join (2); their
     * selected flags hold the current choice, starting from isJoin.
     */
    private ArrayList<WCMsgActiveItemBean> msgActiveItemBeans = new ArrayList<WCMsgActiveItemBean>();
    /**
     * Filled in refreshView with a second set of the same three items when activityResult is
     * non-null.
     */
    private ArrayList<WCMsgActiveItemBean> msgActiveResultItemBeans = new ArrayList<WCMsgActiveItemBean>();
    private TextView mActiveAddressTv, mActiveTimeTv, mActiveResultTv;
    private TextView mSubmitTv, mChangeTv, mCancelTv;
    /**
     * Shown together with the result link whenever the activity has any replies, and while editing
     * a choice.
     */
    public View mLine;
    private CustomListView mListView;
    private CustomListView mResultListView;
    private WCActiveAdapter mWCActiveAdapter;
    private WCActiveAdapter2 mWCActiveResultAdapter;

    /**
     * Views are looked up once per convertView; both adapters are bound here to a list that
     * refreshView fills later, so they start empty.
     */
    public WCMsgActiveHolderView(Context context, View convertView, WCMsgBean msgBean, int type) {
        super(context, convertView, msgBean, type);
        // 控件初始化
        mActiveAddressTv = (TextView) convertView.findViewById(R.id.wc_active_address_tv);
        mActiveTimeTv = (TextView) convertView.findViewById(R.id.wc_active_time_tv);
        mActiveResultTv = (TextView) convertView.findViewById(R.id.wc_look_result_tv);
        mSubmitTv = (TextView) convertView.findViewById(R.id.wc_active_submit_tv);
        mChangeTv = (TextView) convertView.findViewById(R.id.wc_active_change_tv);
        mCancelTv = (TextView) convertView.findViewById(R.id.wc_cancel_tv);
        mLine = convertView.findViewById(R.id.operate_line);
        mListView = (CustomListView) convertView.findViewById(R.id.listview);
        mResultListView = (CustomListView) convertView.findViewById(R.id.result_listview);
        mWCActiveAdapter = new WCActiveAdapter(context, msgActiveItemBeans);
        // The result adapter is built on msgActiveItemBeans as well, so both lists read the same
        // items and counts.
        mWCActiveResultAdapter = new WCActiveAdapter2(context, msgActiveItemBeans);
        mListView.setAdapter(mWCActiveAdapter);
        mResultListView.setAdapter(mWCActiveResultAdapter);
        // Taps are ignored once refreshStatus has turned clicking off because the end date or the
        // close date has passed.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mWCActiveAdapter.isCanClick()) {
                    onActiveItemClick(position);
                }
            }
        });
    }

    @Override
    public void refreshView(int type) {
        super.refreshView(type);
        mStateTimeTv.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.VISIBLE);
        mContentTv.setVisibility(View.VISIBLE);
        mResultTagTv.setText(R.string.wc_label_active_result2);
        msgActiveBean = mWCMsgBean.content.activity;
        String wcName = "";
        // Only type -1 prefixes the bracketed name, e.g. a name "Team" gives "[Team]  " before the
        // title.
        if (type == -1 && !TextUtils.isEmpty(mWCMsgBean.wcName)) {
            wcName = "[" + mWCMsgBean.wcName + "]" + "  ";
        }
        setTitleLine(mContext.getString(R.string.wc_label_active_title), mWCMsgBean.title, wcName, "#", "#");
        mContentTv.setText(msgActiveBean.activityContent);
        mActiveAddressTv.setText(msgActiveBean.activityPlace);
        mStateTimeTv.setText(mContext.getString(R.string.wc_label_end_time3) + msgActiveBean.closeDateStr);
        mActiveTimeTv.setText(msgActiveBean.startDateStr + " - " + msgActiveBean.endDateStr);

        // 点击查看结果
        mActiveResultTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ICActionLogUtil.getInstance().addActionLogBykey("wcMainPageAction", "wcActiveDetailAction");
                Intent intent = new Intent(mContext, WCMsgDetailActiveResultActivity.class);
                intent.putExtra("groupDatas", msgActiveItemBeans);
                intent.putExtra("resultData", msgActiveBean.activityResult);
                mContext.startActivity(intent);
            }
        });

        //点击提交按钮
        mSubmitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitData();
            }
        });

        // refreshStatus must run first because the switch reads mStatus; it always sets one of -1,
        // 1, 2 or 3, so the switch needs no default.
        refreshStatus();
        switch (mStatus) {
            // Expired: the results stay visible and the submit button becomes a dimmed, disabled
            // label.
            case -1:
                mSubmitTv.setVisibility(View.VISIBLE);
                mResultListView.setVisibility(View.VISIBLE);
                mChangeTv.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mCancelTv.setVisibility(View.GONE);
                mSubmitTv.setText(R.string.wc_label_state_has_overdue);
                mSubmitTv.setEnabled(false);
                mSubmitTv.setAlpha(0.5f);
                break;
            // Sign-up closed but the activity not yet over: same layout as expired, with a
            // different label.
            case 1:
                mSubmitTv.setVisibility(View.VISIBLE);
                mResultListView.setVisibility(View.VISIBLE);
                mChangeTv.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mCancelTv.setVisibility(View.GONE);
                mSubmitTv.setText(R.string.wc_label_apply_active_end);
                mSubmitTv.setEnabled(false);
                mSubmitTv.setAlpha(0.5f);
                break;
            // Open and not joined: the choice list and an enabled sign-up button show, and results
            // are hidden.
            case 2:
                mResultListView.setVisibility(View.GONE);
                mChangeTv.setVisibility(View.GONE);
                mSubmitTv.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mCancelTv.setVisibility(View.GONE);
                mSubmitTv.setText(R.string.wc_label_sign_up);
                mSubmitTv.setEnabled(true);
                mSubmitTv.setAlpha(1f);
                break;
            // Joined: results and the change button show; the submit text is set here but the
            // button stays hidden until change is tapped.
            case 3:
                mResultListView.setVisibility(View.VISIBLE);
                mChangeTv.setVisibility(View.VISIBLE);
                mSubmitTv.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mCancelTv.setVisibility(View.GONE);
                mSubmitTv.setText(R.string.wc_label_sign_up3);
                mSubmitTv.setEnabled(true);
                mSubmitTv.setAlpha(1f);
                break;
        }


        // Cancel leaves editing by rebuilding the items from the bean, so an unsaved tap reverts
        // to the stored isJoin. Status is re-read at tap time. If mStatus is 2, none of the
        // branches runs and visibility stays as it was.
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStatus();
                msgActiveItemBeans.clear();
                WCMsgActiveItemBean activeItemBean = new WCMsgActiveItemBean(1, mContext.getString(R.string.wc_label_active_join), msgActiveBean.joinCount, msgActiveBean.isJoin == 1);
                WCMsgActiveItemBean activeItemBeanMay = new WCMsgActiveItemBean(3, mContext.getString(R.string.wc_label_active_notsurejoin), msgActiveBean.notsureCount, msgActiveBean.isJoin == 3);
                WCMsgActiveItemBean activeItemBeanNot = new WCMsgActiveItemBean(2, mContext.getString(R.string.wc_label_active_unjoin), msgActiveBean.notjoinCount, msgActiveBean.isJoin == 2);
                msgActiveItemBeans.add(activeItemBean);
                msgActiveItemBeans.add(activeItemBeanMay);
                msgActiveItemBeans.add(activeItemBeanNot);
                mWCActiveAdapter.notifyDataSetChanged();
                if (mStatus == 3) {
                    mResultListView.setVisibility(View.VISIBLE);
                    mChangeTv.setVisibility(View.VISIBLE);
                    mSubmitTv.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mCancelTv.setVisibility(View.GONE);
                    mSubmitTv.setText(R.string.wc_label_sign_up3);
                    mSubmitTv.setEnabled(true);
                    mSubmitTv.setAlpha(1f);
                } else if (mStatus == 1) {
                    mSubmitTv.setVisibility(View.VISIBLE);
                    mResultListView.setVisibility(View.VISIBLE);
                    mChangeTv.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mCancelTv.setVisibility(View.GONE);
                    mSubmitTv.setText(R.string.wc_label_apply_active_end);
                    mSubmitTv.setEnabled(false);
                    mSubmitTv.setAlpha(0.5f);
                } else if (mStatus == -1) {
                    mSubmitTv.setVisibility(View.VISIBLE);
                    mResultListView.setVisibility(View.VISIBLE);
                    mChangeTv.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mCancelTv.setVisibility(View.GONE);
                    mSubmitTv.setText(R.string.wc_label_state_has_overdue);
                    mSubmitTv.setEnabled(false);
                    mSubmitTv.setAlpha(0.5f);
                }

                // Uses the same reply total as refreshView; e.g. 2 join, 0 not join and 1 not sure
                // gives 3, so the link shows.
                if (msgActiveBean.joinCount + msgActiveBean.notjoinCount + msgActiveBean.notsureCount > 0) {
                    mLine.setVisibility(View.VISIBLE);
                    mActiveResultTv.setVisibility(View.VISIBLE);
                } else {
                    mLine.setVisibility(View.GONE);
                    mActiveResultTv.setVisibility(View.GONE);
                }
            }
        });
        // Change switches the row to editing. If the deadlines still allow it and the user has
        // joined, the choice list and cancel show. Otherwise a deadline passed since the row was
        // drawn, so the results stay and submit is disabled with a toast.
        mChangeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshStatus();
                mSubmitTv.setVisibility(View.VISIBLE);
                mChangeTv.setVisibility(View.GONE);
                mLine.setVisibility(View.VISIBLE);
                if (mStatus == 3) {
                    mCancelTv.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    mResultListView.setVisibility(View.GONE);
                    mSubmitTv.setEnabled(true);
                    mSubmitTv.setAlpha(1f);
                } else {
                    mResultListView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mSubmitTv.setEnabled(false);
                    mSubmitTv.setAlpha(0.5f);
                    if (mStatus == 1) {
                        Toast.makeText(mContext, R.string.wc_label_apply_active_end, Toast.LENGTH_SHORT).show();
                        mSubmitTv.setText(R.string.wc_label_apply_active_end);
                    } else if (mStatus == -1) {
                        Toast.makeText(mContext, R.string.wc_label_apply_active_end, Toast.LENGTH_SHORT).show();
                        mSubmitTv.setText(R.string.wc_label_state_has_overdue);
                    }
                }
                // The result link is hidden while editing; cancel brings it back when there are
                // replies.
                mActiveResultTv.setVisibility(View.GONE);
            }
        });

        // Total replies across the three answers; mResultTv shows it as text, e.g. "3".
        int size = msgActiveBean.joinCount + msgActiveBean.notjoinCount + msgActiveBean.notsureCount;
        if (size > 0) {
            mLine.setVisibility(View.VISIBLE);
            mActiveResultTv.setVisibility(View.VISIBLE);
        } else {
            mLine.setVisibility(View.GONE);
            mActiveResultTv.setVisibility(View.GONE);
        }
        mResultTv.setText(size + "");
        // The list is cleared on each refresh so repeated binds do not pile up items.
        msgActiveItemBeans.clear();
        // With a null activityResult the list stays empty, so neither list shows rows and submit
        // finds no selection.
        if (msgActiveBean.activityResult != null) {
            WCMsgActiveItemBean activeItemBean = new WCMsgActiveItemBean(1, mContext.getString(R.string.wc_label_active_join), msgActiveBean.joinCount, msgActiveBean.isJoin == 1);
            WCMsgActiveItemBean activeItemBeanMay = new WCMsgActiveItemBean(3, mContext.getString(R.string.wc_label_active_notsurejoin), msgActiveBean.notsureCount, msgActiveBean.isJoin == 3);
            WCMsgActiveItemBean activeItemBeanNot = new WCMsgActiveItemBean(2, mContext.getString(R.string.wc_label_active_unjoin), msgActiveBean.notjoinCount, msgActiveBean.isJoin == 2);
            msgActiveItemBeans.add(activeItemBean);
            msgActiveItemBeans.add(activeItemBeanMay);
            msgActiveItemBeans.add(activeItemBeanNot);
            WCMsgActiveItemBean activeItemBean2 = new WCMsgActiveItemBean(1, mContext.getString(R.string.wc_label_active_join), msgActiveBean.joinCount, msgActiveBean.isJoin == 1);
            WCMsgActiveItemBean activeItemBeanMay2 = new WCMsgActiveItemBean(3, mContext.getString(R.string.wc_label_active_notsurejoin), msgActiveBean.notsureCount, msgActiveBean.isJoin == 3);
            WCMsgActiveItemBean activeItemBeanNot2 = new WCMsgActiveItemBean(2, mContext.getString(R.string.wc_label_active_unjoin), msgActiveBean.notjoinCount, msgActiveBean.isJoin == 2);
            msgActiveResultItemBeans.add(activeItemBean2);
            msgActiveResultItemBeans.add(activeItemBeanMay2);
            msgActiveResultItemBeans.add(activeItemBeanNot2);
        }
        // Both adapters are notified after the list is rebuilt, since they share it.
        mWCActiveAdapter.notifyDataSetChanged();
        mWCActiveResultAdapter.notifyDataSetChanged();
    }

    /**
     * Checks endDate before closeDate, so an ended activity reports -1 even when closeDate also
     * gives a negative comparison. Only the open branch re-enables the submit button; the closed
     * branches leave its state to the caller.
     */
    private void refreshStatus() {
        // Reset first so each call starts from a known value before a branch sets the real status.
        mStatus = 0;
        if (DateUtil.getCompareCurrentTimeResult(msgActiveBean.endDate) < 0) {
            mWCActiveAdapter.setCanClick(false);
            mStatus = -1;
        } else if (DateUtil.getCompareCurrentTimeResult(msgActiveBean.closeDate) < 0) {
            mStatus = 1;
            mWCActiveAdapter.setCanClick(false);
        } else {
            mWCActiveAdapter.setCanClick(true);
            // Any positive isJoin (1, 2 or 3) counts as already answered, so even a stored "not
            // join" gives status 3.
            if (msgActiveBean.isJoin > 0) {
                mStatus = 3;
            } else {
                mStatus = 2;
            }
            mSubmitTv.setEnabled(true);
            mSubmitTv.setAlpha(1f);
        }
    }

    /**
     * Re-checks both deadlines at tap time, because the row may have been drawn before one of them
     * passed. Then it sends the chosen itemId; the server-side meaning of code 17 is decided by
     * the wcAdapterItemOperate handler.
     */
    private void submitData() {
        if (DateUtil.getCompareCurrentTimeResult(msgActiveBean.endDate) < 0) {
            Toast.makeText(mContext, R.string.wc_toast_apply_active_end, Toast.LENGTH_SHORT).show();
            return;
        }
        if (DateUtil.getCompareCurrentTimeResult(msgActiveBean.closeDate) < 0) {
            Toast.makeText(mContext, R.string.wc_label_apply_active_end, Toast.LENGTH_SHORT).show();
            return;
        }
        // -1 is the marker for no choice; real item ids are 1, 2 or 3.
        int selectedActiveItemId = -1;
        // onActiveItemClick keeps at most one item selected, so the first hit is the choice.
        // Because items start from isJoin, a joined user who submits without tapping resends the
        // stored answer.
        for (int i = 0; i < msgActiveItemBeans.size(); i++) {
            if (msgActiveItemBeans.get(i).selected) {
                selectedActiveItemId = msgActiveItemBeans.get(i).itemId;
                break;
            }
        }
        // No selected item, e.g. an empty list, only shows a toast and calls nothing.
        if (selectedActiveItemId == -1) {
            Toast.makeText(mContext, R.string.wc_toast_choice_vote, Toast.LENGTH_SHORT).show();
        } else {
            // Without a registered handler the submit is dropped silently.
            if (wcAdapterItemOperate != null) {
                wcAdapterItemOperate.operate(position, 17, mWCMsgBean, selectedActiveItemId);
            }
        }
    }

    /**
     * Behaves like a radio group: it clears every flag, then marks pos, which is the tapped row
     * index into msgActiveItemBeans. The same deadline guards as submitData run first, so a stale
     * row cannot change its choice.
     */
    private void onActiveItemClick(int pos) {
        if (DateUtil.getCompareCurrentTimeResult(msgActiveBean.endDate) < 0) {
            Toast.makeText(mContext, R.string.wc_toast_apply_active_end, Toast.LENGTH_SHORT).show();
            return;
        }
        if (DateUtil.getCompareCurrentTimeResult(msgActiveBean.closeDate) < 0) {
            Toast.makeText(mContext, R.string.wc_label_apply_active_end, Toast.LENGTH_SHORT).show();
            return;
        }
        // A valid tap re-enables submit in case an earlier status check dimmed it.
        mSubmitTv.setEnabled(true);
        mSubmitTv.setAlpha(1f);
        for (int i = 0; i < msgActiveItemBeans.size(); i++) {
            msgActiveItemBeans.get(i).selected = false;
        }
        msgActiveItemBeans.get(pos).selected = true;
        mWCActiveAdapter.notifyDataSetChanged();
    }

    /**
     * Confirmation dialog: cancel only dismisses. Confirm sends code 17 with type as the item id,
     * but only when type is 0 or more, so a negative type just closes the dialog.
     */
    private void showWarnDialog(String msg, final int type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.base_dialog_warnning);
        builder.setMessage(msg);
        builder.setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If operate throws, the trace is printed and dismiss is skipped, so the dialog
                // stays open.
                try {
                    if (wcAdapterItemOperate != null) {
                        if (type > -1) {
                            wcAdapterItemOperate.operate(position, 17, mWCMsgBean, type);
                        }
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).create().show();
    }
}
