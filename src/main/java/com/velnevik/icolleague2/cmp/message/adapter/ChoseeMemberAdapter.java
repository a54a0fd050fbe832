/*
 * Shows contacts as member rows with an avatar and a name, using the same row layout and holder
 * scheme as the chat room member list. Data arrives either as ContactVo objects through one
 * setData or as protocol ChatMember objects through the other, which converts each member into a
 * ContactVo. getView then loads each avatar from the contact head URL that ConfigUtil derives from
 * the contact id and sets the name.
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

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室成员适配器
 */
public class ChoseeMemberAdapter extends BaseAdapter {

    /**
     * Starts empty so ChatMember entries can be appended before any list is handed over.
     */
    private ArrayList<ContactVo> contactVos = new ArrayList<ContactVo>();
    private final LayoutInflater inflater;

    public ChoseeMemberAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list by reference; a null argument makes getCount report zero rows.
     */
    public void setData(ArrayList<ContactVo> contactVos) {
        this.contactVos = contactVos;
        this.notifyDataSetChanged();
    }

    /**
     * 从群聊中成员对象创建contactVo对象
     */
    public void setData(List<IcolleagueProtocol.ChatMember> chatMemberList) {
        // Appends instead of replacing, so existing rows stay and calling this twice with the same
        // members lists each of them twice. A null list returns before any redraw and leaves the
        // current rows unchanged.
        if (null == chatMemberList) {
            return;
        }

        for (IcolleagueProtocol.ChatMember chatMember : chatMemberList) {
            String userId = chatMember.getUserId();
            String userName = chatMember.getUserName();

            ContactVo contactVo = new ContactVo();
            contactVo.setContactId(userId);
            contactVo.setContactName(userName);
            // Each member becomes a ContactVo holding only its user id and name, which are the two
            // fields getView reads.
            contactVos.add(contactVo);
        }
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return this.contactVos != null ? this.contactVos.size() : 0;
    }

    @Override
    public ContactVo getItem(int position) {
        return this.contactVos != null ? this.contactVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a fresh row is inflated and wrapped in a holder; a recycled row brings its holder
        // in the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.chat_room_member_item, parent, false);
            ViewHolder viewHolder = ViewHolder.create((LinearLayout) view);
            view.setTag(viewHolder);

        }

        ViewHolder holder = (ViewHolder) view.getTag();

        ContactVo contactVo = getItem(position);
        String imgUrl;
        imgUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(contactVo.getContactId());
        ImageLoader.getInstance().displayImage(imgUrl, holder.memberImg);
        String contactName = contactVo.getContactName();
        holder.memberTv.setText(contactName);


        // Same object as view, because the holder was created from the inflated row itself.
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

        public static ViewHolder create(LinearLayout rootView) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.member_img);
            TextView textView = (TextView) rootView.findViewById(R.id.member_tv);
            return new ViewHolder(rootView, imageView, textView);
        }
    }
}
