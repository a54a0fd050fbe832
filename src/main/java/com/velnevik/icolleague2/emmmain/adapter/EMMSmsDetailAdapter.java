/*
 * Renders an SMS conversation as chat rows: received messages (type "1") go on the left, and all
 * others go on the right with an optional sending marker. Each row parses its message date with
 * getYearTime, then prints an MM/dd header and an HH:mm time. It then compares the message with
 * the previous one. The header is hidden when the two are close, and it switches to a morning or
 * afternoon label when the message falls on today's day of year.
 */
package com.velnevik.icolleague2.emmmain.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanretia.base.entity.MmsEntity;
import com.velnevik.icolleague2.emmmain.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EMMSmsDetailAdapter extends BaseAdapter {

    private Context mContxt;
    private LayoutInflater mInflater;

    private List<MmsEntity> mDataList;

    public EMMSmsDetailAdapter(Context context, List<MmsEntity> dataList) {
        mContxt = context;
        mDataList = dataList;
        mInflater = LayoutInflater.from(mContxt);
    }

    public void setDataList(List<MmsEntity> dataList) {
        mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public MmsEntity getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        // A new row is inflated on every call instead of reusing convertView, so visibility
        // changes made for one message never carry over to another row.
        convertView = mInflater.inflate(R.layout.emm_item_sms_detail, null);
        hold = new ViewHold();
        //显示当前时间的布局
        hold.mCurrentTime = (LinearLayout) convertView.findViewById(R.id.emm_current_time);
        //时间
        hold.mTimeTv = (TextView) convertView.findViewById(R.id.historical_record_time_tv);

        hold.mLeftContentTv = (TextView) convertView.findViewById(R.id.historical_record_left_content_tv);
        hold.mLeftTimeTv = (TextView) convertView.findViewById(R.id.historical_record_left_name_tv);
        hold.RightContentTv = (TextView) convertView.findViewById(R.id.historical_record_right_content_tv);
        hold.mRightTimeTv = (TextView) convertView.findViewById(R.id.historical_record_right_name_tv);
        hold.mLeftLayout = (RelativeLayout) convertView.findViewById(R.id.historical_left_layout);
        hold.mRightLayout = (RelativeLayout) convertView.findViewById(R.id.historical_right_layout);
        //发送中
        hold.mRightSendingTv = (TextView) convertView.findViewById(R.id.historical_record_right_sending_tv);

        MmsEntity data = mDataList.get(position);


        // Dates must match yyyy/MM/dd HH:mm:ss; an unparseable value gives null, and the row then
        // falls back to the current time.
        Date smsDate = getYearTime(data.date);
        if (smsDate == null) {
            smsDate = new Date();
        }

        //获取当前系统时间
        long currentTimeMillis = System.currentTimeMillis();

        Calendar smsC = Calendar.getInstance();
        //把系统当前时间转换时间对象
        Calendar currentC = Calendar.getInstance();

        //这个date 是短信时间的时间对象转换为Calendar时间对象.
        smsC.setTime(smsDate);

        //把当前时间转换时间对象
        currentC.setTimeInMillis(currentTimeMillis);

        // 显示月日
        SimpleDateFormat mYYYYMMDDFormat = new SimpleDateFormat("MM/dd");

        hold.mTimeTv.setText(mYYYYMMDDFormat.format(smsC.getTime()) + " ");

        //type 1表示接收到的
        if (TextUtils.equals("1", data.type)) {
            //显示左边的布局
            hold.mLeftLayout.setVisibility(View.VISIBLE);
            //隐藏右边时间
            hold.mRightTimeTv.setVisibility(View.GONE);
            //显示内容
            hold.mLeftContentTv.setText(data.body);
            //显示当天的时间
            SimpleDateFormat mHHMMFormat = new SimpleDateFormat("HH:mm");
            //显示时分
            hold.mLeftTimeTv.setText(mHHMMFormat.format(smsC.getTime()));
        } else {
            //显示右边布局
            hold.mRightLayout.setVisibility(View.VISIBLE);
            // 隐藏左边时间
            hold.mLeftTimeTv.setVisibility(View.GONE);
            //显示内容
            hold.RightContentTv.setText(data.body);
            //显示当天的时间
            SimpleDateFormat mHHMMFormat = new SimpleDateFormat("HH:mm");
            //显示时分
            hold.mRightTimeTv.setText(mHHMMFormat.format(smsC.getTime()));
            //默认不显示发送中
            hold.mRightSendingTv.setVisibility(View.GONE);
            //如果还在发送中的内容 显示发送中信息
            if (data.isSending) {
                hold.mRightSendingTv.setVisibility(View.VISIBLE);
            }
        }
            //当前位置
            if (position > 0) {
                MmsEntity lastData = mDataList.get(position -1);
                Date lastSmsDate = getYearTime(lastData.date);
                if (lastSmsDate == null) {
                    lastSmsDate = new Date();
                }
                //如果两条消息相差不超过2分钟 则不显示
                long mLast2Min = 2 * 60 * 1000;
                //获取两者差值
                long timeInterval = Math.abs(smsDate.getTime() - lastSmsDate.getTime());
                //如果两个时间相差不超过2分钟 则不显示
                if (timeInterval <= mLast2Min) {
                    //把发送时间隐藏
                    hold.mCurrentTime.setVisibility(View.GONE);
                }

                //两个时间一减 -> 年份中时间信息差值 -> 即时间和今天的差值
                int dateMsg = currentC.get(Calendar.DAY_OF_YEAR) - smsC.get(Calendar.DAY_OF_YEAR);
                if (dateMsg == 0) {
                    //显示一天的 上午/下午
                    if (smsC.get(Calendar.AM_PM) == Calendar.AM) {
                        hold.mTimeTv.setText("上午");
                    } else {
                        hold.mTimeTv.setText("下午");
                    }
                }
            }
        return convertView;
    }

    public static class ViewHold {
        LinearLayout mCurrentTime;
        TextView mTimeTv;

        TextView mLeftContentTv;

        TextView mLeftTimeTv;

        TextView RightContentTv;

        TextView mRightTimeTv;

        RelativeLayout mLeftLayout;

        RelativeLayout mRightLayout;

        TextView mRightSendingTv;
    }


    /**
     * Parses with a fresh SimpleDateFormat on each call; a parse failure is printed and null is
     * returned, which the callers in getView replace with the current time.
     */
    public static Date getYearTime(String dateAndTime) {
        SimpleDateFormat mFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;

        try {
            date = mFormat.parse(dateAndTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

}
