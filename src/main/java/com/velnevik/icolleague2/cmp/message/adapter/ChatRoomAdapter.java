/*
 * Shows the chat room list, where each row has a round avatar and the room title. getCount,
 * getItem and getView read the list passed to the constructor or to setChatRoomList. getView
 * reuses rows through a ViewHolder tag, sets the title and calls setHeadPic. setHeadPic picks an
 * avatar URL and a placeholder drawable from the room's chat type and hands both to the shared
 * ImageLoader. The options field is rebuilt on every setHeadPic call, so it holds only the
 * settings of the last row drawn.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室适配器
 */
public class ChatRoomAdapter extends BaseAdapter {

    /**
     * Kept for the TOP chat type, whose placeholder is looked up by name among this package's
     * resources.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor overwrites this empty list with its argument, which may be null; getCount
     * then reports zero rows.
     */
    private List<ChatRoomVo> chatRoomList = new ArrayList<ChatRoomVo>();
    private DisplayImageOptions options;

    public ChatRoomAdapter(Context context, List<ChatRoomVo> chatRoomList) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.chatRoomList = chatRoomList;
    }

    public void setChatRoomList(List<ChatRoomVo> chatRoomList) {
        this.chatRoomList = chatRoomList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.chatRoomList == null ? 0 : this.chatRoomList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.chatRoomList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.chat_room_item, null);

            holder = new ViewHolder();
            holder.headPicIv = (RoundedImageView) view.findViewById(R.id.message_fragment_header_pic_iv);
            holder.titleTv = (TextView) view.findViewById(R.id.message_fragment_title_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ChatRoomVo chatRoomVo = chatRoomList.get(position);

        String title = chatRoomVo.getTitle();
        // A null or empty title is written as empty text so a recycled row does not keep the
        // previous room's title.
        if (!TextUtils.isEmpty(title)) {
            holder.titleTv.setText(title);
        } else {
            holder.titleTv.setText("");
        }
        // Runs on every bind, recycled or not, so the avatar always matches the current room.
        setHeadPic(chatRoomVo, holder.headPicIv);

        return view;

    }

    /**
     * 设置聊天室头像
     */
    private void setHeadPic(ChatRoomVo chatRoomVo, ImageView headIv) {
        // url stays null for SYS, TOP and any unmatched type, and imgId keeps the default head
        // image unless a branch below changes it.
        String url = null;
        int imgId = R.drawable.base_default_header_img;
        // Private chats show the creator's contact avatar; colleague, discussion and department
        // chats show the chat's own avatar by chat id; subscriptions show the public account
        // avatar by creator id.
        if (chatRoomVo.getChatType().equals(ChatType.PRIVATE)) {
            url = ConfigUtil.getInst().getDownloadContactHeadUrl(chatRoomVo.getCreaterId());
            imgId = R.drawable.base_default_header_img;
        } else if (chatRoomVo.getChatType().equals(ChatType.COLLEAGUE)) {
            url = ConfigUtil.getInst().getDownloadChatHeadUrl(chatRoomVo.getChatId());
            imgId = R.drawable.base_default_header_img;
        } else if (chatRoomVo.getChatType().equals(ChatType.DISCUSS)) {
            url = ConfigUtil.getInst().getDownloadChatHeadUrl(chatRoomVo.getChatId());
            imgId = R.drawable.base_default_header_img;
        } else if (chatRoomVo.getChatType().equals(ChatType.DEPART)) {
            url = ConfigUtil.getInst().getDownloadChatHeadUrl(chatRoomVo.getChatId());
            imgId = R.drawable.base_default_header_img;
        } else if (chatRoomVo.getChatType().equals(ChatType.SUBSCRIBE)) {
            url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(chatRoomVo.getCreaterId());
            imgId = R.drawable.base_default_header_img;
        } else if (chatRoomVo.getChatType().equals(ChatType.SYS)) {
            // System rooms set no URL, so the loader shows chat_sys_msg as the image for an empty
            // URI.
            imgId = R.drawable.chat_sys_msg;
        } else if (chatRoomVo.getChatType().equals(ChatType.APP)) {
            // App and WC rooms load whatever path the room itself carries and fall back to their
            // own icons while loading or on failure.
            url = chatRoomVo.getHeadPicPath();
            imgId = R.drawable.chat_app_msg;
        } else if (chatRoomVo.getChatType().equals(ChatType.WC)) {
            url = chatRoomVo.getHeadPicPath();
            imgId = R.drawable.chat_wc;
        } else if (chatRoomVo.getChatType().equals(ChatType.TOP)) {
            String path = chatRoomVo.getHeadPicPath();
            // Builds a resource name such as "<package>:drawable/top_icon" from the stored path;
            // getIdentifier returns 0 when no drawable has that name. Because url stays null, the
            // loader shows this drawable as the empty-URI image.
            imgId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + path, null, null);
        }

        //设置默认UI 图片
        options = new DisplayImageOptions.Builder().showImageOnLoading(imgId) // resource or drawable
                .showImageForEmptyUri(imgId) // resource or drawable
                .showImageOnFail(imgId) // resource or drawable
                .cacheInMemory(true).cacheOnDisk(true).build();

        ImageLoader.getInstance().displayImage(url, headIv, options);
    }

    class ViewHolder {
        RoundedImageView headPicIv;
        TextView titleTv;
    }
}
