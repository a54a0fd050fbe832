package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用消息列表：应用（或模块）图标和名称、消息标题、内容、时间，未读消息颜色较深；
 * 长按一行回调 AdapterOnItemOperate.onItemClick(消息id, 该行视图)
 */
public class AppStoreMsgAdapter extends BaseAdapter {

    private final Context context;
    private final List<AppMsgVo> dataList;
    private AdapterOnItemOperate adapterOnItemOperate;
    private final Map<String, String> appIconUrlCache = new HashMap<>();
    private final DisplayImageOptions options;

    public AppStoreMsgAdapter(Context context, List<AppMsgVo> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.appstore_app_loadfail)
                .showImageOnFail(R.drawable.appstore_app_loadfail)
                .showImageOnLoading(R.drawable.appstore_app_loadfail)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public void setAdapterOnItemOperate(AdapterOnItemOperate adapterOnItemOperate) {
        this.adapterOnItemOperate = adapterOnItemOperate;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public AppMsgVo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent instanceof AdapterView && ((AdapterView<?>) parent).getOnItemLongClickListener() == null) {
            ((AdapterView<?>) parent).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    Object item = adapterView.getItemAtPosition(pos);
                    if (adapterOnItemOperate != null && item instanceof AppMsgVo) {
                        adapterOnItemOperate.onItemClick(((AppMsgVo) item).getMessageId(), view);
                        return true;
                    }
                    return false;
                }
            });
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.appstore_msg_list_time_item, null);
            holder.headPic = (RoundedImageView) convertView.findViewById(R.id.header_pic_iv);
            holder.appName = (TextView) convertView.findViewById(R.id.app_name_tv);
            holder.msgTitle = (TextView) convertView.findViewById(R.id.msg_title_tv);
            holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content_tv);
            holder.msgSendTime = (TextView) convertView.findViewById(R.id.msg_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppMsgVo data = getItem(position);
        // 模块消息显示模块的图标和名称，否则显示应用的
        String key = TextUtils.isEmpty(data.getModuleCode()) ? data.getAppCode() : data.getModuleCode();
        String iconUrl = appIconUrlCache.get(key);
        if (iconUrl == null) {
            if (!TextUtils.isEmpty(data.getModuleCode())) {
                ModuleVo module = ICAppStoreDbUtil.getInstance().queryAppModuleByCode(data.getModuleCode());
                iconUrl = module == null ? null : module.getIconUrl();
            } else {
                AppInfoVo app = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(data.getAppCode());
                iconUrl = app == null ? null : app.getIconUrl();
            }
            if (iconUrl != null) {
                appIconUrlCache.put(key, iconUrl);
            }
        }
        if (iconUrl != null) {
            ImageLoader.getInstance().displayImage(iconUrl, holder.headPic, options);
        } else {
            holder.headPic.setImageResource(R.drawable.appstore_app_loadfail);
        }
        holder.appName.setText(TextUtils.isEmpty(data.getModuleCode()) ? data.getAppName() : data.getModuleName());
        holder.msgTitle.setText(data.getTitle());
        holder.msgContent.setText(data.getBody());
        holder.msgSendTime.setText(DateUtil.long2String(data.getSendTime(), "yyyy-MM-dd HH:mm"));
        int strong = Color.parseColor(data.isRead() ? "#999999" : "#333333");
        int weak = Color.parseColor(data.isRead() ? "#999999" : "#666666");
        holder.msgTitle.setTextColor(strong);
        holder.appName.setTextColor(strong);
        holder.msgContent.setTextColor(weak);
        holder.msgSendTime.setTextColor(weak);
        return convertView;
    }

    static class ViewHolder {
        TextView appName;
        RoundedImageView headPic;
        TextView msgTitle;
        TextView msgContent;
        TextView msgSendTime;
    }
}
