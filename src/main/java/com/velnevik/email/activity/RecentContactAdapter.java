package com.velnevik.email.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ex.chips.LocalContactBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可多选的收件人列表（按邮件地址记录选中项），点击一行切换选中
 */
public class RecentContactAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<LocalContactBean> mDatas;
    private Map<String, LocalContactBean> mSelected = new HashMap<String, LocalContactBean>();

    public RecentContactAdapter(Context context, List<LocalContactBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * 使用传入的 map 记录选中项（会被修改）
     */
    public void setSelected(Map<String, LocalContactBean> selected) {
        mSelected = selected != null ? selected : new HashMap<String, LocalContactBean>();
        notifyDataSetChanged();
    }

    public Map<String, LocalContactBean> getSelected() {
        return mSelected;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public LocalContactBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        CheckBox check;
        TextView name;
        TextView mail;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    mContext.getResources().getDisplayMetrics());
            LinearLayout row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new Holder();
            holder.check = new CheckBox(mContext);
            holder.check.setClickable(false);
            holder.check.setFocusable(false);
            row.addView(holder.check);
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            holder.name = new TextView(mContext);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.mail = new TextView(mContext);
            holder.mail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(holder.name);
            texts.addView(holder.mail);
            row.addView(texts);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final LocalContactBean bean = getItem(position);
        holder.name.setText(TextUtils.isEmpty(bean.receiveName) ? bean.receiveMail : bean.receiveName);
        holder.mail.setText(bean.receiveMail);
        holder.check.setChecked(mSelected.containsKey(bean.receiveMail));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelected.containsKey(bean.receiveMail)) {
                    mSelected.remove(bean.receiveMail);
                } else {
                    mSelected.put(bean.receiveMail, bean);
                }
                notifyDataSetChanged();
                if (mContext instanceof RecentContactsActivity) {
                    ((RecentContactsActivity) mContext).setRightText(mSelected.size());
                }
            }
        });
        return convertView;
    }
}
