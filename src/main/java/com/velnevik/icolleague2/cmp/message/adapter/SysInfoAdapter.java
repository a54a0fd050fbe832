/*
 * Lists system notices. Each MessageUiVo's JSON content is parsed into a MessageIndicationBean for
 * the body line and into a SysInfoBean for the avatar's user id. Rows for invite, chat-transfer
 * and apply commands are titled by their command. Pending ones show a status button, and settled
 * ones show a label naming the outcome. Tapping the button re-checks that the notice is still
 * pending, then sends an agree request for its sequence id once the device is online. Each bind
 * overwrites the shared messageStatus field with the current row's status.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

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
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SysInfoAdapter extends BaseAdapter {
    private Context context;
    private List<MessageUiVo> mDataList;
    /**
     * A notice icon stands in while loading, for an empty URI and on failure; no caching is
     * configured.
     */
    private final DisplayImageOptions mOptions;
    /**
     * Holds only the status of the row bound most recently; the click handler reads the status
     * from its own message instead.
     */
    private int messageStatus;
    private Gson mGson = new Gson();

    public SysInfoAdapter(Context context, List<MessageUiVo> data) {
        this.context = context;
        setData(data);
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_sys_msg)
                .showImageForEmptyUri(R.drawable.chat_sys_msg)
                .showImageOnFail(R.drawable.chat_sys_msg).build();
    }

    /**
     * Null becomes an empty list. The given list is kept as-is, and the view is refreshed at once.
     */
    public void setData(List<MessageUiVo> data) {
        try {
            if (data == null) {
                mDataList = new ArrayList<>();
            } else {
                mDataList = data;
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public MessageUiVo getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recreates the parser if it is null, since getMessageIndicationBean relies on it.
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
        final MessageUiVo messageChatVo = mDataList.get(position);
        long sendTime = messageChatVo.getSendTime();
        String message = "";
        // The generic title applies unless the message is INTERACTIVE and its command is one of
        // the three with a dedicated notice title.
        String title = context.getString(R.string.message_title_sys_info_list);
        if (messageChatVo.getMessageType() != null) {
            if (messageChatVo.getMessageType().equals(MessageType.INTERACTIVE)) {
                if (messageChatVo.getCommandType() == CommandType.INVIT) {
                    title = context.getString(R.string.message_label_invit_notice);
                } else if (messageChatVo.getCommandType() == CommandType.TRANSFER_CHAT) {
                    title = context.getString(R.string.message_label_transfer_notice);
                } else if (messageChatVo.getCommandType() == CommandType.APPLY) {
                    title = context.getString(R.string.message_label_apply_notice);
                }
            }
        }
        final MessageIndicationBean messageIndicationBean = getMessageIndicationBean(messageChatVo);
        if (messageIndicationBean != null) {
            message = messageIndicationBean.getDisp();
        }
        holder.titleTv.setText(title);
        // An empty display text hides the body line rather than leaving a blank gap.
        if (TextUtils.isEmpty(message)) {
            holder.messageTv.setVisibility(View.GONE);
        } else {
            holder.messageTv.setVisibility(View.VISIBLE);
            holder.messageTv.setText(message);
        }
        holder.timeTv.setText(DateUtil.getChatTime(sendTime));
        String headUrl = "";
        // Gson yields null for null or empty JSON; that case falls back to a drawable name instead
        // of a URL.
        SysInfoBean sysInfoBean = new Gson().fromJson(messageChatVo.getContent(), SysInfoBean.class);
        if (sysInfoBean != null) {
            headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(sysInfoBean.userId);
        } else {
            headUrl = "chat_sys_msg";
        }
        // Only http(s) values go through the image loader; anything else is treated as a drawable
        // resource name in this app's package.
        if (headUrl.startsWith("http")) {

            ImageLoader.getInstance().displayImage(headUrl, holder.iconIv,
                    mOptions);
        } else {
            int imageId =
                    context
                            .getResources()
                            .getIdentifier(
                                    context.getPackageName() + ":drawable/"
                                            + headUrl, null, null);
            // getIdentifier returns 0 for an unknown name, which falls back to the notice icon.
            if (imageId > 0) {
                holder.iconIv.setImageResource(imageId);
            } else {
                holder.iconIv
                        .setImageResource(R.drawable.chat_sys_msg);
            }
        }
        // Both views are reset first because recycled rows keep the visibility set by an earlier
        // binding.
        holder.statusTv.setVisibility(View.GONE);
        holder.resultTv.setVisibility(View.GONE);
        messageStatus = messageChatVo.getMessageStatus();
        if (messageChatVo.getCommandType() == CommandType.INVIT
                || messageChatVo.getCommandType() == CommandType.TRANSFER_CHAT
                || messageChatVo.getCommandType() == CommandType.APPLY) {
            // NONE, READ and UNREAD count as pending and show the action button; any other status
            // shows a result label.
            if (MessageStatus.NONE.getValue() == messageStatus
                    || MessageStatus.READ.getValue() == messageStatus
                    || MessageStatus.UNREAD.getValue() == messageStatus) {
                holder.statusTv.setVisibility(View.VISIBLE);
            } else {
                if (MessageStatus.ACCEPT.getValue() == messageStatus) {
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
                    // An unrecognised status on an actionable command still shows the result view,
                    // with empty text.
                    holder.resultTv.setText("");
                    holder.resultTv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            holder.resultTv.setText("");
            holder.resultTv.setVisibility(View.VISIBLE);
        }
        // A new listener is attached on each bind, so a recycled row acts on the message it
        // currently shows.
        holder.statusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Re-reads the message's status at click time, so a notice that changed after
                    // binding is not agreed again.
                    if (MessageStatus.NONE.getValue() == messageChatVo.getMessageStatus()
                            || MessageStatus.READ.getValue() == messageChatVo.getMessageStatus()
                            || MessageStatus.UNREAD.getValue() == messageChatVo.getMessageStatus()) {
                        String sequenceId = messageIndicationBean.getId();
                        if (!TextUtils.isEmpty(sequenceId)) {
                            setAcceptRequest(sequenceId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return convertView;
    }

    /**
     * Shows a progress dialog and calls MessageServiceUtil.agreeInGroup only when a network
     * connection exists; otherwise it shows a short toast.
     */
    private void setAcceptRequest(final String sequenceId) {
        boolean isNetWorkConnected = NetWorkUtil.isNetworkConnected(context);
        if (isNetWorkConnected) {
            DialogUtil.getInstance().showProgressDialog(context);
            MessageServiceUtil.agreeInGroup(sequenceId);
        } else {
            Toast.makeText(context, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null for null or empty content, which getView treats as no body text.
     */
    private MessageIndicationBean getMessageIndicationBean(MessageUiVo messageUiVo) {
        String content = messageUiVo.getContent();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return mGson.fromJson(content, MessageIndicationBean.class);
    }

    static class ViewHolder {
        RoundedImageView iconIv;
        TextView titleTv;
        TextView messageTv;
        TextView statusTv;
        TextView timeTv;
        TextView resultTv;// 状态结果显示
    }
}
