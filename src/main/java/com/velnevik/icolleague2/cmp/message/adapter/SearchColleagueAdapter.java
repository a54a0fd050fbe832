/*
 * Lists chat search results, showing each ChatDetailBean's title with its member count and an
 * avatar loaded from the chat id. Rows are reused through a small holder kept in the view tag.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SearchColleagueAdapter extends BaseAdapter {

    private List<ChatDetailBean> items; //定义数据

    private Context context;

    /**
     * If a null list is passed, items stays null, so getCount returns 0 and getItem returns null.
     */
    public SearchColleagueAdapter(Context context, List<ChatDetailBean> items) {
        if (items != null) {
            this.items = items;
        }

        this.context = context;
    }

    @Override
    public int getCount() {

        return items == null ? 0 : items.size();
    }

    @Override
    public ChatDetailBean getItem(int position) {

        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;
        if (null == convertView) {
            // The row is inflated with no parent, so the root view's layout_ attributes are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.search_colleague_item, null);
            viewHolder = ItemViewHolder.create(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        ChatDetailBean vo = getItem(position);
        // For a null item the row is left unchanged, so a recycled view still shows its earlier
        // content.
        if (vo != null) {
            // For example, a title of "Team" with memberSize 5 is shown as "Team (5)".
            viewHolder.searchTitle.setText(vo.title + " (" + vo.memberSize + ")");

            // The avatar URL is looked up with chatId through the contact-head helper. The options
            // are rebuilt on each bind, with the default header image used while loading, for an
            // empty URL and on failure.
            String headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(vo.chatId);
            int default_header_img = R.drawable.base_default_header_img;
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(default_header_img)
                .showImageForEmptyUri(default_header_img).cacheInMemory(true)
                .cacheOnDisk(true).showImageOnFail(default_header_img).build();
            ImageLoader.getInstance().displayImage(headUrl, viewHolder.searchHeadImg, options);
        }

        return convertView;
    }

    private static class ItemViewHolder {
        public final RoundedImageView searchHeadImg;
        public final TextView searchTitle;

        private ItemViewHolder(RoundedImageView searchHeadImg, TextView searchTitle) {
            this.searchHeadImg = searchHeadImg;
            this.searchTitle = searchTitle;
        }

        public static ItemViewHolder create(View view) {
            RoundedImageView searchHeadImg = (RoundedImageView) view.findViewById(R.id.search_headImg);
            TextView searchTitle = (TextView) view.findViewById(R.id.search_title);
            return new ItemViewHolder(searchHeadImg, searchTitle);
        }
    }
}
