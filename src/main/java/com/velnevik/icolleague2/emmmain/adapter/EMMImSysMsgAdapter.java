/*
 * Renders a mixed list of AppMsgVo and MessageUiVo items in one shared row layout. getItemViewType
 * classifies each item, and getView fills title, description, time and icon by type. For
 * MessageUiVo items, the JSON content is parsed with Gson to get the display text, the request id
 * and the sender's head image. The row's status or result label comes from the command type and
 * status. Tapping the status label on a pending request sends an accept through MessageServiceUtil
 * after a network check.
 */
package com.velnevik.icolleague2.emmmain.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息系统 adapter
 */
public class EMMImSysMsgAdapter extends BaseAdapter {

    private final int VIEW_TYPE_COUNT = 4;
    /**
     * These codes only pick the getView branch; the adapter keeps BaseAdapter's single view type,
     * so every row recycles the same layout.
     */
    private final int TYPE_MSG_UNKNOW = 0;
    private final int TYPE_MSG_SYS_EMM = 1;
    private final int TYPE_MSG_WC = 2;
    private final int TYPE_MSG_SYS_IC = 3;

    private DisplayImageOptions mOptions;
    private Context context;
    /**
     * 消息集合:包括应用消息AppMsgVo和矩阵消息MessageUiVo
     */
    private List<Object> mDataList;

    /**
     * Written on each MessageUiVo bind and read only within that same getView call.
     */
    private int messageStatus;
    /**
     * Shared parser for getMessageIndicationBean; getView recreates it if null.
     */
    private Gson mGson = new Gson();


