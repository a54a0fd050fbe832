/*
 * Shows a plain list of chosen chat members, with each row holding a round avatar and the user's
 * name from a ChatMemberEntity. One set of image options is built in the constructor and reused
 * for every row. Rows are recycled through a ViewHolder stored in the view's tag, and setData
 * replaces the backing list and refreshes the list view.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MembersAdapter extends BaseAdapter{


    private LayoutInflater inflater;
    private ArrayList<ChatMemberEntity> list;
    /**
     * Built once. The default header image shows while loading, for an empty URL and on failure,
     * and images are cached in memory and on disk.
     */
    private DisplayImageOptions options;

    public MembersAdapter(Context context,  ArrayList<ChatMemberEntity> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        int defaultImg = R.drawable.base_default_header_img;
        options = new DisplayImageOptions.Builder().showImageOnLoading(defaultImg)
                .showImageForEmptyUri(defaultImg).cacheInMemory(true).cacheOnDisk(true)
                .showImageOnFail(defaultImg).build();
    }
    /**
     * Keeps the caller's list, not a copy. A null list yields zero rows.
     */
    public void setData(ArrayList<ChatMemberEntity> dataList){
        list = dataList;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public ChatMemberEntity getItem(int position) {
        return list != null ? list.get(position) : null ;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Inflates only when no recycled row is offered. The holder in the tag saves repeated view
        // lookups.
        if(null == convertView){
            convertView = inflater.inflate(R.layout.chat_choice_member_item, null);
            holder = ViewHolder.create(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        ChatMemberEntity chatMemberBean = getItem(position);

        holder.memberListName.setText(chatMemberBean.getUserName());
        // The avatar URL is derived from the member id, while the name shown comes from
        // getUserName.
        String headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(chatMemberBean.getMemberId());
        ImageLoader.getInstance().displayImage(headUrl, holder.memberListHeadimg, options);

        return convertView;
    }

    public static class ViewHolder{
        public final RoundedImageView memberListHeadimg;
        public final TextView memberListName;


        private ViewHolder(RoundedImageView memberListHeadimg, TextView memberListName){
            this.memberListHeadimg = memberListHeadimg;
            this.memberListName = memberListName;

        }

        /**
         * Finds the avatar and name views once for each inflated row.
         */
        public static ViewHolder create(View view){
            RoundedImageView memberListHeadimgTmp = (RoundedImageView) view.findViewById(R.id.member_list_headimg);
            TextView memberListNameTmp = (TextView) view.findViewById(R.id.member_list_name);
            return new ViewHolder(memberListHeadimgTmp, memberListNameTmp);
        }
    }

}
