/*
 * Lists topics, each with a check image: checked when the topic is in the selected list and half
 * transparent when it is in the list of topics already added to the message. Membership is tested
 * with contains, so it follows TopicBean's equals. setSelectDatas and setDataList replace their
 * lists and redraw.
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
import com.velnevik.icolleague2.wcservice.bean.TopicBean;

import java.util.ArrayList;

public class WCTopicAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private ArrayList<TopicBean> dataList;
	private ArrayList<TopicBean> mSelectTopics;//选中的话题
	/**
	 * Keeps an empty list when the constructor gets null for it, so the contains check in getView
	 * always has a list to search.
	 */
	private ArrayList<TopicBean> mMsgAddedTopic = new ArrayList<TopicBean>();
private Context mContext;
	public WCTopicAdapter(Context mContext,ArrayList<TopicBean> datas, ArrayList<TopicBean> dtas) {
		super();
		this.mContext = mContext;
		this.mSelectTopics = new ArrayList<TopicBean>();
		this.mInflater = LayoutInflater.from(this.mContext);
		this.dataList = datas;
		if (dtas != null) {
			this.mMsgAddedTopic = dtas;
		}
	}
	
	
	/**
	 * 设置已经选中的话题
	 * @param data 选中的话题
	 */
	public void setSelectDatas(ArrayList<TopicBean> data) {
		// The selection list is kept by reference, and null is allowed because getView checks for
		// it.
		this.mSelectTopics = data;
		notifyDataSetChanged();
	}
	
	public void setDataList(ArrayList<TopicBean> datas) {
		this.dataList = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// dataList must not be null, because its size is read directly.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.wc_create_topic_item, null);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.wc_create_topic_name_tv);
			holder.imageView=(ImageView) convertView.findViewById(R.id.check_state_iv);
			convertView.setTag(holder);
		}
		ViewHolder holder =(ViewHolder) convertView.getTag();
		TopicBean bean = dataList.get(position);
		holder.name.setText(bean.topicName);
		
		// The unchecked image is set first, because a recycled row may still show the check from
		// another topic.
		holder.imageView.setImageResource(R.drawable.base_uncheck);
		if (mSelectTopics != null && mSelectTopics.contains(bean)) {
			holder.imageView.setImageResource(R.drawable.base_check);
		}
		// Alpha is set in both branches, so a recycled row does not keep the faded look.
		if (mMsgAddedTopic.contains(bean)) {
			holder.imageView.setAlpha((float) 0.5);//设置图片设置半透明
		} else {
			holder.imageView.setAlpha((float) 1.0);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView name;
		ImageView imageView;
	}
}