    public EMMImSysMsgAdapter(Context context, List<Object> list) {
        super();
        this.context = context;
        setData(list);
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.chat_sys_msg)
                .showImageForEmptyUri(R.drawable.chat_sys_msg).showImageOnFail(R.drawable.chat_sys_msg).build();
    }

    /**
     * A null list becomes an empty one. A non-null list is kept by reference, so later changes by
     * the caller show after the next refresh.
     */
    public void setData(List<Object> list) {
        try {
            if (list == null) {
                mDataList = new ArrayList<>();
            } else {
                mDataList = list;
            }
            notifyDataSetChanged();// 刷新数据
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mDataList != null) {
            size = mDataList.size();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // AppMsgVo gives 1, MessageUiVo gives 3 and anything else 0. An unknown item keeps the
        // generic title, an empty description and time 0.
        return mDataList.get(position) instanceof AppMsgVo ? TYPE_MSG_SYS_EMM :
                (mDataList.get(position) instanceof MessageUiVo ? TYPE_MSG_SYS_IC : TYPE_MSG_UNKNOW);
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (mGson == null) {
            mGson = new Gson();
        }

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_sysinfo_list_item, null);
            holder.iconIv = (RoundedImageView) convertView.findViewById(R.id.sysmsg_iv_icon);
            holder.titleTv = (TextView) convertView.findViewById(R.id.sysmsg_title_tv);
            holder.messageTv = (TextView) convertView.findViewById(R.id.sysmsg_tv_message);
            holder.statusTv = (TextView) convertView.findViewById(R.id.sysmsg_tv_status);
            holder.timeTv = (TextView) convertView.findViewById(R.id.message_fragment_time_tv);
            holder.resultTv = (TextView) convertView.findViewById(R.id.sysmsg_tv_result);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows may still show these from a previous item, so both are hidden before
        // binding.
        holder.statusTv.setVisibility(View.GONE);
        holder.resultTv.setVisibility(View.GONE);

        final Object message = getItem(position);
        // A drawable name by default; a MessageUiVo row replaces it with the sender's head URL.
        // The icon step below treats "http" prefixes as URLs and anything else as a drawable name.
        String icon = "chat_sys_msg";
        String title = context.getString(R.string.message_title_sys_info_list);
        final String desc;
        long time = 0;
        switch (getItemViewType(position)) {
            case TYPE_MSG_SYS_EMM:
                final AppMsgVo appMessage = (AppMsgVo) message;
                // An empty app message title keeps the generic system-info title.
                title = TextUtils.isEmpty(appMessage.getTitle()) ? title : appMessage.getTitle();
                desc = appMessage.getBody();
                time = appMessage.getSendTime();
                break;
            case TYPE_MSG_SYS_IC:
                final MessageUiVo messageChatVo = (MessageUiVo) message;
                time = messageChatVo.getSendTime();
                // The title is replaced only for INTERACTIVE messages whose command is invite,
                // transfer or apply; all other messages keep the generic title.
                if (messageChatVo.getMessageType() != null
                        && messageChatVo.getMessageType().equals(MessageType.INTERACTIVE)) {

                    if (messageChatVo.getCommandType() == CommandType.INVIT) {
                        title = context.getString(R.string.message_label_invit_notice);
                    } else if (messageChatVo.getCommandType() == CommandType.TRANSFER_CHAT) {
                        title = context.getString(R.string.message_label_transfer_notice);
                    } else if (messageChatVo.getCommandType() == CommandType.APPLY) {
                        title = context.getString(R.string.message_label_apply_notice);
                    }
                }
                // The same content is parsed twice: once into MessageIndicationBean for the
                // display text and request id, and once into SysInfoBean for the sender's user id.
                final MessageIndicationBean messageIndicationBean = getMessageIndicationBean(messageChatVo);
                desc = messageIndicationBean != null ? messageIndicationBean.getDisp() : "";
                SysInfoBean sysInfoBean = new Gson().fromJson(messageChatVo.getContent(),
                        SysInfoBean.class);
                if (sysInfoBean != null) {
                    icon = ConfigUtil.getInst().getDownloadContactHeadUrl(sysInfoBean.userId);
                }
                messageStatus = messageChatVo.getMessageStatus();
                // Commands other than the three requests show an empty result. A pending request
                // (NONE) shows the tappable status label. ACCEPT, REFUSE, IGNORE and CANCEL show
                // their label text, and any other status shows an empty result.
                if (messageChatVo.getCommandType() != CommandType.INVIT
                        && messageChatVo.getCommandType() != CommandType.TRANSFER_CHAT
                        && messageChatVo.getCommandType() != CommandType.APPLY) {
                    holder.resultTv.setText("");
                    holder.resultTv.setVisibility(View.VISIBLE);
                } else if (MessageStatus.NONE.getValue() == messageStatus) {
                    holder.statusTv.setVisibility(View.VISIBLE);
                } else if (MessageStatus.ACCEPT.getValue() == messageStatus) {
                    holder.resultTv.setText(R.string.message_label_has_accept);
                    holder.resultTv.setVisibility(View.VISIBLE);
                } else if (MessageStatus.REFUSE.getValue() == messageStatus) {
                    holder.resultTv.setText(R.string.message_label_has_refuse);
                    holder.resultTv.setVisibility(View.VISIBLE);
                } else if (MessageStatus.IGNORE.getValue() == messageStatus) {
                    holder.resultTv.setText(R.string.message_label_has_ignore);
                    holder.resultTv.setVisibility(View.VISIBLE);
                } else if (MessageStatus.CANCEL.getValue() == messageStatus) {
                    holder.resultTv.setText(R.string.message_label_has_cancel);
                    holder.resultTv.setVisibility(View.VISIBLE);
                } else {
                    holder.resultTv.setText("");
                    holder.resultTv.setVisibility(View.VISIBLE);
                }
                // Set on every bind so a recycled row's label acts for its current item. The
                // status is checked again at tap time, so an already answered request sends
                // nothing. A missing bean or empty id also sends nothing, ending in the catch or
                // the empty check.
                holder.statusTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            if (MessageStatus.NONE.getValue() == messageChatVo.getMessageStatus()) {
                                String id = messageIndicationBean.getId();
                                if (!TextUtils.isEmpty(id)) {
                                    setAcceptRequest(id);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;

            default:
                desc = "";
        }
        holder.titleTv.setText(title);
        // An empty description hides the message line instead of leaving a blank gap.
        if (TextUtils.isEmpty(desc)) {
            holder.messageTv.setVisibility(View.GONE);
        } else {
            holder.messageTv.setVisibility(View.VISIBLE);
            holder.messageTv.setText(desc);
        }
        // Unknown items keep time 0.
        holder.timeTv.setText(DateUtil.getChatTime(time));
        if (icon.startsWith("http")) {
            ImageLoader.getInstance().displayImage(icon, holder.iconIv, mOptions);
        } else {
            // Looks up a drawable by name in the app's own package; a name with no match returns
            // 0, which falls back to the default icon.
            int resId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + icon, null, null);
            if (resId > 0) {
                holder.iconIv.setImageResource(resId);
            } else {
                holder.iconIv.setImageResource(R.drawable.chat_sys_msg);
            }
        }
        return convertView;
    }

    /**
     * Offline, only a toast is shown. Online, it shows a progress dialog and hands the id to
     * agreeInGroup.
     */
    private void setAcceptRequest(String id) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            DialogUtil.getInstance().showProgressDialog(context);

            MessageServiceUtil.agreeInGroup(id);

        } else {
            Toast.makeText(context, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empty content returns null without parsing, and callers treat null as having no display
     * text.
     */
    private MessageIndicationBean getMessageIndicationBean(MessageUiVo messageChatVo) {
        final String content = messageChatVo.getContent();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return mGson.fromJson(content, MessageIndicationBean.class);
    }

    static class ViewHolder {
        TextView messageTv;
        TextView titleTv;
        RoundedImageView iconIv;
        TextView statusTv;
        TextView resultTv;
        TextView timeTv;
    }
}
