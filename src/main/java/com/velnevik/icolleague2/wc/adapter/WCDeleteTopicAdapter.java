/*
 * Shows a list of topics by name, each with a delete label. Tapping delete passes the row position
 * and its TopicBean to the WCAdapterItemOperate given at construction, and does nothing when that
 * listener is null. setDataList swaps in a new list and refreshes the view.
 */
package com.velnevik.icolleague2.wc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wc.controller.impl.WCAdapterItemOperate;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;

import java.util.List;

/**
 * 描述： 删除topics
 * <p>  删除topics
 */
public class WCDeleteTopicAdapter extends BaseAdapter {
    private List<TopicBean> dataList;
    private Context mContext;
    private LayoutInflater mInflater;
    private WCAdapterItemOperate mListener;

    public WCDeleteTopicAdapter(Context context, List<TopicBean> topicList,WCAdapterItemOperate listener) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // Keeps the caller's list reference, so its later changes show after notifyDataSetChanged.
        this.dataList = topicList;
        this.mListener = listener;
    }

    public void setDataList(List<TopicBean> list) {
        this.dataList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Needs a non-null list; a null from the constructor or setDataList throws here.
        return dataList.size();
    }

    @Override
    public TopicBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolde holde = null;
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.wc_delete_topics_item, null);
            holde = new ViewHolde();

            holde.mWCTopicNameTv = (TextView) convertView.findViewById(R.id.wc_delete_topics_item_name_tv);
            holde.mWCTopicDeleteTv = (TextView) convertView.findViewById(R.id.wc_delete_topics_item_delete_tv);

            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        final TopicBean bean = dataList.get(position);

        holde.mWCTopicNameTv.setText(bean.topicName);

        // The listener is set again on each bind, so a recycled row deletes the bean captured for
        // its current position.
        holde.mWCTopicDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mListener != null){
                    mListener.operate(position,bean);
                }
            }
        });

        return convertView;
    }

    class ViewHolde {
        public TextView mWCTopicNameTv;
        public TextView mWCTopicDeleteTv;
    }
}
