/*
 * Shows a vote message in a list row and runs voting on it. refreshView copies the vote bean into
 * three lists, each backed by its own adapter: the items a user can pick, the items already cast,
 * and the tally. It then works out a status code from the start and end times and from the bean's
 * voted and modify flags, and uses that code to decide which lists and buttons are visible. Every
 * click handler recomputes the status first, so a vote that ends while the row is on screen is
 * treated as ended on the next tap. Item taps change selections and counts locally, and only
 * sendVote passes the chosen item ids on.
 */
package com.velnevik.icolleague2.wc.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.adapter.WCVoteContentAdapter;
import com.velnevik.icolleague2.wc.adapter.WCVoteResultAdapter;
import com.velnevik.icolleague2.wc.adapter.WCVoteResultAdapter2;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgVoteBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgVoteResultBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票消息
 */
public class WCMsgVoteHolderView extends WCMsgBaseHolderView{
    /**
     * Shows whether the vote is single choice or multiple choice; the text is set in refreshView
     * from voteType.
     */
    public TextView mVoteTypeTv;
    /**
     * 提交投票
     */
    public TextView mVoteSubmitTv;
    /**
     * 返回投票
     */
    public TextView mVoteBackTv;
    /**
     * 变更投票
     */
    public TextView mVoteChangeTv;
    /**
     * 查看投票结果
     */
    public TextView mVoteResultTv;
    /**
     * 取消
     */
    public TextView mVoteCancelTv;
    /**
     * 内容线
     */
    public View mLine;
    /**
     * 投票内容
     */
    public CustomListView mVoteOperateListView;
    /**
     * 已投内容
     */
    public CustomListView mVoteContentListView;
    /**
     * 投票结果
     */
    public CustomListView mVoteResultListView;
    /**
     * Tally adapter over voteResultList; refreshView gives it the total count so it can size each
     * item against the whole.
     */
    public WCVoteResultAdapter mVoteResultAdapter;
    /**
     * Adapter over voteContentList, used by the list that shows what the user has already cast.
     */
    public WCVoteResultAdapter2 mVoteContentAdapter;
    /**
     * Adapter over voteOperateList, the items the user can tap. onVoteItemClick changes their
     * selected flags and counts in place, and then notifies this adapter.
     */
    public WCVoteContentAdapter mVoteOperateAdapter;
    /**
     * 投票详情对象
     */
    public WCMsgVoteBean mWCMsgVoteBean;
    /**
     * 是否已经投选
     */
    private boolean hasVoted;
    /**
     * 投票内容集合
     */
    public List<WCMsgVoteResultBean> voteOperateList = new ArrayList<WCMsgVoteResultBean>();
    /**
     * Filled from the bean's voteResultList, the same source as voteResultList, so both lists hold
     * the same element objects.
     */
    public List<WCMsgVoteResultBean> voteContentList = new ArrayList<WCMsgVoteResultBean>();
    /**
     * Its selected flags hold the state last loaded from the bean. Back and cancel copy these
     * flags over the draft picks to throw away choices that were never sent.
     */
    public List<WCMsgVoteResultBean> voteResultList = new ArrayList<WCMsgVoteResultBean>();
    /**
     * 记录结果的状态
     * 0:投票未开始;1:投票进行中未投选;2:已投选不可变更;3:已投票可变更;4:投票已结束
     */
    private int mResultStatus = 0;

