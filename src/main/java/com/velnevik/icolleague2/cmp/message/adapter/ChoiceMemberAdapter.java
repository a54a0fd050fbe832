/*
 * Lists chat members to choose from, each row with a rounded avatar and a nickname. The
 * constructor builds one DisplayImageOptions object that every row reuses. getView reuses rows
 * through a ViewHolder kept in the tag and reads the ChatMemberBean through getItem. It then loads
 * the avatar from the contact head URL that ConfigUtil builds from the member's userId.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatMemberBean;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 成员选择适配器
 */
public class ChoiceMemberAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference and may be null, in which case getCount reports zero rows.
     */
    private List<ChatMemberBean> list;

    private DisplayImageOptions options;

    public ChoiceMemberAdapter(Context context, List<ChatMemberBean> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;

        //设置默认UI 图片
        int res = R.drawable.base_default_header_img;
        // One options object serves all rows: the default head image shows while loading, for an
        // empty URL and on failure, and images are cached in memory and on disk.
        this.options = (new DisplayImageOptions.Builder()).showImageForEmptyUri(res).cacheInMemory(true).cacheOnDisk(true).showImageOnFail(res).showImageOnLoading(res).build();
    }

    /**
     * Replaces the list and redraws; passing null empties the view.
     */
    public void setData(List<ChatMemberBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public ChatMemberBean getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        // Without a recycled row, a new one is inflated and its children are looked up once;
        // recycled rows reuse the holder from their tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.chat_choice_member_item, null);
            holder = ViewHolder.create(rowView);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        ChatMemberBean item = getItem(position);
        // Name and avatar are both set on every bind, so a recycled row never shows the previous
        // member's data.
        holder.memberListName.setText(item.nickname);

        String url = ConfigUtil.getInst().getDownloadContactHeadUrl(item.userId);
        ImageLoader.getInstance().displayImage(url, holder.memberListHeadimg, options);


        return rowView;
    }


    public static class ViewHolder {
        public final RoundedImageView memberListHeadimg;
        public final TextView memberListName;

        private ViewHolder(RoundedImageView memberListHeadimg, TextView memberListName) {
            this.memberListHeadimg = memberListHeadimg;
            this.memberListName = memberListName;
        }

        /**
         * Finds the avatar and name views of one inflated row so that later binds skip the
         * lookups.
         */
        public static ViewHolder create(View rootView) {
            RoundedImageView memberListHeadimg = (RoundedImageView) rootView.findViewById(R.id.member_list_headimg);
            TextView memberListName = (TextView) rootView.findViewById(R.id.member_list_name);
            return new ViewHolder(memberListHeadimg, memberListName);
        }
    }
}
