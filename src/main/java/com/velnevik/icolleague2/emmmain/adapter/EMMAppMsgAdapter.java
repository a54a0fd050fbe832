/*
 * Shows application messages read through EMMMsgDbUtil in one of two layouts: grouped by app, or
 * as a time-ordered message list that can be narrowed to one app code. setMode stores the mode and
 * reloads at once, so a filter set with setAppCode must come before it to apply. loadData swaps
 * dataList and refreshes the list. getView reuses row views through a ViewHolder and resolves each
 * message's app through appCacheMap, so each app code is looked up once. It then fills the texts
 * and colours for the current mode and loads the app icon with ImageLoader.
 */
package com.velnevik.icolleague2.emmmain.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretia.appstore.utils.AppStoreDataUtil;
import com.lanretia.base.entity.App;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.emm.appstore.util.EMMMsgDbUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMAppMsgAdapter extends BaseAdapter {

    //按app排序，应用和应用消息构成列表展示
    private static final int MODE_SORT_BY_APP = 101;
    //按时间排序，展示应用消息
    private static final int MODE_SORT_BY_TIME = 100;

    /**
     * Starts at 0, which matches neither mode constant, so loadData leaves dataList empty until
     * setMode passes 100 or 101.
     */
    private int mMode;
    /**
     * Only read in time mode; null or empty means messages from every app.
     */
    private String mAppCode;

    private DisplayImageOptions options;
    private Context context;
    /**
     * Starts empty so getCount is 0 before the first load.
     */
    private List<AppMsgVo> dataList = new ArrayList<AppMsgVo>(1);
    /**
     * Keyed by app code and filled lazily by getView; getAppCacheMap hands out this same live map
     * rather than a copy.
     */
    private Map<String, App> appCacheMap = new HashMap<String, App>();

    public EMMAppMsgAdapter(Context contxt) {
        initImageOptions();
        context = contxt;
    }

    public void setAppCode(String appCode){
        mAppCode = appCode;
    }

    /**
     * By-app mode uses the grouped query. Time mode uses the per-app query only when mAppCode is
     * non-empty, otherwise all messages. Any other mode keeps the current list, and the list is
     * refreshed in every case.
     */
    public void loadData(){
        if(mMode == MODE_SORT_BY_APP){
            dataList = EMMMsgDbUtil.getInstance().queryMsgSortByApp();
        }else if(mMode == MODE_SORT_BY_TIME){
            if(TextUtils.isEmpty(mAppCode)){
                dataList = EMMMsgDbUtil.getInstance().queryAllAppMsg();
            }else{
                dataList = EMMMsgDbUtil.getInstance().queryAppMsgByAppCode(mAppCode);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Triggers a load immediately, so set the app code first when filtering by app.
     */
    public void setMode(int mMode) {
        this.mMode = mMode;
        loadData();
    }

    public Map<String, App> getAppCacheMap() {
        return appCacheMap;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public AppMsgVo getItem(int position) {
        // No bounds check; the list only asks for positions below getCount.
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
            // Inflating through an Activity means the constructor's context must be an Activity,
            // or this cast fails.
            convertView = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.emm_app_msg_list_item, null);
            holder = new ViewHolder();
            holder.headPicIv = convertView
                    .findViewById(R.id.header_pic_iv);
            holder.contentTv = convertView
                    .findViewById(R.id.msg_content_tv);
            holder.timeTv = convertView.findViewById(R.id.msg_time_tv);
            holder.titleTv = convertView.findViewById(R.id.msg_title_tv);
            holder.appNameTv = convertView.findViewById(R.id.app_name_tv);
            holder.newMsgIv = convertView.findViewById(R.id.unread_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppMsgVo item = getItem(position);
        String appCode = item.getAppCode();
        String appIcon,appName;
        // The first row of an app queries AppStoreDataUtil and caches the App; with three messages
        // from one app, only the first row does the lookup.
        if(appCacheMap.containsKey(appCode)){
            appIcon = appCacheMap.get(appCode).getIcourl();
            appName = appCacheMap.get(appCode).getAppname();
        }else{
            App app = AppStoreDataUtil.getAppByAppCode(context,appCode);
            appIcon = app.getIcourl();
            appName = app.getAppname();
            appCacheMap.put(appCode,app);
        }
        // Rows are recycled, so each mode branch resets visibility and colours rather than relying
        // on earlier state. By-app rows show the app name as title and the message title as
        // content, and hide time and app name.
        if(mMode == MODE_SORT_BY_APP){
            holder.titleTv.setText(appName);
            holder.contentTv.setText(item.getTitle());
            holder.timeTv.setVisibility(View.GONE);
            holder.appNameTv.setVisibility(View.GONE);
            holder.titleTv.setTextColor(Color.parseColor("#333333"));
            holder.contentTv.setTextColor(Color.parseColor("#666666"));
        }else if(mMode == MODE_SORT_BY_TIME){
            holder.timeTv.setVisibility(View.VISIBLE);
            holder.appNameTv.setVisibility(View.VISIBLE);
            holder.appNameTv.setText(appName);
            holder.titleTv.setText(item.getTitle());
            holder.contentTv.setText(item.getBody());
            holder.timeTv.setText(DateUtil.long2String(item.getSendTime(), "yyyy-MM-dd HH:mm"));
            // Read messages turn all four texts the same grey (#999999); unread ones restore the
            // darker shades so a recycled read row does not stay greyed.
            if(item.isRead()){
                holder.titleTv.setTextColor(Color.parseColor("#999999"));
                holder.contentTv.setTextColor(Color.parseColor("#999999"));
                holder.timeTv.setTextColor(Color.parseColor("#999999"));
                holder.appNameTv.setTextColor(Color.parseColor("#999999"));
            }else{
                holder.titleTv.setTextColor(Color.parseColor("#333333"));
                holder.contentTv.setTextColor(Color.parseColor("#666666"));
                holder.timeTv.setTextColor(Color.parseColor("#666666"));
                holder.appNameTv.setTextColor(Color.parseColor("#333333"));
            }
        }

        // An empty icon URL falls back to the placeholder set in initImageOptions.
        ImageLoader.getInstance().displayImage(appIcon, holder.headPicIv, options);
        return convertView;
    }

    /**
     * The same drawable serves while loading and for an empty URI; images are cached in memory and
     * on disk.
     */
    private void initImageOptions() {
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.appstore_app_loadfail)
                .showImageForEmptyUri(R.drawable.appstore_app_loadfail).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    class ViewHolder {
        RoundedImageView headPicIv;
        TextView contentTv;
        ImageView newMsgIv;
        TextView titleTv;
        TextView appNameTv;
        TextView timeTv;
    }
}
