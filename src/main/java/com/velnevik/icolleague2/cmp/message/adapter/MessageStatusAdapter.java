/*
 * Lists the users in a message status detail, one row per user, with the user's name, their avatar
 * loaded by user id, and their receive time. setData swaps in a new list and redraws. The last row
 * hides its divider.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.response.MessageStatusDetailResponse;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter over the caller's list of MessageStatusBean entries; the list is held by reference and
 * may be null.
 */
public class MessageStatusAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private DisplayImageOptions options;
    private List<MessageStatusDetailResponse.MessageStatusBean> dataList;

    public MessageStatusAdapter(Context context, List<MessageStatusDetailResponse.MessageStatusBean> tempData) {
        super();
        this.dataList = tempData;
        mInflater = LayoutInflater.from(context);
        // Every image state falls back to the default avatar, and images are cached in memory and
        // on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img)
                .showImageForEmptyUri(R.drawable.base_default_header_img)
                .showImageOnFail(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    public void setData(List<MessageStatusDetailResponse.MessageStatusBean> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public MessageStatusDetailResponse.MessageStatusBean getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolde holde = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_message_read_status_item, null);
            holde = new ViewHolde();
            holde.head = (RoundedImageView) convertView.findViewById(R.id.header_iv);
            holde.receiveTimeTv = (TextView) convertView.findViewById(R.id.receivaTime_tv);
            holde.name = (TextView) convertView.findViewById(R.id.user_name_tv);
            holde.itmeLine = convertView.findViewById(R.id.lineItem);

            convertView.setTag(holde);
        } else {
            holde = (ViewHolde) convertView.getTag();
        }

        // Only the last row hides its divider, so no line is drawn below the list.
        if (position == getCount() - 1) {
            holde.itmeLine.setVisibility(View.GONE);
        } else {
            holde.itmeLine.setVisibility(View.VISIBLE);
        }

        // A receive time of 0 or less leaves the field blank; positive times are formatted by
        // TimeUtil.getChatTime.
        if (getItem(position).receiveTime > 0) {
            holde.receiveTimeTv.setText(TimeUtil.getChatTime(getItem(position).receiveTime));
        } else {
            holde.receiveTimeTv.setText("");
        }

        holde.name.setText(getItem(position).userName);
        String headPicUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(getItem(position).userId);
        ImageLoader.getInstance().displayImage(headPicUrl, holde.head, this.options);

        return convertView;
    }

    /**
     * Caches the row's views, found once when the row is inflated.
     */
    class ViewHolde {
        RoundedImageView head;
        TextView receiveTimeTv, name;
        View itmeLine;
    }
}
