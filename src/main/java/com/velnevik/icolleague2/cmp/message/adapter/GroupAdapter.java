/*
 * Binds a list of chat rooms to rows that show a title, an optional letter index header, a divider
 * and an avatar chosen by chat type. The list given to the constructor or to setChatRoomList is
 * held by reference, and null is replaced by an empty list, so getCount and getView can index it
 * without null checks. setMsgContent builds a row's preview text from drafts, media placeholders,
 * sender names and an @ notice. Two helpers pull one string field out of JSON text and return an
 * empty string on failure.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.velnevik.icolleague2.cmp.message.util.MessageSendUtil;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupAdapter extends BaseAdapter {
    private Context          context;
    private LayoutInflater   inflater;
    private List<ChatRoomVo> chatRoomList;
    /**
     * Shared Universal Image Loader options: the default header image is shown while loading, for
     * an empty URL and on failure, and loaded images are cached in memory and on disk.
     */
    private DisplayImageOptions options;
    private int spannableStringColor;

    public GroupAdapter(Context context, List<ChatRoomVo> chatRoomList){
        this.context = context;
        inflater = LayoutInflater.from(context);
        setChatRoomList(chatRoomList);
        // Highlight color for the draft label and for the @ notice prefix in setMsgContent.
        spannableStringColor = this.context.getResources().getColor(R.color.message_red_color);
        int bmId = R.drawable.base_default_header_img;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(bmId)
                .showImageForEmptyUri(bmId)
                .showImageOnFail(bmId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setChatRoomList(List<ChatRoomVo> chatRoomList){
        if(chatRoomList==null){
            this.chatRoomList = new ArrayList<>();
        }else{
            this.chatRoomList = chatRoomList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.chatRoomList.size();
    }

    @Override
    public Object getItem(int i) {

        return this.chatRoomList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            view = inflater.inflate(R.layout.fragment_message_chat_item, null);
            holder = new ViewHolder();
            holder.personalIndex =(TextView)view.findViewById(R.id.personal_index);
            holder.itemLine = view.findViewById(R.id.line);
            holder.headPicIv = (RoundedImageView)view.findViewById(R.id.head_img);
            holder.contentTv = (TextView)view.findViewById(R.id.content_tv);
            holder.timeTv = (TextView)view.findViewById(R.id.time_tv);
            holder.titleTv = (TextView) view.findViewById(R.id.title_tv);
            view.setTag(holder);
        }else{
            // Recycled rows carry the ViewHolder stored as their tag when first inflated, so the
            // findViewById lookups run once per row view.
            holder = (ViewHolder)view.getTag();
        }
        ChatRoomVo vo = this.chatRoomList.get(i);
        String name = vo.getTitle();
        if(!TextUtils.isEmpty(name)) {
            holder.titleTv.setText(name);
        }
        // The divider is hidden under the last row and under any row whose next row starts a new
        // index group. For example, with five rooms where room 4 has showIndex, rows 3 and 4 show
        // no line.
        if((i < getCount() -1 && this.chatRoomList.get(i+1).showIndex) || i == getCount()-1){
            holder.itemLine.setVisibility(View.GONE);
        }else{
            holder.itemLine.setVisibility(View.VISIBLE);
        }
        /*********会话列表字母索引**********/
        if(vo.showIndex){
            // The index header prefers sortKeyText and falls back to sortKey when that text is
            // empty.
            holder.personalIndex.setText(TextUtils.isEmpty(vo.sortKeyText)?vo.sortKey:vo.sortKeyText);
            holder.personalIndex.setVisibility(View.VISIBLE);
        }else{
            holder.personalIndex.setVisibility(View.GONE);
        }
        // getChatType() must be non-null because equals is called on it. Private chats and
        // subscriptions load the avatar by creator id, group-style chats load it by chat id, and
        // the fixed chat kinds use bundled drawables.
        if(vo.getChatType().equals(ChatType.PRIVATE)){//私聊
            String url = ConfigUtil.getInst().getDownloadContactHeadUrl(vo.getCreaterId());
            ImageLoader.getInstance().displayImage(url,holder.headPicIv, options);
        }else if(vo.getChatType().equals(ChatType.COLLEAGUE)||vo.getChatType().equals(ChatType.DISCUSS)||vo.getChatType().equals(ChatType.DEPART)){
            String url = ConfigUtil.getInst().getDownloadChatHeadUrl(vo.getChatId());
            ImageLoader.getInstance().displayImage(url,holder.headPicIv, options);
        }else if(vo.getChatType().equals(ChatType.SUBSCRIBE)){//订阅
            String url = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(vo.getCreaterId());
            ImageLoader.getInstance().displayImage(url,holder.headPicIv, options);
        }else if(vo.getChatType().equals(ChatType.SYS)){//系统信息
            holder.headPicIv.setImageResource(R.drawable.chat_sys_msg);
        }else if(vo.getChatType().equals(ChatType.APP)){//微应用通知
            holder.headPicIv.setImageResource(R.drawable.chat_app_msg);
        }else if(vo.getChatType().equals(ChatType.WC)){//公众号
            holder.headPicIv.setImageResource(R.drawable.chat_wc);
        }else if(vo.getChatType().equals(ChatType.THIRT_BIZ)){//第三方业务
            holder.headPicIv.setImageResource(R.drawable.chat_business_msg);
        }else if(vo.getChatType().equals(ChatType.TOP)){//置顶微应用
            String headPicPath = vo.getHeadPicPath();
            // Pinned apps name their icon by drawable resource name in headPicPath. getIdentifier
            // returns 0 when no such drawable exists, which selects the default pinned icon.
            int id = context.getResources().getIdentifier(context.getPackageName()+":drawable/"+headPicPath, null, null);
            try{
                if(id <= 0){
                    id = R.drawable.chat_top_default_icon;
                }
                holder.headPicIv.setImageResource(id);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            holder.headPicIv.setImageResource(R.drawable.base_default_header_img);
        }
        return view;
    }

    /**
     * A draft is shown unless the room has an unread @ notice, meaning an @ message id together
     * with a positive notice count. The draft gets a bracketed draft label, and the characters at
     * indices 1 and 2 are colored.
     */
    private void setMsgContent(ChatRoomVo vo, TextView contentTv) {
        StringBuffer msgStr = new StringBuffer();
        String content = vo.content;
        content = BaseUtil.getFormatUserToName(content);
        String draft = vo.getDraft();
        if(!TextUtils.isEmpty(draft)&&(TextUtils.isEmpty(vo.getChatAtMessageId())||vo.getNoticeCount()<=0)){
            draft = "["+context.getString(R.string.base_label_draft)+"]"+draft;
            SpannableString spannableString = (SpannableString)EmotionUtil.getInstance().convertStringToSpannable(context, draft, EmotionType.CHAT_LIST);
            spannableString.setSpan(new ForegroundColorSpan(spannableStringColor), 1,3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTv.setText(spannableString);
        }else{

            // Non-text messages show a bracketed placeholder label instead of their content.
            // Expand-text messages are converted by MessageSendUtil, and plain text falls back to
            // an empty string when content is null.
            MimeType mimeType = vo.getMimeType();
            if (mimeType == MimeType.AUDIO) {
                msgStr.append("["+context.getString(R.string.base_label_audio)+"]");
            } else if (mimeType == MimeType.IMAGE) {
                msgStr.append("["+context.getString(R.string.base_label_image)+"]");
            } else if (mimeType == MimeType.APPLICATION) {
                msgStr.append("["+context.getString(R.string.base_label_file)+"]");
            } else if (mimeType == MimeType.VIDEO) {
                msgStr.append("["+context.getString(R.string.base_label_vedio)+"]");
            } else if (mimeType == MimeType.LOCATION) {
                msgStr.append("["+context.getString(R.string.base_label_location)+"]");
            } else if (mimeType == MimeType.EXPANDTEXT) {
            	String msg = MessageSendUtil.getInstance().getStringFromExpandMessage(context, content);
            	msgStr.append(msg);
            } else {
                msgStr.append(content == null ? "" : content);
            }
            String sendMessageContent = msgStr.toString();
            // In non-private chats the sender name and a colon are prepended, unless the text is
            // empty or already contains that name. For example, sender N with text hi becomes
            // N:hi.
            if(!TextUtils.isEmpty(vo.getSenderName()) && vo.getChatType()!= ChatType.PRIVATE && !TextUtils.isEmpty(msgStr.toString())&&msgStr.toString().indexOf(vo.getSenderName())==-1){
                sendMessageContent = vo.getSenderName()+":"+msgStr.toString();
            }

            int keywordLength = 0;
            // An unread @ notice puts a bracketed @ label before everything. keywordLength 5
            // colors the first five characters, which covers the whole prefix when the label is
            // three characters long.
            if(!TextUtils.isEmpty(vo.getChatAtMessageId())&&vo.getNoticeCount()>0){
                sendMessageContent = "["+context.getString(R.string.base_label_at)+"]"+sendMessageContent;
                keywordLength = 5; //高亮@提醒前缀
            }
            sendMessageContent = BaseUtil.getFormatUserToName(sendMessageContent);
            SpannableString spannableString = EmotionUtil.getInstance().convertStringToSpannableString(context, sendMessageContent, EmotionType.CHAT_LIST);
            if(keywordLength>0){
                spannableString.setSpan(new ForegroundColorSpan(spannableStringColor), 0,keywordLength,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            contentTv.setText(spannableString);
        }
    }
    /**
     * Parses jsonStr as an object and returns its value for key; any exception, such as malformed
     * text or a missing key, yields an empty string.
     */
    public static String getStringFromJson(String jsonStr, String key){
		String str="";
		try{
			JSONObject srcObject = new JSONObject(jsonStr);
			str = srcObject.getString(key);
		}catch(Exception e){

		}
        return str;
    }

    /**
     * Parses jsonStr with fastjson as an array and reads key from its first object only; a null or
     * empty array, or any exception, leaves the empty string.
     */
    public String getStringFromJsonArray(String jsonStr, String key){
        String str="";
        JSONArray array;
        try{
            array = JSONArray.parseArray(jsonStr);
            if(array != null && array.size()>0){
                str = array.getJSONObject(0).getString(key);
            }
        }catch(Exception e){
        }
        return str;
    }
    /**
     * Holds a row's child views, looked up once when the row is inflated and stored as its tag.
     */
    class ViewHolder{
        TextView personalIndex;
        View itemLine;//画线
        RoundedImageView headPicIv;
        TextView contentTv;
        TextView timeTv;
        TextView titleTv;
    }

}
