/*
 * Lists the apps that the local app-store database reports as push-enabled and having messages.
 * Each row shows the app's icon, its name and the title of its latest message. loadData fetches
 * that list from ICAppStoreDbUtil and redraws, while setData installs a list supplied by the
 * caller instead. On each bind getView queries the database again for the latest message by the id
 * stored on the app, so rows reflect the database at draw time.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgListAppAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before any load; setData may later set it to null, which
     * getCount treats as no rows.
     */
    private List<AppInfoVo> dataList = new ArrayList<>(1);
    private Context context;
    private DisplayImageOptions options;
    private Map<String, AppMsgVo> latestMsgCache;

    public MsgListAppAdapter(Context context) {
        initImageOptions();
        this.context = context;
    }

    /**
     * Runs the query on the calling thread and replaces the whole list.
     */
    public void loadData() {
        dataList = ICAppStoreDbUtil.getInstance().queryPushEnableAndHasMsgApps();
        notifyDataSetChanged();
    }

    public void setData(List<AppInfoVo> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public AppInfoVo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            // The context must be an Activity, since rows are inflated through its layout
            // inflater; any other context makes the cast throw ClassCastException.
            holder = new ViewHolder();
            // 实例化
            convertView = ((Activity) this.context).getLayoutInflater()
                    .inflate(R.layout.appstore_msg_list_app_item, null);
            holder.headPicIv = (RoundedImageView) convertView.findViewById(R.id.message_fragment_header_pic_iv);
            holder.contentTv = (TextView) convertView.findViewById(R.id.message_fragment_content_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.message_fragment_time_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.message_fragment_title_tv);
            holder.newMsgIv = (ImageView) convertView.findViewById(R.id.message_fragment_newmessage_iv);
            convertView.setTag(holder);
        } else {
            // 从缓存中获取实例
            holder = (ViewHolder) convertView.getTag();
        }

        AppInfoVo tempData = getItem(position);
        // One database lookup per bound row, using the message id kept on the app record.
        AppMsgVo latestMsg = ICAppStoreDbUtil.getInstance().queryMessageByMessageId(tempData.getLatestMsgID());

        // The shared ImageLoader fetches the icon into the rounded view using the options built in
        // initImageOptions.
        ImageLoader.getInstance().displayImage(tempData.getIconUrl(), holder.headPicIv, options);
        holder.titleTv.setText(tempData.getAppName());
        if (latestMsg != null) {
            holder.contentTv.setText(latestMsg.getTitle());
        }

        return convertView;
    }

    class ViewHolder {
        RoundedImageView headPicIv; // 头像
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
        ImageView newMsgIv;
    }


    /**
     * Built once in the constructor and shared by every row. It shows the fail-load drawable while
     * loading or when the URL is empty, and caches icons in memory and on disk.
     */
    private void initImageOptions() {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.appstore_app_loadfail)
                .showImageForEmptyUri(R.drawable.appstore_app_loadfail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
