/*
 * Lists vote options by name only, with no counts or bars, and highlights rows whose selected flag
 * is 1. Data comes from the constructor or from setDataList, which redraws the rows. A null list
 * shows no rows.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.WCMsgVoteResultBean;

import java.util.ArrayList;
import java.util.List;

public class WCVoteResultAdapter2 extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Starts empty, so the one-argument constructor gives a list with no rows until setDataList is
     * called.
     */
    private List<WCMsgVoteResultBean> dataList = new ArrayList<WCMsgVoteResultBean>();


    public WCVoteResultAdapter2(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public WCVoteResultAdapter2(Context context, List<WCMsgVoteResultBean> dataList) {
        this.dataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }


    public void setDataList(List<WCMsgVoteResultBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public WCMsgVoteResultBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Child views are looked up only on a fresh inflate and reused through the tag. Each bind
        // resets the divider and the background, so nothing leaks between positions.
        ViewHolde holde;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_wc_list_item_vote_result_item2, null);
            holde = new ViewHolde();
            holde.mTitleTv = (TextView) convertView.findViewById(R.id.wc_vote_item_title_tv);
            holde.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        WCMsgVoteResultBean voteResultBean = getItem(position);
        holde.mTitleTv.setText(voteResultBean.itemName);


        // For example, with 2 options position 1 hides its divider.
        if (position == getCount() - 1) {
            holde.lineView.setVisibility(View.GONE);
        } else {
            holde.lineView.setVisibility(View.VISIBLE);
        }
        // Both branches set a color, so a recycled row never keeps a previous row's highlight.
        if (voteResultBean.selected == 1) {
            convertView.setBackgroundColor(Color.parseColor("#EEF7FF"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#00DCE7FF"));
        }
        return convertView;
    }

    class ViewHolde {
        public TextView mTitleTv;
        public View lineView;
    }
}
