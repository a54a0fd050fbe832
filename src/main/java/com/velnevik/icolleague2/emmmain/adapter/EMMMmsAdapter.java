package com.velnevik.icolleague2.emmmain.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanretia.base.entity.MmsEntity;
import com.velnevik.icolleague2.emmmain.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * List adapter for message rows showing sender, body, a date label and an unread marker. Row views
 * are recycled through the ViewHold tag.
 */
public class EMMMmsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<MmsEntity> mMmsDataList;

    public EMMMmsAdapter(Context context, List<MmsEntity> mmsDataList) {
        mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mMmsDataList = mmsDataList;
    }

    public void setDataList(List<MmsEntity> list) {
        this.mMmsDataList = list;
        notifyDataSetChanged();
    }

    public List<MmsEntity> getDataList() {
        return this.mMmsDataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return mMmsDataList == null ? 0 : mMmsDataList.size();
    }

    @Override
    public MmsEntity getItem(int position) {
        return mMmsDataList == null ? null : mMmsDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold = null;
        // Inflate and look up child views only when no recycled row is offered; later calls read
        // the holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.emm_item_mms, null);
            hold = new ViewHold();
            hold.mMmsNumberTv = (TextView) convertView.findViewById(R.id.emm_mms_number_tv);
            hold.mMmsContentTv = (TextView) convertView.findViewById(R.id.emm_mms_content_tv);
            hold.mMmsTimeTv = (TextView) convertView.findViewById(R.id.emm_mms_time_tv);
            hold.mIcon = (TextView) convertView.findViewById(R.id.emm_blue_icon);
            convertView.setTag(hold);
        }

        hold = (ViewHold) convertView.getTag();
        MmsEntity data = mMmsDataList.get(position);

        // Reset first, because a recycled row keeps the previous row's visibility. The marker is
        // shown only when read is non-empty and not "1".
        hold.mIcon.setVisibility(View.GONE);
        //判断短信是否已读
        if (!TextUtils.isEmpty(data.read)) {
            if (TextUtils.equals("1", data.read)) {
                hold.mIcon.setVisibility(View.GONE);
            } else {
                hold.mIcon.setVisibility(View.VISIBLE);
            }
        }
        Calendar c = Calendar.getInstance();
        // data.date must be epoch milliseconds as a decimal string; Long.valueOf throws
        // NumberFormatException on empty or non-numeric text.
        c.setTimeInMillis(Long.valueOf(data.date));

        hold.mMmsNumberTv.setText(data.person);
        hold.mMmsContentTv.setText(data.body);

        // The yyyy/MM/dd text is the default; the switch below overwrites it for recent days.
        SimpleDateFormat mYYYYMMDDFormat = new SimpleDateFormat("yyyy/MM/dd");
        //显示年月日
        hold.mMmsTimeTv.setText(mYYYYMMDDFormat.format(c.getTime()));

        //获取当前系统时间
        long currentTimeMillis = System.currentTimeMillis();
        //获取当前系统时间对象
        Calendar currentC = Calendar.getInstance();
        //把系统当前时间转换时间对象
        currentC.setTimeInMillis(currentTimeMillis);
        //两个时间一减 -> 年份中时间信息差值 -> 即时间和今天的差值
        int dateMsg = Math.abs(currentC.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR));
        // Only the day-of-year numbers are compared. For example, today day 100 and message day 98
        // give 2, which shows a weekday name.
        switch (dateMsg) {
            case 0:
                //显示当天的时间
                SimpleDateFormat mHHMMFormat = new SimpleDateFormat("HH:mm");
                String time = mHHMMFormat.format(c.getTime());
                // HH:mm is 24-hour, so a 15:30 message shows as 下午15:30.
                if (c.get(Calendar.AM_PM) == Calendar.AM) {
                    hold.mMmsTimeTv.setText("上午" + time);
                } else {
                    hold.mMmsTimeTv.setText("下午" + time);
                }
                break;
            case 1:
                //显示昨天
                hold.mMmsTimeTv.setText("昨天");
                break;
            default:
                // A difference of 2 to 7 days shows the weekday; a larger gap keeps the yyyy/MM/dd
                // text set above.
                if (dateMsg >= 2 && dateMsg <= 7) {
                    int week = c.get(Calendar.DAY_OF_WEEK);
                    //显示星期几 2~6 -> 星期一至星期五
                    if (week == Calendar.MONDAY) {
                        hold.mMmsTimeTv.setText("星期一");
                    } else if (week == Calendar.TUESDAY) {
                        hold.mMmsTimeTv.setText("星期二");
                    } else if (week == Calendar.WEDNESDAY) {
                        hold.mMmsTimeTv.setText("星期三");
                    } else if (week == Calendar.THURSDAY) {
                        hold.mMmsTimeTv.setText("星期四");
                    } else if (week == Calendar.FRIDAY) {
                        hold.mMmsTimeTv.setText("星期五");
                    } else if (week == Calendar.SATURDAY) {
                        hold.mMmsTimeTv.setText("星期六");
                    } else if (week == Calendar.SUNDAY) {
                        hold.mMmsTimeTv.setText("星期日");
                    }
                    break;
                }
        }
        return convertView;
    }

    public static class ViewHold {
        TextView mMmsNumberTv;
        TextView mMmsContentTv;
        TextView mMmsTimeTv;
        //未读图标
        TextView mIcon;
    }

}
