package com.velnevik.icolleague2.emm.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.List;

/**
 * 工作台列表（新闻、待办、邮件）：第一行标题，第二行来源和时间
 */
public abstract class WKTwoLineAdapter<T> extends BaseAdapter {
    private Context mContext;
    private List<T> mList;

    public WKTwoLineAdapter(Context context, List<T> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView titleTv, infoTv;
        if (convertView == null) {
            LinearLayout item = new LinearLayout(mContext);
            item.setOrientation(LinearLayout.VERTICAL);
            int padding = DisplayUtil.dip2px(mContext, 12);
            item.setPadding(padding, padding / 2, padding, padding / 2);
            titleTv = new TextView(mContext);
            titleTv.setSingleLine(true);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            infoTv = new TextView(mContext);
            infoTv.setSingleLine(true);
            infoTv.setEllipsize(TextUtils.TruncateAt.END);
            infoTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.addView(titleTv);
            item.addView(infoTv);
            convertView = item;
        } else {
            titleTv = (TextView) ((LinearLayout) convertView).getChildAt(0);
            infoTv = (TextView) ((LinearLayout) convertView).getChildAt(1);
        }
        T bean = getItem(position);
        titleTv.setText(getTitle(bean));
        infoTv.setText(getInfo(bean));
        return convertView;
    }

    protected abstract String getTitle(T bean);

    protected abstract String getInfo(T bean);

    protected static String join(String first, String second) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(first)) {
            builder.append(first);
        }
        if (!TextUtils.isEmpty(second)) {
            if (builder.length() > 0) {
                builder.append("  ");
            }
            builder.append(second);
        }
        return builder.toString();
    }
}