    /**
     * Looks up the child views and binds each adapter to its list once. After that, refreshView
     * only refills the lists and notifies the adapters, so the adapters must keep these same list
     * instances.
     */
    public WCMsgVoteHolderView(final Context context, View view, WCMsgBean msgBean, int layoutResId) {
        super(context,view,msgBean,layoutResId);
        mVoteTypeTv = (TextView)view.findViewById(R.id.wc_vote_type_tv);
        mVoteSubmitTv = (TextView)view.findViewById(R.id.wc_vote_submit_tv);
        mVoteBackTv = (TextView)view.findViewById(R.id.wc_vote_back_tv);
        mVoteChangeTv = (TextView)view.findViewById(R.id.wc_vote_change_tv);
        mVoteResultTv = (TextView)view.findViewById(R.id.wc_vote_look_result_tv);
        mVoteCancelTv = (TextView)view.findViewById(R.id.wc_vote_cancel_tv);
        mLine = view.findViewById(R.id.operate_line);
        mVoteOperateListView = (CustomListView)view.findViewById(R.id.wc_vote_operate_list);
        mVoteContentListView = (CustomListView)view.findViewById(R.id.wc_vote_content_list);
        mVoteResultListView = (CustomListView)view.findViewById(R.id.wc_vote_result_list);
        mVoteResultAdapter = new WCVoteResultAdapter(context,voteResultList);
        mVoteResultListView.setAdapter(mVoteResultAdapter);
        mVoteContentAdapter = new WCVoteResultAdapter2(context,voteContentList);
        mVoteContentListView.setAdapter(mVoteContentAdapter);
        mVoteOperateAdapter = new WCVoteContentAdapter(context,voteOperateList);
        mVoteOperateListView.setAdapter(mVoteOperateAdapter);
        mVoteOperateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Reads the status from the bean's hasVoted flag rather than from the local draft
            // flag, so picks made but not yet submitted do not change which case applies.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // mWCMsgVoteBean is assigned in refreshView, so this handler depends on
                // refreshView having run for the row before the first tap.
                refreshResultState(mWCMsgVoteBean.hasVoted);
                // In status 2 (voted, no change allowed) and status 4 (ended), taps fall through
                // with no effect. Status 0 only shows a toast.
                switch (mResultStatus){
                    case 0:
                        Toast.makeText(context,R.string.wc_label_vote_unstart,Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                    case 3:
                        //若当前投票尚未投票
                        if (!mWCMsgBean.content.vote.hasVoted){
                            // A user who has not voted may always pick, as long as the vote is
                            // running.
                            onVoteItemClick(position);
                        }else{
                            // After voting, a user can repick only if the vote allows changes
                            // (isModify 1); otherwise the tap is ignored.
                            if (mWCMsgBean.content.vote.isModify==1){
                                onVoteItemClick(position);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds the whole row for the bound message. The outer catch means any failure partway
     * through, such as the list length mismatch noted below, leaves the row as it was at the point
     * of failure and does not crash.
     */
    @Override
    public void refreshView(int position) {
        super.refreshView(position);
        try {
            mResultLayout.setVisibility(View.VISIBLE);
            mResultTagTv.setText(R.string.wc_label_vote_result2);
            mStateTimeTv.setVisibility(View.VISIBLE);
            mMsgTitleTv.setMaxLines(Integer.MAX_VALUE);
            mWCMsgVoteBean = mWCMsgBean.content.vote;
            if(mWCMsgBean.content != null) {
                String groupName = "";
                // The group name prefix is added only when position is -1 and the message has a
                // name. For example, a name Team gives the prefix "[Team]  ".
                if(position == -1 && !TextUtils.isEmpty(mWCMsgBean.wcName)) {
                    groupName = "[" + mWCMsgBean.wcName + "]  ";
                }
                setTitleLine(mContext.getString(R.string.wc_label_vote_title),mWCMsgVoteBean.title, groupName, "#", "#");
            }
            // This default text is overwritten by one of the three branches below. A positive
            // compare result is treated as the time still lying ahead: a start time ahead means
            // not started, and an end time ahead means running.
            mStateTimeTv.setText(mWCMsgVoteBean.startAtStr+" - "+mWCMsgVoteBean.endAtStr);
            if(DateUtil.getCompareCurrentTimeResult(mWCMsgVoteBean.startAt) > 0){
                //未开始
                mStateTimeTv.setText(mContext.getString(R.string.wc_label_start_time2)+" "+mWCMsgVoteBean.startAtStr);
            }else if(DateUtil.getCompareCurrentTimeResult(mWCMsgVoteBean.endAt) > 0){
                //进行中
                mStateTimeTv.setText(mWCMsgVoteBean.startAtStr+" - "+mWCMsgVoteBean.endAtStr);
            }else{
                //已结束
                mStateTimeTv.setText(mContext.getString(R.string.wc_label_end_time3)+" "+mWCMsgVoteBean.endAtStr);
            }
            // Shows the total number of votes as plain text.
            mResultTv.setText(""+mWCMsgVoteBean.totalCount);
            // All three lists are cleared and refilled on every refresh because a reused row may
            // be holding the previous message's items.
            voteResultList.clear();
            voteContentList.clear();
            voteOperateList.clear();
            // voteContentList and voteResultList both receive the same element objects, since
            // addAll copies references.
            voteContentList.addAll(mWCMsgVoteBean.voteResultList);
            voteResultList.addAll(mWCMsgVoteBean.voteResultList);
            // Copies each saved selection onto the selectable items by index. This assumes
            // voteResultList has at least as many entries as voteContentList; a shorter list
            // throws, and the outer catch stops the refresh there.
            for(int i=0;i<mWCMsgVoteBean.voteContentList.size();i++){
                mWCMsgVoteBean.voteContentList.get(i).selected = voteResultList.get(i).selected;
            }
            // voteOperateList shares element objects with the bean's voteContentList, so later
            // taps change the bean's items directly.
            voteOperateList.addAll(mWCMsgVoteBean.voteContentList);
            mVoteResultAdapter.setTotal(mWCMsgVoteBean.totalCount);
            mVoteResultAdapter.notifyDataSetChanged();
            mVoteContentAdapter.notifyDataSetChanged();
            mVoteOperateAdapter.notifyDataSetChanged();
            // voteType 1 means single choice; any other value is labelled as multiple choice.
            mVoteTypeTv.setText(mContext.getString(R.string.wc_label_vote_item2,(mWCMsgVoteBean.voteType == 1?mContext.getString(R.string.wc_label_single): mContext.getString(R.string.wc_label_multi))));
            // Starts the local draft flag from the bean. onVoteItemClick then updates it as the
            // user picks.
            hasVoted = mWCMsgVoteBean.hasVoted;
            refreshResultState(hasVoted);
            refreshBtn();
            // The view-results button is shown only when there is at least one vote and the status
            // is neither 2 nor 4. This overrides the hidden state refreshBtn has just set.
            if (mWCMsgVoteBean.totalCount>0 && mResultStatus!=4 && mResultStatus!=2){
                mVoteResultTv.setVisibility(View.VISIBLE);
                mLine.setVisibility(View.VISIBLE);
            }else {
                mVoteResultTv.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
            }

            // Listeners are set again on each refresh. They read the field mWCMsgVoteBean, so they
            // always act on the bean most recently bound.
            mVoteResultTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshResultState(mWCMsgVoteBean.hasVoted);
                    mVoteResultListView.setVisibility(View.VISIBLE);
                    mVoteContentListView.setVisibility(View.GONE);
                    mVoteOperateListView.setVisibility(View.GONE);
                    mLine.setVisibility(View.GONE);
                    mVoteResultTv.setVisibility(View.GONE);
                    mVoteChangeTv.setVisibility(View.GONE);
                    mVoteSubmitTv.setVisibility(View.GONE);
                    mVoteBackTv.setVisibility(View.VISIBLE);
                    if (mResultStatus==4){
                        mVoteBackTv.setEnabled(false);
                        mVoteBackTv.setAlpha(0.5f);
                        mVoteBackTv.setText(R.string.wc_label_end);
                    }else {
                        mVoteBackTv.setEnabled(true);
                        mVoteBackTv.setAlpha(1.0f);
                        mVoteBackTv.setText(R.string.wc_label_wc_vote_back);
                    }
                }
            });

            mVoteBackTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshResultState(mWCMsgVoteBean.hasVoted);
                    switch (mResultStatus){
                        case 2:
                            mVoteContentListView.setVisibility(View.VISIBLE);
                            mVoteResultListView.setVisibility(View.GONE);
                            mVoteResultTv.setVisibility(View.VISIBLE);
                            mLine.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            // Throws away unsent picks by restoring the saved flags. Because the
                            // selectable list shares these objects, its rows also change.
                            for(int i=0;i<mWCMsgVoteBean.voteContentList.size();i++){
                                mWCMsgVoteBean.voteContentList.get(i).selected = voteResultList.get(i).selected;
                            }
                            mVoteSubmitTv.setVisibility(View.VISIBLE);
                            mVoteResultTv.setVisibility(View.VISIBLE);
                            mLine.setVisibility(View.VISIBLE);
                            mVoteChangeTv.setVisibility(View.GONE);
                            mVoteBackTv.setVisibility(View.GONE);
                            mVoteOperateListView.setVisibility(View.VISIBLE);
                            mVoteResultListView.setVisibility(View.GONE);
                            break;
                        case 3:
                            mVoteContentListView.setVisibility(View.VISIBLE);
                            mVoteChangeTv.setVisibility(View.VISIBLE);
                            mVoteSubmitTv.setVisibility(View.GONE);
                            mVoteBackTv.setVisibility(View.GONE);
                            mVoteOperateListView.setVisibility(View.GONE);
                            mVoteResultListView.setVisibility(View.GONE);
                            mVoteResultTv.setVisibility(View.VISIBLE);
                            mLine.setVisibility(View.VISIBLE);
                            break;
                        // Once ended, the tally stays in place and back stays disabled.
                        case 4:
                            mVoteResultListView.setVisibility(View.VISIBLE);
                            mVoteBackTv.setVisibility(View.VISIBLE);
                            mVoteChangeTv.setVisibility(View.GONE);
                            mVoteSubmitTv.setVisibility(View.GONE);
                            mVoteBackTv.setEnabled(false);
                            mVoteBackTv.setAlpha(0.5f);
                            mVoteBackTv.setText(R.string.wc_label_end);
                            mVoteResultTv.setVisibility(View.GONE);
                            mLine.setVisibility(View.GONE);
                            break;
                    }
                }
            });

            mVoteCancelTv.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    refreshResultState(mWCMsgVoteBean.hasVoted);
                    try {
                        for(int i=0;i<mWCMsgVoteBean.voteContentList.size();i++){
                            mWCMsgVoteBean.voteContentList.get(i).selected = voteResultList.get(i).selected;
                        }
                        // The selectable list is rebuilt from the bean's items, so it matches the
                        // restored flags before the adapter is notified.
                        voteOperateList.clear();
                        voteOperateList.addAll(mWCMsgVoteBean.voteContentList);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    mVoteOperateAdapter.notifyDataSetChanged();
                    // Only statuses 3 and 4 rearrange the lists. In any other status, the cancel
                    // button is simply hidden.
                    switch (mResultStatus){
                        case 3:
                            mVoteContentListView.setVisibility(View.VISIBLE);
                            mVoteChangeTv.setVisibility(View.VISIBLE);
                            mVoteSubmitTv.setVisibility(View.GONE);
                            mVoteBackTv.setVisibility(View.GONE);
                            mVoteOperateListView.setVisibility(View.GONE);
                            mVoteResultListView.setVisibility(View.GONE);
                            mLine.setVisibility(View.VISIBLE);
                            mVoteResultTv.setVisibility(View.VISIBLE);
                            break;
                        case 4:
                            mVoteResultListView.setVisibility(View.VISIBLE);
                            mVoteBackTv.setVisibility(View.VISIBLE);
                            mVoteChangeTv.setVisibility(View.GONE);
                            mVoteSubmitTv.setVisibility(View.GONE);
                            mVoteBackTv.setEnabled(false);
                            mVoteBackTv.setAlpha(0.5f);
                            mVoteBackTv.setText(R.string.wc_label_end);
                            mLine.setVisibility(View.GONE);
                            mVoteResultTv.setVisibility(View.GONE);
                            break;
                    }
                    mVoteCancelTv.setVisibility(View.GONE);
                }
            });

            /**
             * 变更投票
             */
            mVoteChangeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshResultState(mWCMsgVoteBean.hasVoted);
                    mVoteResultTv.setVisibility(View.GONE);
                    switch (mResultStatus){
                        case 4:
                            Toast.makeText(mContext,R.string.wc_label_state_overdue,Toast.LENGTH_SHORT).show();
                            mVoteResultListView.setVisibility(View.VISIBLE);
                            mVoteContentListView.setVisibility(View.GONE);
                            mVoteOperateListView.setVisibility(View.GONE);
                            mVoteBackTv.setVisibility(View.VISIBLE);
                            mVoteChangeTv.setVisibility(View.GONE);
                            mVoteSubmitTv.setVisibility(View.GONE);
                            mVoteBackTv.setEnabled(false);
                            mVoteBackTv.setAlpha(0.5f);
                            mVoteBackTv.setText(R.string.wc_label_end);
                            mLine.setVisibility(View.GONE);
                            mVoteCancelTv.setVisibility(View.GONE);
                            break;
                        // This branch runs for every status except 4, including 0, 1 and 2.
                        default:
                            mVoteOperateListView.setVisibility(View.VISIBLE);
                            mVoteSubmitTv.setVisibility(View.VISIBLE);
                            mVoteBackTv.setVisibility(View.GONE);
                            mVoteChangeTv.setVisibility(View.GONE);
                            mVoteResultListView.setVisibility(View.GONE);
                            mVoteContentListView.setVisibility(View.GONE);
                            mVoteCancelTv.setVisibility(View.VISIBLE);
                            mLine.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            /**
             * 提交投票
             */
            mVoteSubmitTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendVote();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps the time window and the given voted flag to a status code. The parameter shadows the
     * field, and every caller passes the bean's flag. For example, a running vote that was voted
     * on with isModify 1 gives 3, and with isModify 0 gives 2.
     */
    private void refreshResultState(boolean hasVoted){
        mResultStatus = 0;
        if(DateUtil.getCompareCurrentTimeResult(mWCMsgVoteBean.startAt) > 0){
            //未开始
            mResultStatus = 0;
        }else if(DateUtil.getCompareCurrentTimeResult(mWCMsgVoteBean.endAt) > 0){
            //进行中
            mResultStatus = 1;
            if(hasVoted){
                //可以编辑
                if(mWCMsgVoteBean.isModify == 1){
                    mResultStatus = 3;
                }else{
                    mResultStatus = 2;
                }
            }else{
                mResultStatus = 1;
            }
        }else{
            //已结束
            mResultStatus = 4;
        }
    }

    /**
     * Resets every button and list to hidden, with default text and fully enabled, before showing
     * the ones the current status needs. Without this reset, a reused row would keep the previous
     * message's layout.
     */
    private void refreshBtn(){
        mVoteChangeTv.setVisibility(View.GONE);
        mVoteSubmitTv.setVisibility(View.GONE);
        mVoteBackTv.setVisibility(View.GONE);
        mVoteCancelTv.setVisibility(View.GONE);
        mVoteResultTv.setVisibility(View.GONE);
        mVoteOperateListView.setVisibility(View.GONE);
        mVoteContentListView.setVisibility(View.GONE);
        mVoteResultListView.setVisibility(View.GONE);
        mLine.setVisibility(View.GONE);
        mVoteBackTv.setText(R.string.wc_label_wc_vote_back);
        mVoteSubmitTv.setText(R.string.wc_label_vote);
        mVoteBackTv.setEnabled(true);
        mVoteBackTv.setAlpha(1.0f);
        mVoteSubmitTv.setEnabled(true);
        mVoteSubmitTv.setAlpha(1.0f);
        switch (mResultStatus){
            case 2:
                mVoteResultListView.setVisibility(View.VISIBLE);
                mVoteResultTv.setVisibility(View.GONE);
                break;
            case 3:
                // In status 3 the submit button gets a different label, because here it resubmits
                // a changed vote.
                mVoteSubmitTv.setText(R.string.wc_label_sign_up3);
                mVoteContentListView.setVisibility(View.VISIBLE);
                mVoteChangeTv.setVisibility(View.VISIBLE);
                break;
            case 1:
                mVoteSubmitTv.setEnabled(true);
                mVoteSubmitTv.setAlpha(1.0f);
                mVoteSubmitTv.setVisibility(View.VISIBLE);
                mVoteOperateListView.setVisibility(View.VISIBLE);
                break;
            // Before the start, the options are visible but submit is greyed out to half alpha and
            // disabled.
            case 0:
                mVoteSubmitTv.setText(R.string.wc_label_vote_unstart);
                mVoteSubmitTv.setEnabled(false);
                mVoteSubmitTv.setAlpha(0.5f);
                mVoteSubmitTv.setVisibility(View.VISIBLE);
                mVoteOperateListView.setVisibility(View.VISIBLE);
                break;
            case 4:
                mVoteResultListView.setVisibility(View.VISIBLE);
                mVoteBackTv.setVisibility(View.VISIBLE);
                mVoteBackTv.setEnabled(false);
                mVoteBackTv.setAlpha(0.5f);
                mVoteBackTv.setText(R.string.wc_label_end);
                break;
        }
    }

    /**
     * Item点击事件
     * @param position
     */
    private void onVoteItemClick(int position){
        //当前时间小于开始时间(投票尚未开始不能点击)
        if(DateUtil.getCompareCurrentTimeResult(mWCMsgVoteBean.startAt) > 0){
            Toast.makeText(mContext,R.string.wc_label_vote_unstart,Toast.LENGTH_SHORT).show();
            return;
        }
        //当前时间小于结束时间(投票进行中才能点击)
        if(DateUtil.getCompareCurrentTimeResult(mWCMsgVoteBean.endAt) > 0){
            // Single choice: every selected item loses its selection and one count, then the
            // tapped item gains one count and is selected. For example, with A at 5 (selected) and
            // B at 2, tapping B gives A 4 and B 3. Tapping the item that is already selected
            // leaves its count the same.
            if(mWCMsgVoteBean.voteType == 1){//单选
                if(!hasVoted){//未投票
                    for(int i=0;i<voteOperateList.size();i++){
                        if(voteOperateList.get(i).selected == 1){
                            voteOperateList.get(i).count--;
                        }
                        voteOperateList.get(i).selected = 0;
                    }
                    // Always true at this point, because the outer branch has already checked that
                    // hasVoted is false.
                    if(!hasVoted){
                        hasVoted = true;
                        voteOperateList.get(position).count++;
                    }
                    voteOperateList.get(position).selected = 1;
                }else{//改投
                    for(int i=0;i<voteOperateList.size();i++){
                        if(voteOperateList.get(i).selected == 1){
                            voteOperateList.get(i).count--;
                        }
                        voteOperateList.get(i).selected = 0;
                    }
                    voteOperateList.get(position).count++;
                    voteOperateList.get(position).selected = 1;
                }
            }else{//多选
                // Multiple choice: the tapped item is toggled first, then the selected items are
                // counted to check against the limit.
                voteOperateList.get(position).selected = voteOperateList.get(position).selected==1?0:1;
                int count = 0;
                for(int i=0;i<voteOperateList.size();i++){
                    if(voteOperateList.get(i).selected == 1){
                        count++;
                    }
                }
                //多选最大数
                if(mWCMsgVoteBean.maxSelect>0 && count>mWCMsgVoteBean.maxSelect){
                    voteOperateList.get(position).selected = voteOperateList.get(position).selected==1?0:1;
                    Toast.makeText(mContext,mContext.getString(R.string.wc_label_vote_maxselect_count,mWCMsgVoteBean.maxSelect),Toast.LENGTH_SHORT).show();
                    return;
                }
                // The tally moves only after the limit check passes: plus one for a new pick,
                // minus one for a removed one.
                voteOperateList.get(position).count = voteOperateList.get(position).selected==1?voteOperateList.get(position).count+1:voteOperateList.get(position).count-1;
                // The draft flag follows whether anything is still selected, so removing the last
                // pick marks the draft as not voted.
                if(count>0){
                    if(!hasVoted){
                        hasVoted = true;
                    }
                }else{
                    if(hasVoted){
                        hasVoted = false;
                    }
                }
            }
            mVoteOperateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks the draft picks and hands them on. This only happens while the vote has not ended, at
     * least one item is picked, and minSelect is met. Status 0 is not rejected here; in that
     * status the submit button is disabled instead.
     */
    private void sendVote(){
        try {
            refreshResultState(mWCMsgVoteBean.hasVoted);
            if(mResultStatus == 4){
                Toast.makeText(mContext,R.string.wc_label_vote_end,Toast.LENGTH_SHORT).show();
                return;
            }
            String voteItmeIds = "";
            int count = 0;
            if(voteOperateList != null){
                for(int i=0;i<voteOperateList.size();i++){
                    if(voteOperateList.get(i).selected == 1){
                        // Builds the ids with a trailing separator. For example, picks 11 and 15
                        // give "11|15|".
                        voteItmeIds = voteItmeIds + voteOperateList.get(i).itemId +"|";
                        count++;
                    }
                }
            }
            if(count == 0){
                Toast.makeText(mContext,R.string.wc_toast_choice_vote,Toast.LENGTH_SHORT).show();
                return;
            }

            // A minSelect of 0 or less means there is no lower limit.
            if (mWCMsgVoteBean.minSelect>0 && count<mWCMsgVoteBean.minSelect){
                Toast.makeText(mContext,mContext.getString(R.string.wc_label_vote_minselect_count,mWCMsgVoteBean.minSelect),Toast.LENGTH_SHORT).show();
                return;
            }

            // Removes the last separator, so "11|15|" becomes "11|15". The empty-pick case has
            // already returned, so the string is never empty here.
            voteItmeIds = voteItmeIds.substring(0,voteItmeIds.length()-1);
            if(wcAdapterItemOperate != null){
                // Passes the row position, the operation code 21, the message, the joined ids and
                // the edited item list to the handler, if one has been set. Without a handler, the
                // submit does nothing.
                wcAdapterItemOperate.operate(position, 21, mWCMsgBean, voteItmeIds, voteOperateList);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
