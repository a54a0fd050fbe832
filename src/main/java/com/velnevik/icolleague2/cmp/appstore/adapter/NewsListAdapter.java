/*
 * Shows news entries as rows with a subject, a publish time, an optional author and an optional
 * picture. The constructor fixes whether pictures are shown. It also builds one set of image
 * options that uses the default picture for empty, failed and loading images. setData swaps the
 * list and redraws, and getView reads the NewsBean at each position, reusing rows through a holder
 * kept in the view's tag.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.bean.NewsBean;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    private List<NewsBean> mNewsList = new ArrayList<>();
    private Context mContext;
    private DisplayImageOptions options;
    private boolean needImg;

    private static class ViewHolder {
        public RoundedImageView picIv;
        public TextView subjectTv;
        public TextView authorTv;
        public TextView dataTv;
    }

    /**
     * needImage sets picture visibility for the adapter's whole lifetime; no method here changes
     * it afterwards.
     */
    public NewsListAdapter(Context context, boolean needImage) {
        this.mContext = context;
        needImg = needImage;
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.appstore_icon_pic_default)
                .showImageOnFail(R.drawable.appstore_icon_pic_default)
                .showImageOnLoading(R.drawable.appstore_icon_pic_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The list is kept as given, including null, which getCount reports as zero rows.
     */
    public void setData(List<NewsBean> newsList) {
        this.mNewsList = newsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNewsList == null ? 0 : mNewsList.size();
    }

    @Override
    public NewsBean getItem(int position) {
        return mNewsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.appstore_news_item, null);
            holder = new ViewHolder();
            holder.subjectTv = (TextView) convertView.findViewById(R.id.news_subject_tv);
            holder.authorTv = (TextView) convertView.findViewById(R.id.news_author_tv);
            holder.dataTv = (TextView) convertView.findViewById(R.id.news_date_tv);
            holder.picIv = (RoundedImageView) convertView.findViewById(R.id.news_pic_iv);
            // Visibility is set only when a row is inflated. That is enough because needImg does
            // not change, so every recycled row already has the right state.
            if (needImg) {
                holder.picIv.setVisibility(View.VISIBLE);
            } else {
                holder.picIv.setVisibility(View.GONE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Subject and time are written only when non-empty.
        if (!TextUtils.isEmpty(mNewsList.get(position).docSubject)) {
            holder.subjectTv.setText(mNewsList.get(position).docSubject);
        }

        if (!TextUtils.isEmpty(mNewsList.get(position).docPublishTime)) {
            holder.dataTv.setText(mNewsList.get(position).docPublishTime);
        }

        // The author view is hidden when the author is empty and shown again when a later item
        // bound to the same row has one.
        if (!TextUtils.isEmpty(mNewsList.get(position).author)) {
            holder.authorTv.setText(mNewsList.get(position).author);
            holder.authorTv.setVisibility(View.VISIBLE);
        } else {
            holder.authorTv.setVisibility(View.GONE);
        }

        // A null URL is still passed to the loader, which then shows the default picture set for
        // empty URIs in place of the recycled row's previous image.
        if (mNewsList.get(position).imageUrl != null) {
            ImageLoader.getInstance().displayImage(mNewsList.get(position).imageUrl, holder.picIv, options);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.picIv, options);
        }
        return convertView;
    }
}
