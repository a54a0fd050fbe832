/*
 * Renders working-circle messages in a list, choosing one of five row layouts for each message.
 * getItemViewType maps each message's type string to a row kind. getView uses that kind either to
 * inflate a layout with a new holder stored in the view's tag, or to take the holder back from a
 * reused view. Every bind then pushes the shared showAll flag, the item and its position, the
 * item-operation callback and the group id into the holder before calling refreshView. The setters
 * only change fields, so their values reach rows on the next getView.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wc.view.WCMsgActiveHolderView;
import com.velnevik.icolleague2.wc.view.WCMsgShareHolderView;
import com.velnevik.icolleague2.wc.view.WCMsgTaskHolderView;
import com.velnevik.icolleague2.wc.view.WCMsgTextHolderView;
import com.velnevik.icolleague2.wc.view.WCMsgVoteHolderView;
import com.velnevik.icolleague2.wcservice.bean.WCMsgBean;
import com.velnevik.icolleague2.wcservice.util.MsgType;

import java.util.ArrayList;
import java.util.List;

/**
 * 承载多个Holder，每个Holder都有属于自己的R.layout
 */
public class WCMsgAdapter extends BaseAdapter {

    /**
     * Kept by reference when the caller passes a list, so the caller's later changes show once the
     * list is redrawn.
     */
    private List<WCMsgBean> items;

    private LayoutInflater inflater;

    private Context mContext;

    /**
     * Item-action callback handed to every holder on each bind; it stays null until
     * setWCAdapterItemOperate is called.
     */
    private WCAdapterItemOperate wcAdapterItemOperate;

    // 群组ID
    private int mWCId = -1;

    /**
     * Passed to every holder on each bind; defaults to false.
     */
    private boolean showAll; // 是否显示全部

    /**
     * View-type ids must stay in the range 0 to TYPE_COUNT - 1, since ListView uses them to index
     * its pools of recycled views.
     */
    private final int typeText = 0;// 文本
    private final int typeTask = 1;// 任务
    private final int typeActive = 2;// 活动
    private final int typeVote = 3;// 投票
    private final int typeShare = 4;// 分享
    /**
     * Must equal the number of distinct ids above, so adding a row kind means raising it too.
     */
    private final int TYPE_COUNT = 5;

    /**
     * A null list is replaced by an empty one, so items is non-null from here on.
     */
    public WCMsgAdapter(Context context, int wcId, List<WCMsgBean> items) {
        this.mContext = context;
        this.mWCId = wcId;
        inflater = LayoutInflater.from(context);
        if (items == null) {
            this.items = new ArrayList<WCMsgBean>();
        } else {
            this.items = items;
        }
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    /**
     * Only stored; rows pick up the new id when they are next bound.
     */
    public void setWcId(int wcId) {
        this.mWCId = wcId;
    }

    public void setWCAdapterItemOperate(WCAdapterItemOperate wcAdapterItemOperate) {
        this.wcAdapterItemOperate = wcAdapterItemOperate;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : this.items.size();
    }

    @Override
    public WCMsgBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ListView hands back a convertView only from the pool of the same type, which is why each
        // branch can cast the tag to its own holder class.
        int type = getItemViewType(position);
        switch (type) {
            case typeTask:// 任务
                WCMsgTaskHolderView wcMsgTaskHolderView;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.fragment_wc_list_item_task, null);
                    // The holder is built once per inflated view and stays in the tag for reuse.
                    wcMsgTaskHolderView = new WCMsgTaskHolderView(mContext, convertView, getItem(position), position);
                    convertView.setTag(wcMsgTaskHolderView);
                } else {
                    wcMsgTaskHolderView = (WCMsgTaskHolderView) convertView.getTag();
                }
                wcMsgTaskHolderView.setShowAll(showAll);
                // Rebinding on every call is needed because a reused holder still holds the item
                // of the row it last showed.
                wcMsgTaskHolderView.setWCBean(getItem(position), position);
                wcMsgTaskHolderView.setWCAdapterItemOperate(wcAdapterItemOperate);
                // refreshView runs last so it sees the flag, item, callback and group id just set.
                wcMsgTaskHolderView.refreshView(mWCId);

