/*
 * Shows chat room members as rows with an avatar and a user name. setData hands over the member
 * list and triggers a redraw. getView inflates a row only when none is recycled and caches its
 * ImageView and TextView in a ViewHolder kept as the row's tag. It then gets the avatar URL that
 * ConfigUtil builds from the member's contact id and lets the shared ImageLoader load it into the
 * row.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 聊天室成员适配器
 */
public class ChatMemberAdapter extends BaseAdapter {

    /**
     * Starts empty so the adapter reports zero rows before setData; setData may later store null,
     * which getCount and getItem handle.
     */
    private ArrayList<ChatMemberEntity> contactVos = new ArrayList<ChatMemberEntity>();
    private final LayoutInflater inflater;

    public ChatMemberAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<ChatMemberEntity> contactVos) {
        this.contactVos = contactVos;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.contactVos != null ? this.contactVos.size() : 0;
    }

    @Override
    public ChatMemberEntity getItem(int position) {
        return this.contactVos != null ? this.contactVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a fresh row is inflated and has its children looked up; a recycled row already
        // carries its holder in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.chat_room_member_item, parent, false);
            ViewHolder viewHolder = ViewHolder.create((LinearLayout) view);
            view.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        ChatMemberEntity contactVo = getItem(position);

        String imgUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(contactVo.getContactId());
        // No DisplayImageOptions are passed, so the loader's default configuration decides
        // placeholders and caching for these avatars.
        ImageLoader.getInstance().displayImage(imgUrl, holder.memberImg);
        String contactName = contactVo.getUserName();
        holder.memberTv.setText(contactName);

        // holder.rootView is the same object as view, because create received the inflated row
        // itself.
        return holder.rootView;
    }

    private static class ViewHolder {
        public final LinearLayout rootView;
        public final ImageView memberImg;
        public final TextView memberTv;

        private ViewHolder(LinearLayout rootView, ImageView memberImg, TextView memberTv) {
            this.rootView = rootView;
            this.memberImg = memberImg;
            this.memberTv = memberTv;
        }

        /**
         * Looks up the avatar and name views once per inflated row so that recycled rows reuse
         * them.
         */
        public static ViewHolder create(LinearLayout rootView) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.member_img);
            TextView textView = (TextView) rootView.findViewById(R.id.member_tv);
            return new ViewHolder(rootView, imageView, textView);
        }
    }
}
