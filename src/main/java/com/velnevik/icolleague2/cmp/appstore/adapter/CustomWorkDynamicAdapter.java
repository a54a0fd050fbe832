/*
 * Shows a list of TopItem entries as tiles with a title, an unread count capped at 99+, and a
 * picture. The picture comes either from a web URL or from an app drawable named by the item.
 * setData swaps the list and triggers a redraw, and getView reads the item at each position,
 * reusing rows through a holder kept in the view's tag. Each picture's width is half of the screen
 * width left after a 40 dp margin: if getWidthPixel returns 1080 and dip2px returns 120, the
 * picture is 480 px wide.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.initdata.TopItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CustomWorkDynamicAdapter extends BaseAdapter {
    private Context mContext;
    private List<TopItem> mDatas = new ArrayList<>();

    private static class ViewHolder {
        TextView unReadTv;
        TextView titleTv;
        ImageView bgIv;
    }

    public CustomWorkDynamicAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null list becomes an empty one, so getItem and getView never meet a null list after this
     * call.
     */
    public void setData(List<TopItem> topList) {
        if (topList == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas = topList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public TopItem getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.appstore_custom_work_dynamic_item, null);
            holder = new ViewHolder();
            holder.unReadTv = (TextView) convertView.findViewById(R.id.unread_num_tv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.bgIv = (ImageView) convertView.findViewById(R.id.background_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        // An empty or null badge shows 0 and a number above 99 shows 99+, so "120" displays as 99+
        // and "7" as 7. A badge that is not an integer makes parseInt throw NumberFormatException
        // out of getView.
        String text = mDatas.get(position).bage;
        if (TextUtils.isEmpty(text)) {
            holder.unReadTv.setText("0");
        } else {
            if (Integer.parseInt(text) > 99) {
                holder.unReadTv.setText("99+");
            } else {
                holder.unReadTv.setText(text);
            }

        }

        if (!TextUtils.isEmpty(mDatas.get(position).bgImg)) {
            String uri = mDatas.get(position).bgImg;
            // Values starting with http are loaded by the shared ImageLoader. Any other value is
            // treated as a drawable name in this package and resolved with getIdentifier, which
            // returns 0 when no drawable has that name.
            if (uri.startsWith("http")) {
                ImageLoader.getInstance().displayImage(uri, holder.bgIv);
            } else {
                try {
                    int resourceId = mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + uri, null, null);
                    // Only a found id is applied; an exception from the lookup is swallowed.
                    if (resourceId > 0) {
                        holder.bgIv.setImageResource(resourceId);
                    }
                } catch (Exception e) {

                }
            }
            // The same name lookup is applied as the background whichever branch ran above; for a
            // URL or an unknown name it yields 0.
            holder.bgIv.setBackgroundResource(mContext.getResources().getIdentifier(mContext.getPackageName() + ":drawable/" + mDatas.get(position).bgImg, null, null));
        }
        // 设置顶部导航的宽度
        holder.bgIv.getLayoutParams().width = (DisplayUtil.getWidthPixel(mContext) - DisplayUtil.dip2px(mContext, 40)) / 2;

        holder.titleTv.setText(mDatas.get(position).title);
        return convertView;
    }


}