                break;
            case typeActive:// 活动
                WCMsgActiveHolderView wcMsgActiveHolderView;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.fragment_wc_list_item_active, null);
                    wcMsgActiveHolderView = new WCMsgActiveHolderView(mContext, convertView, getItem(position), position);
                    convertView.setTag(wcMsgActiveHolderView);
                } else {
                    wcMsgActiveHolderView = (WCMsgActiveHolderView) convertView.getTag();
                }
                wcMsgActiveHolderView.setShowAll(showAll);
                wcMsgActiveHolderView.setWCBean(getItem(position), position);
                wcMsgActiveHolderView.setWCAdapterItemOperate(wcAdapterItemOperate);
                wcMsgActiveHolderView.refreshView(mWCId);
                break;
            case typeVote:// 投票
                WCMsgVoteHolderView wcMsgVoteHolderView;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.fragment_wc_list_item_vote, null);
                    wcMsgVoteHolderView = new WCMsgVoteHolderView(mContext, convertView, getItem(position), position);
                    convertView.setTag(wcMsgVoteHolderView);
                } else {
                    wcMsgVoteHolderView = (WCMsgVoteHolderView) convertView.getTag();
                }
                wcMsgVoteHolderView.setShowAll(showAll);
                wcMsgVoteHolderView.setWCBean(getItem(position), position);
                wcMsgVoteHolderView.setWCAdapterItemOperate(wcAdapterItemOperate);
                wcMsgVoteHolderView.refreshView(mWCId);
                break;
            case typeShare:// 分享
                WCMsgShareHolderView wcMsgShareHolderView;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.fragment_wc_list_item_share, null);
                    wcMsgShareHolderView = new WCMsgShareHolderView(mContext, convertView, getItem(position), position);
                    convertView.setTag(wcMsgShareHolderView);
                } else {
                    wcMsgShareHolderView = (WCMsgShareHolderView) convertView.getTag();
                }
                wcMsgShareHolderView.setShowAll(showAll);
                wcMsgShareHolderView.setWCBean(getItem(position), position);
                wcMsgShareHolderView.setWCAdapterItemOperate(wcAdapterItemOperate);
                wcMsgShareHolderView.refreshView(mWCId);
                break;
            // An unknown type falls through to the text layout, matching the fallback in
            // getItemViewType.
            case typeText:// 文本
            default:
                WCMsgTextHolderView wcMsgTextHolderView;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.fragment_wc_list_item_text, null);
                    wcMsgTextHolderView = new WCMsgTextHolderView(mContext, convertView, getItem(position), position);
                    convertView.setTag(wcMsgTextHolderView);
                } else {
                    wcMsgTextHolderView = (WCMsgTextHolderView) convertView.getTag();
                }
                wcMsgTextHolderView.setShowAll(showAll);
                wcMsgTextHolderView.setWCBean(getItem(position), position);
                wcMsgTextHolderView.setWCAdapterItemOperate(wcAdapterItemOperate);
                wcMsgTextHolderView.refreshView(mWCId);
                break;
        }

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {

        // TextUtils.equals accepts nulls, so a message with a null type ends as typeText. Types
        // are checked in the order Task, Active, Vote, then either share kind; for example, a type
        // equal to the value of MsgType.ShareWeb returns 4.
        if (TextUtils.equals(MsgType.Task.getValue(), items.get(position).type)) {

            return typeTask;
        } else if (TextUtils.equals(MsgType.Active.getValue(), items.get(position).type)) {

            return typeActive;
        } else if (TextUtils.equals(MsgType.Vote.getValue(), items.get(position).type)) {

            return typeVote;
        } else if (TextUtils.equals(MsgType.ShareWeb.getValue(), items.get(position).type)
                || TextUtils.equals(MsgType.Share.getValue(), items.get(position).type)) {

            return typeShare;
        } else {

            return typeText;
        }
    }

    /**
     * Return the number of types of Views that will be created by
     * {@link #getView}. Each type represents a set of views that can be
     * converted in {@link #getView}.
     *
     * @return The number of types of Views that will be created by this adapter.
     */
    @Override
    public int getViewTypeCount() {

        // Tells ListView to keep five separate pools of recycled rows, one per id above.
        return TYPE_COUNT;
    }
}
