/*
 * Lists topic labels for selection, binding each TopicBean in dataList to a row with its name and
 * a tappable mark icon. Topics found in the caller's added-topic list get their mark hidden, so
 * only topics not yet added show one. A tap on the mark passes the row position to the callback
 * set with setOperate, which decides what to do with it. setDataList swaps the list and redraws
 * the rows.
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
import com.velnevik.icolleague2.wcservice.bean.TopicBean;

import java.util.ArrayList;
import java.util.List;

/**话题标签选择列表适配器
 */
public class WCTopicSelectAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<TopicBean> dataList;
    /**
     * Topics already added. The constructor replaces this default with the caller's list object,
     * so changes the caller makes to that list show on the next redraw.
     */
    private ArrayList<TopicBean> mMsgAddedTopic = new ArrayList<>();
    private WCAdapterItemOperate mItemOperate;

    public WCTopicSelectAdapter(Context context, List<TopicBean> dataList,
                                ArrayList<TopicBean> msgAddedTopic) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = dataList;
        this.mMsgAddedTopic = msgAddedTopic;
    }

    public void setOperate(WCAdapterItemOperate operate) {
        this.mItemOperate = operate;
    }

    /**
     * Replaces the list reference rather than its contents, then asks the list view to rebind
     * every visible row.
     */
    public void setDataList(List<TopicBean> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Expects a non-null dataList, because a null one throws here.
        return dataList.size();
    }

    @Override
    public TopicBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.wc_topic_label_select_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.wc_topic_label_tv);
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.checkmark_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TopicBean topic = dataList.get(position);
        holder.name.setText(topic.topicName); // 话题标签名
        holder.imageView.setBackgroundResource(R.drawable.base_uncheck);
        // contains compares with TopicBean.equals, so a topic counts as added only when equals
        // matches an entry in the added list.
        if (mMsgAddedTopic.contains(topic)) {
            holder.imageView.setVisibility(View.INVISIBLE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
        }

        // A new listener is attached on every bind, so a recycled row reports its current position
        // rather than the position it was first inflated for.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemOperate != null) {
                    mItemOperate.operate(position);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        public TextView name;
        public ImageView imageView;
    }
}
