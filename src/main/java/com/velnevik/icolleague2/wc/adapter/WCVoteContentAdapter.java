/*
 * Shows the options of a vote as rows, each with a check icon and a title, and draws the icon from
 * each WCMsgVoteResultBean's selected flag. The list is held by reference and returned by
 * getDataList. A caller can therefore change the flags on those same beans and then redraw through
 * setDataList or notifyDataSetChanged. A null list yields zero rows, and the last row hides its
 * divider so the list ends without a trailing line.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.WCMsgVoteResultBean;

import java.util.ArrayList;
import java.util.List;

public class WCVoteContentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<WCMsgVoteResultBean> dataList = new ArrayList<WCMsgVoteResultBean>();
    private WCAdapterItemOperate adapterItemOperate;
    private Context context;
    private boolean canClick;
    public WCVoteContentAdapter(Context context, List<WCMsgVoteResultBean> dataList) {
        this.dataList = dataList;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setWCAdapterItemOperate(WCAdapterItemOperate adapterItemOperate) {
        this.adapterItemOperate = adapterItemOperate;
    }

    public List<WCMsgVoteResultBean> getDataList() {
        return dataList;
    }

    public void setCanClick(boolean canClick){
        this.canClick = canClick;
    }

    public void setDataList(List<WCMsgVoteResultBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null is treated as an empty list, so the adapter can be built before any data arrives.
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
        // Child views are looked up only when a row is freshly inflated and are reused through the
        // tag afterwards. Each bind resets the divider and the icon, so a recycled row keeps
        // nothing from its previous position.
        ViewHolde holde;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_wc_list_item_vote_content_item, null);
            holde = new ViewHolde();
            holde.mImageView = (ImageView) convertView.findViewById(R.id.wc_vote_iv);
            holde.mTitleTv = (TextView) convertView.findViewById(R.id.wc_vote_title_tv);
            holde.mLineView = convertView.findViewById(R.id.line);
            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        WCMsgVoteResultBean voteResultBean = getItem(position);
        holde.mTitleTv.setText(voteResultBean.itemName);

        // For example, with 3 options only position 2 hides its divider.
        if (position == getCount() - 1) {
            holde.mLineView.setVisibility(View.GONE);
        } else {
            holde.mLineView.setVisibility(View.VISIBLE);
        }
        // Only the value 1 counts as selected, and any other value, including 0, shows the
        // unchecked icon.
        if (voteResultBean.selected==1) {
            holde.mImageView.setImageResource(R.drawable.base_check);
        } else  {
            holde.mImageView.setImageResource(R.drawable.base_uncheck);
        }
        return convertView;
    }

    class ViewHolde {
        public ImageView mImageView;
        public TextView mTitleTv;
        public View mLineView;
    }
}
