/*
 * Lists vote options while they are being edited, each row showing the option name and a delete
 * area. A tap on the delete area passes the row position to the callback set by
 * setWcAdapterItemOperate. The adapter changes nothing itself, so the callback owner must remove
 * the item and pass the updated list back through setDataList to redraw. The divider under the
 * last row is hidden.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.WCMsgVoteResultBean;

import java.util.List;

public class WCVoteItemAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<WCMsgVoteResultBean> dataList;
    private WCAdapterItemOperate wcAdapterItemOperate;

    /**
     * Can be set at any time, and taps made before it is set are ignored.
     */
    public void setWcAdapterItemOperate(WCAdapterItemOperate wcAdapterItemOperate) {
        this.wcAdapterItemOperate = wcAdapterItemOperate;
    }

    public WCVoteItemAdapter(Context context, List<WCMsgVoteResultBean> dataList) {
        this.dataList = dataList;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setDataList(List<WCMsgVoteResultBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Requires a non-null list, because a null one throws here.
        return dataList.size();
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
            convertView = mInflater.inflate(R.layout.wc_vote_item, null);
            holde = new ViewHolde();
            holde.mDeleteLayout = (RelativeLayout) convertView.findViewById(R.id.deleteLayout);
            holde.mWCVoteNameTv = (TextView) convertView.findViewById(R.id.wc_vote_item_name_tv);
            holde.mLine = convertView.findViewById(R.id.line);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        WCMsgVoteResultBean voteResultBean = dataList.get(position);
        holde.mWCVoteNameTv.setText(voteResultBean.itemName);
        // Uses the current list size, so after an item is removed and setDataList is called, the
        // new last row loses its divider. For example, with 4 items positions 0 to 2 show it and
        // position 3 hides it.
        if (position==dataList.size()-1){
            holde.mLine.setVisibility(View.GONE);
        }else {
            holde.mLine.setVisibility(View.VISIBLE);
        }
        // Rebound on every bind, so a recycled row reports its current position rather than the
        // one it was inflated for.
        holde.mDeleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wcAdapterItemOperate != null) {
                    wcAdapterItemOperate.operate(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolde {
        public TextView mWCVoteNameTv;
        public RelativeLayout mDeleteLayout;
        public View mLine;
    }
}
