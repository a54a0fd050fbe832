package com.velnevik.icolleague2.emm.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.emm.appstore.bean.WKEmailDataBean;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.List;

/**
 * 工作台邮件列表：第一行标题，第二行来源和时间
 */
public class WKEmailAdapter extends BaseAdapter {
    private Context mContext;
    private List<WKEmailDataBean> mList;

    public WKEmailAdapter(Context context, List<WKEmailDataBean> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public WKEmailDataBean getItem(int position) {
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
        WKEmailDataBean bean = getItem(position);
        titleTv.setText(TextUtils.isEmpty(bean.subject) ? bean.title : bean.subject);
        infoTv.setText(join(bean.from, bean.date));
        return convertView;
    }

    private static String join(String first, String second) {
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
