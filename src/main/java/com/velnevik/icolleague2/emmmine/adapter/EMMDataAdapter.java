/*
 * Builds app usage rows. Each row has a logo, a name and two numbered progress bars, the first for
 * mobile data and the second for Wi-Fi. Every bar in the list shares the maximum given to the
 * constructor. Rows are recycled through ViewHolder tags, and each bind reads the AppStatistics
 * item at the row's position again.
 */
package com.velnevik.icolleague2.emmmine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.bean.AppStatistics;
import com.velnevik.icolleague2.emmmine.util.HorizontalProgressBarWithNumber;

import java.util.ArrayList;

public class EMMDataAdapter extends BaseAdapter {

    private ArrayList<AppStatistics> list;
    /**
     * Set as the maximum of both bars in every row, so bar lengths compare across apps. The
     * progress values it is measured against are whole megabytes.
     */
    private int max;
    private Context context;

    public EMMDataAdapter(Context context, ArrayList<AppStatistics> list, int max) {
        this.context = context;
        this.list = list;
        this.max = max;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so the list supplies the row's layout params when it adds
            // the row.
            view = LayoutInflater.from(context).inflate(R.layout.emm_statistics_item, null);
            holder = new ViewHolder();
            holder.mProgressBar1 = (HorizontalProgressBarWithNumber) view
                    .findViewById(R.id.test1);
            holder.mProgressBar2 = (HorizontalProgressBarWithNumber) view
                    .findViewById(R.id.test2);
            holder.appLogo = (ImageView) view.findViewById(R.id.data_iv_app_logo);
            holder.appName = (TextView) view.findViewById(R.id.data_tv_app_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.appLogo.setImageDrawable(list.get(position).getAppLogo());
        // Byte counts are parsed from their text and divided by 1024*1024, truncating to whole
        // megabytes. For example, 5,242,880 gives 5 and anything under 1,048,576 gives 0. The text
        // must be a plain integer in long range, or parseLong throws NumberFormatException.
        int progress1 = (int) (Long.parseLong(list.get(position).getMobileData().toString()) / (1024 * 1024));
        // Wi-Fi bytes use the same megabyte conversion as mobile data.
        int progress2 = (int) (Long.parseLong(list.get(position).getWifiData().toString()) / (1024 * 1024));
        // The max is set before the progress. If the bar clamps progress to its current max, as
        // ProgressBar does, the reverse order would clamp against the previous row's value.
        holder.mProgressBar1.setMax(max);
        holder.mProgressBar2.setMax(max);
        holder.mProgressBar1.setProgress(progress1);
        holder.mProgressBar2.setProgress(progress2);
        holder.appName.setText(list.get(position).getAppName());
        return view;
    }

    /**
     * Holds the two bars, logo and name, so recycled rows skip findViewById.
     */
    public  class ViewHolder {
        public  HorizontalProgressBarWithNumber mProgressBar1;
        public  HorizontalProgressBarWithNumber mProgressBar2;
        public ImageView appLogo;
        public TextView appName;
    }
}
