/*
 * Shows app-store push messages, either for one app or for all apps. Each row has an icon, a
 * source name, a title, a body and a send time, and read messages are dimmed. loadData pulls the
 * messages from ICAppStoreDbUtil and redraws. getView takes the icon from the module record when
 * the message has a module code and from the app record otherwise. Found icon URLs are remembered
 * in appIconUrlCache, which lives as long as the adapter and is not cleared by loadData.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListTimeAdapter extends BaseAdapter {
    private List<AppMsgVo> dataList = new ArrayList<>(1);
    private Context context;
    private DisplayImageOptions options;
    /**
     * Module codes and app codes share this one map; a code is added only when its database record
     * was found.
     */
    private Map<String, String> appIconUrlCache = new HashMap<>();

    public MsgListTimeAdapter(Context context) {
        this.context = context;
        // Shows the fail-load drawable while an icon loads; icons are cached in memory and on
        // disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.appstore_app_loadfail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 加载指定应用的消息，appCode为空时加载全部消息
     *
     * @param appCode
     */
    public void loadData(String appCode) {
        // An empty or null code loads every message; any other code loads only that app's
        // messages.
        if (!TextUtils.isEmpty(appCode))
            dataList = ICAppStoreDbUtil.getInstance().queryAppMsgByAppCode(appCode);
        else
            dataList = ICAppStoreDbUtil.getInstance().queryAllAppMsg();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public AppMsgVo getItem(int position) {
        // Returns null when no list is loaded; getCount then reports 0, so the list asks for no
        // items.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Requires an Activity context, because inflation goes through its layout inflater.
            holder = new ViewHolder();
            // 实例化
            convertView = ((Activity) this.context).getLayoutInflater().inflate(R.layout.appstore_msg_list_time_item, null);
            holder.headPic = (RoundedImageView) convertView.findViewById(R.id.header_pic_iv);
            holder.appName = (TextView) convertView.findViewById(R.id.app_name_tv);
            holder.msgTitle = (TextView) convertView.findViewById(R.id.msg_title_tv);
            holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content_tv);
            holder.msgSendTime = (TextView) convertView.findViewById(R.id.msg_time_tv);
            convertView.setTag(holder);
        } else {
            // 从缓存中获取实例
            holder = (ViewHolder) convertView.getTag();
        }

        AppMsgVo data = getItem(position);
        // A non-empty module code makes this a module message, so the icon and the displayed name
        // come from the module rather than the app.
        if (!TextUtils.isEmpty(data.getModuleCode())) {
            // 应用 模块消息：
            if (appIconUrlCache.containsKey(data.getModuleCode()))
                ImageLoader.getInstance().displayImage(appIconUrlCache.get(data.getModuleCode()), holder.headPic, options);
            else {
                // On a cache miss the record is read from the database. If it is missing, the
                // placeholder drawable is shown and nothing is cached, so the same code is queried
                // again on the next bind.
                ModuleVo module = ICAppStoreDbUtil.getInstance().queryAppModuleByCode(data.getModuleCode());
                if (module != null) {
                    appIconUrlCache.put(data.getModuleCode(), module.getIconUrl());
                    ImageLoader.getInstance().displayImage(module.getIconUrl(), holder.headPic, options);
                } else {
                    holder.headPic.setImageResource(R.drawable.appstore_app_loadfail);
                }
            }
            holder.appName.setText(data.getModuleName());

        } else {
            // 应用 应用消息:
            if (appIconUrlCache.containsKey(data.getAppCode()))
                ImageLoader.getInstance().displayImage(appIconUrlCache.get(data.getAppCode()), holder.headPic, options);
            else {
                // Same lookup for plain app messages, keyed by app code.
                AppInfoVo app = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(data.getAppCode());
                if (app != null) {
                    appIconUrlCache.put(data.getAppCode(), app.getIconUrl());
                    ImageLoader.getInstance().displayImage(app.getIconUrl(), holder.headPic, options);
                } else {
                    holder.headPic.setImageResource(R.drawable.appstore_app_loadfail);
                }
            }
            holder.appName.setText(data.getAppName());
        }

        holder.msgTitle.setText(data.getTitle());
        holder.msgContent.setText(data.getBody());
        // The send time is a long formatted to minute precision by DateUtil.
        holder.msgSendTime.setText(DateUtil.long2String(data.getSendTime(), "yyyy-MM-dd HH:mm"));
        // Colors are set on every bind in both branches, so a recycled row never keeps the look of
        // its previous message. Read rows use #999999 for all four texts; unread rows use #333333
        // for title and name and #666666 for body and time.
        if (data.isRead()) {
            holder.msgTitle.setTextColor(Color.parseColor("#999999"));
            holder.msgContent.setTextColor(Color.parseColor("#999999"));
            holder.msgSendTime.setTextColor(Color.parseColor("#999999"));
            holder.appName.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.msgTitle.setTextColor(Color.parseColor("#333333"));
            holder.msgContent.setTextColor(Color.parseColor("#666666"));
            holder.msgSendTime.setTextColor(Color.parseColor("#666666"));
            holder.appName.setTextColor(Color.parseColor("#333333"));
        }

        return convertView;
    }

    class ViewHolder {
        TextView appName;
        RoundedImageView headPic;
        TextView msgTitle;
        TextView msgContent;
        TextView msgSendTime;
    }
}
