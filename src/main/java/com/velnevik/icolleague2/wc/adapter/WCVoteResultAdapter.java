/*
 * Shows vote results, one row per option, with its name, a progress bar of its votes and its share
 * as a percentage with one decimal. The share depends on total, which is set through setTotal and
 * is separate from the list. Because only setDataList triggers a refresh, setTotal must be called
 * before that refresh. Options whose selected flag is 1 get a highlighted background.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.WCMsgVoteResultBean;

import java.util.ArrayList;
import java.util.List;

public class WCVoteResultAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<WCMsgVoteResultBean> dataList = new ArrayList<WCMsgVoteResultBean>();
    /**
     * Total votes across all options. A value of zero makes every share show as 0.0%.
     */
    private int total = 0;

    public WCVoteResultAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public WCVoteResultAdapter(Context context, List<WCMsgVoteResultBean> dataList) {
        this.dataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setTotal(int total) {
        this.total = total;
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
        ViewHolde holde;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_wc_list_item_vote_result_item, null);
            holde = new ViewHolde();
            holde.mTitleTv = (TextView) convertView.findViewById(R.id.wc_vote_item_title_tv);
            holde.mResultTv = (TextView) convertView.findViewById(R.id.wc_vote_item_result);
            holde.mProgressPb = (ProgressBar) convertView.findViewById(R.id.wc_vote_progressbar);
            holde.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        WCMsgVoteResultBean voteResultBean = getItem(position);
        holde.mTitleTv.setText(voteResultBean.itemName);


        // 千分比，显示时保留一位小数的百分比
        int pss = 0;
        // Integer per-mille. For example, count 1 of total 3 gives 1000/3 = 333, shown as 33.3%;
        // digits beyond one decimal are dropped, not rounded.
        if (total != 0) {
            pss = (voteResultBean.count * 1000) / total;
            holde.mProgressPb.setMax(total);
        } else {
            // With no total the bar uses a scale of 0 to 100, and the raw count is drawn against
            // that scale.
            holde.mProgressPb.setMax(100);
        }

        // When total is set, the bar's maximum is total and the count is the raw progress, so 2 of
        // 8 fills a quarter of the bar.
        holde.mProgressPb.setProgress(voteResultBean.count);
        holde.mResultTv.setText(pss / 10.0 + "%");

        // Only the last row hides its divider, so with 5 options only position 4 drops it.
        if (position == getCount() - 1) {
            holde.lineView.setVisibility(View.GONE);
        } else {
            holde.lineView.setVisibility(View.VISIBLE);
        }
        // The background is set in both branches, because a recycled row would otherwise keep a
        // previous row's highlight.
        if (voteResultBean.selected == 1) {
            convertView.setBackgroundColor(Color.parseColor("#EEF7FF"));
        } else {
            convertView.setBackgroundColor(Color.parseColor("#00DCE7FF"));
        }
        return convertView;
    }

    class ViewHolde {
        public TextView mTitleTv;
        public TextView mResultTv;
        public View lineView;
        public ProgressBar mProgressPb;
    }
}
