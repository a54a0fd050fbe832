/*
 * Renders a mixed list of notices (app-store messages, working-circle notices and system messages)
 * into one shared row layout, choosing which fields to fill by the runtime class of each item.
 * getItemViewType classifies an item. getView then pulls a label, icon source, title, body, send
 * time and read flag out of it, and applies them to the row in one common tail. Icon URLs found
 * through the app store controller are kept in a per-adapter map, so each code is queried until a
 * lookup succeeds. Clicks on the more icon and the operate label go to an optional
 * AdapterOnItemOperate callback, with the row's item and position.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.cmp.message.service.bean.CommandType;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageType;
import com.velnevik.icolleague2.cmp.message.service.bean.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.cmp.workingcircle.WCNoticeMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeMsgAdapter extends BaseAdapter {
    /**
     * Must equal the number of distinct values getItemViewType can return (0 to 3), because
     * ListView sizes its recycling pools from this count and indexes them by type.
     */
    private final int VIEW_TYPE_COUNT = 4;
    private final int TYPE_MSG_UNKNOW = 0;
    private final int TYPE_MSG_APP = 1;
    private final int TYPE_MSG_WC = 2;
    private final int TYPE_MSG_SYS = 3;

    private Context context;
    private List<Object> dataList;
    private DisplayImageOptions options;

    // 按应用/模块编码缓存图标地址
    private Map<String, String> appIconUrlCache = new HashMap<String, String>();

    /**
     * A null list becomes an empty one. Otherwise the caller's list is kept by reference, so
     * changes to it show after a data-set refresh. The context must be an Activity, because
     * getView casts it to inflate rows.
     */
    public NoticeMsgAdapter(Context context, List<Object> dataList) {
        this.context = context;
        if (dataList == null) {
            this.dataList = new ArrayList<Object>();
        } else {
            this.dataList = dataList;
        }

        // The same default drawable is used for loading, empty URI and failure, so a recycled row
        // shows the default icon instead of the previous row's picture while a remote icon loads.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_icon_msg_defult)
                .showImageForEmptyUri(R.drawable.chat_icon_msg_defult)
                .showImageOnFail(R.drawable.chat_icon_msg_defult)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        // The parsed map supplies the row labels under the keys "wc" and "ic_sys". When it is null
        // or lacks a key, getView falls back to fixed labels.
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        cachMap = parseXmlFile.parseChatRoomXmlToMap(context);
    }

    // 聊天室配置中的显示名称
    private Map<String, String> cachMap;
    /**
     * Optional. While it is null, taps on the more icon and the operate label do nothing.
     */
    private AdapterOnItemOperate adapterOnItemOperate;

    public void setAdapterOnItemOperate(AdapterOnItemOperate adapterOnItemOperate) {
        this.adapterOnItemOperate = adapterOnItemOperate;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // The position must be within the list, or the list's get throws.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Any item that is not one of the three known classes maps to TYPE_MSG_UNKNOW. Such a row
     * binds with an empty label, the default icon, no title or body, send time 0 and the unread
     * dot shown.
     */
    @Override
    public int getItemViewType(int position) {
        if (dataList.get(position) instanceof AppMsgVo) {
            return TYPE_MSG_APP;
        } else if (dataList.get(position) instanceof WCNoticeMsgVo) {
            return TYPE_MSG_WC;
        } else if (dataList.get(position) instanceof MessageUiVo) {
            return TYPE_MSG_SYS;
        } else {
            return TYPE_MSG_UNKNOW;
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // Rows are inflated once and their child views cached in a ViewHolder stored as the tag. A
        // recycled convertView reuses the holder instead of searching for the views again.
        if (convertView == null) {
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.notice_msg_item, null);
            holder = new ViewHolder();
            holder.headPic = (RoundedImageView) view.findViewById(R.id.header_pic_iv);
            holder.mTypeTv = (TextView) view.findViewById(R.id.app_name_tv);
            holder.msgTitle = (TextView) view.findViewById(R.id.msg_title_tv);
            holder.msgContent = (TextView) view.findViewById(R.id.msg_content_tv);
            holder.msgSendTime = (TextView) view.findViewById(R.id.msg_time_tv);
            holder.mMsgOperateTv=(TextView)view.findViewById(R.id.msg_operate_tv);
            holder.mMsgResultTv=(TextView)view.findViewById(R.id.msg_result_tv);
            holder.mMoreIv=(ImageView)view.findViewById(R.id.more_iv);
            holder.mStatusIv=(ImageView)view.findViewById(R.id.status_iv);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Both action views are hidden on every bind because a recycled row may still show them
        // from its previous item. Only the working-circle and system branches turn them back on.
        holder.mMsgOperateTv.setVisibility(View.GONE);
        holder.mMsgResultTv.setVisibility(View.GONE);

        Object object = getItem(position);

        // These defaults stand for every field that a branch leaves untouched, so the unknown type
        // and failed lookups still bind consistently.
        boolean isRead = false;// 已读和未读标识
        String moduleName = "", headUrl = "", title = "", msg = "";
        long sendTime = 0;

        int type = getItemViewType(position);
        switch (type) {
            case TYPE_MSG_APP: {
                if (object instanceof AppMsgVo) {
                    AppMsgVo appMsgVo = (AppMsgVo) object;
                    // A non-empty module code takes precedence. The icon comes from the module
                    // lookup and the label from the message's module name. Otherwise the app code
                    // drives an app lookup and the label is the app name. Both kinds of code share
                    // one cache map.
                    if (!TextUtils.isEmpty(appMsgVo.getModuleCode())) {
                        // 获取模块名
                        ModuleVo module = null;
                        if (appIconUrlCache.containsKey(appMsgVo.getModuleCode())) {
                            headUrl = appIconUrlCache.get(appMsgVo.getModuleCode());
                        } else {
                            // With no controller, or when the lookup returns null, headUrl stays
                            // empty and nothing is cached. The row shows the default icon, and the
                            // next bind queries again.
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                module = ICContext.getInstance().getAppStoreController()
                                        .queryAppModuleByAppCode(appMsgVo.getModuleCode());
                                if (module != null) {
                                    headUrl = module.getIconUrl();
                                    appIconUrlCache.put(appMsgVo.getModuleCode(), module.getIconUrl());
                                }
                            }
                        }
                        moduleName = appMsgVo.getModuleName();
                    } else {
                        //获取应用名称
                        AppInfoVo app = null;
                        if (appIconUrlCache.containsKey(appMsgVo.getAppCode())) {
                            headUrl = appIconUrlCache.get(appMsgVo.getAppCode());
                        } else {
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                app = ICContext.getInstance().getAppStoreController()
                                        .queryAppInfoByCode(appMsgVo.getAppCode());
                                if (app != null) {
                                    headUrl = app.getIconUrl();
                                    appIconUrlCache.put(appMsgVo.getAppCode(), app.getIconUrl());
                                }
                            }
                        }
                        moduleName = appMsgVo.getAppName();
                    }
                    isRead = appMsgVo.isRead();
                    title = appMsgVo.getTitle();
                    msg = appMsgVo.getBody();
                    sendTime = appMsgVo.getSendTime();
                }
                break;
            }
            case TYPE_MSG_WC: {
                if (object instanceof WCNoticeMsgVo) {
                    WCNoticeMsgVo wcNotice = (WCNoticeMsgVo) object;
                    // This is a drawable name, not a URL. The common tail resolves it by resource
                    // identifier in the app package.
                    headUrl = "chat_icon_msg_wc";
                    if (cachMap != null && cachMap.get("wc") != null) {
                        moduleName = cachMap.get("wc");
                    } else {
                        moduleName = "圈动态";
                    }
                    sendTime = wcNotice.date;
                    title = wcNotice.title;
                    msg = BaseUtil.getFormatUserToName(wcNotice.content);
                    // Any positive value counts as read. Zero or negative values leave the unread
                    // dot visible.
                    isRead = (wcNotice.read > 0) ? true : false;

                    // Only inviteWcMember changes the action views. A verify value of 1 shows the
                    // accepted text, 2 shows the refused text, and any other value shows the
                    // operate label so the invite can be answered. Every other type, listed or
                    // not, keeps both views hidden.
                    if(!TextUtils.isEmpty(wcNotice.type)){
                        switch (wcNotice.type){
                            case "auser":
                                holder.mMsgOperateTv.setVisibility(View.GONE);
                                break;
                            case "modify":
                                holder.mMsgOperateTv.setVisibility(View.GONE);
                                break;
                            case "finish":
                                holder.mMsgOperateTv.setVisibility(View.GONE);
                                break;
                            case "comment":
                                holder.mMsgOperateTv.setVisibility(View.GONE);
                                break;
                            case "like":
                                holder.mMsgOperateTv.setVisibility(View.GONE);
                                break;
                            case "addWcMember":
                                holder.mMsgOperateTv.setVisibility(View.GONE);
                                break;
                            case "inviteWcMember":
                                switch (wcNotice.verify){
                                    case 1:
                                        holder.mMsgResultTv.setText("已同意");
                                        holder.mMsgResultTv.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        holder.mMsgResultTv.setText("已拒绝");
                                        holder.mMsgResultTv.setVisibility(View.VISIBLE);
                                        break;
                                    default:
                                        holder.mMsgOperateTv.setVisibility(View.VISIBLE);
                                        break;
                                }
                                break;
                        }
                    }
                }
                break;
            }
            case TYPE_MSG_SYS: {
                // The label is set before the instanceof check, so it applies to every system row.
                if (cachMap != null && cachMap.get("ic_sys") != null) {
                    moduleName = cachMap.get("ic_sys");
                } else {
                    moduleName = "通知";
                }
                if (object instanceof MessageUiVo) {
                    MessageUiVo mMessageVo = (MessageUiVo) object;
                    sendTime = mMessageVo.getSendTime();
                    title = context.getString(R.string.message_label_notice);
                    // The title defaults to the generic notice string. Only INTERACTIVE messages
                    // whose command is INVIT, TRANSFER_CHAT or APPLY get a specific title. The
                    // null check keeps equals from being called on a missing type.
                    if (null != mMessageVo.getMessageType() && mMessageVo.getMessageType().equals(MessageType.INTERACTIVE)) {
                        if (mMessageVo.getCommandType() == CommandType.INVIT) {
                            title =context.getString(R.string.message_label_invit_notice);
                        } else if (mMessageVo.getCommandType() == CommandType.TRANSFER_CHAT) {
                            title =context.getString(R.string.message_label_transfer_notice);
                        } else if (mMessageVo.getCommandType() == CommandType.APPLY) {
                            title =context.getString(R.string.message_label_apply_notice);
                        }
                    }
                    isRead = mMessageVo.isRead();
                    // The body is the bean's display text. Empty content yields no bean, so the
                    // body is blank and the content view is hidden below.
                    MessageIndicationBean bean=getMessageIndicationBean(mMessageVo);
                    if(bean != null){
                        msg = bean.getDisp();
                    }else{
                        msg="";
                    }
                    // The same JSON content is parsed a second time, to take the user id for the
                    // avatar URL. Gson returns null for null or empty input, which falls back to
                    // the built-in system drawable name.
                    SysInfoBean sysInfoBean = new Gson().fromJson(mMessageVo.getContent(), SysInfoBean.class);
                    if (sysInfoBean != null) {
                        headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(sysInfoBean.userId);
                    } else {
                        headUrl = "chat_icon_msg_sys";
                    }
                    holder.mMsgOperateTv.setVisibility(View.GONE);
                    holder.mMsgResultTv.setVisibility(View.GONE);
                    // For the three actionable commands, status NONE shows the operate label.
                    // ACCEPT, REFUSE, IGNORE and CANCEL each show their result text. Any other
                    // status shows the result view with empty text. Other commands show neither
                    // view.
                    int statue=mMessageVo.getMessageStatus();
                    if(mMessageVo.getCommandType() == CommandType.INVIT || mMessageVo.getCommandType() == CommandType.TRANSFER_CHAT || mMessageVo.getCommandType() == CommandType.APPLY){
                        if(MessageStatus.NONE.getValue() == statue){
                            holder.mMsgOperateTv.setVisibility(View.VISIBLE);
                        }else{
                            if(MessageStatus.ACCEPT.getValue() == statue){
                                holder.mMsgResultTv.setText(R.string.message_label_has_accept);
                                holder.mMsgResultTv.setVisibility(View.VISIBLE);
                            }else if(MessageStatus.REFUSE.getValue() == statue){
                                holder.mMsgResultTv.setText(R.string.message_label_has_refuse);
                                holder.mMsgResultTv.setVisibility(View.VISIBLE);
                            }else if(MessageStatus.IGNORE.getValue() == statue){
                                holder.mMsgResultTv.setText(R.string.message_label_has_ignore);
                                holder.mMsgResultTv.setVisibility(View.VISIBLE);
                            }else if(MessageStatus.CANCEL.getValue() == statue){
                                holder.mMsgResultTv.setText(R.string.message_label_has_cancel);
                                holder.mMsgResultTv.setVisibility(View.VISIBLE);
                            }else{
                                holder.mMsgResultTv.setText("");
                                holder.mMsgResultTv.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }
                break;
            }
            default: {
                break;
            }
        }

        // The status dot marks unread rows only.
        if (isRead) {
            holder.mStatusIv.setVisibility(View.GONE);
        } else {
            holder.mStatusIv.setVisibility(View.VISIBLE);
        }

        // Getters and lookups can supply null. It is normalized so that startsWith below cannot
        // throw.
        if (headUrl == null) {
            headUrl = "";
        }
        holder.mTypeTv.setText(moduleName);
        // Any value starting with "http", which includes "https", is loaded through ImageLoader.
        // Anything else is treated as a drawable name: for example, "chat_icon_msg_wc" is resolved
        // as "<package>:drawable/chat_icon_msg_wc". A result of 0, meaning no match, falls back to
        // the default icon.
        if (headUrl.startsWith("http")) {
            ImageLoader.getInstance().displayImage(headUrl, holder.headPic, options);
        } else {
            int resId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + headUrl, null, null);
            if (resId > 0) {
                holder.headPic.setImageResource(resId);
            } else {
                holder.headPic.setImageResource(R.drawable.chat_icon_msg_defult);
            }
        }

        if (TextUtils.isEmpty(title)) {
            holder.msgTitle.setVisibility(View.GONE);
        } else {
            holder.msgTitle.setVisibility(View.VISIBLE);
            holder.msgTitle.setText(title);
        }

        // With no body, the title may wrap to three lines. With a body, the title is held to one
        // line. Both limits are set explicitly because recycled rows keep the old value.
        if (TextUtils.isEmpty(msg)) {
            holder.msgContent.setVisibility(View.GONE);
            holder.msgTitle.setMaxLines(3);
        } else {
            holder.msgTitle.setMaxLines(1);
            holder.msgContent.setVisibility(View.VISIBLE);
            holder.msgContent.setText(msg);
        }

        // A send time of 0 from unknown or empty items is still passed through the formatter.
        holder.msgSendTime.setText(DateUtil.getChatTime(sendTime));
        // Anonymous listeners need a final reference. Both listeners are replaced on every bind,
        // so a recycled row reports its current position and item.
        final ViewHolder clickHolder=holder;
        holder.mMoreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(adapterOnItemOperate != null){
                   // The "more" action also passes the icon view, for example as an anchor. The
                   // "operate" action below uses the overload without a view.
                   adapterOnItemOperate.onItemClick("more",clickHolder.mMoreIv,getItem(position),position);
               }
            }
        });
        holder.mMsgOperateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(adapterOnItemOperate != null){
                    adapterOnItemOperate.onItemClick("operate",getItem(position),position);
                }
            }
        });
        return view;
    }

    /**
     * Returns null for empty content and otherwise the Gson parse of the whole content string.
     */
    private MessageIndicationBean getMessageIndicationBean(MessageUiVo mMessageVo){
        String content = mMessageVo.getContent();

        if(TextUtils.isEmpty(content)){
            return null;
        }
        return new Gson().fromJson(content, MessageIndicationBean.class);

    }


    /**
     * Holds the child views of one inflated row. It is stored as that row's tag so recycled rows
     * skip the view lookups.
     */
    class ViewHolder {
        RoundedImageView headPic;
        TextView mTypeTv;
        TextView msgTitle;
        TextView msgContent;
        TextView msgSendTime;
        TextView mMsgOperateTv;
        TextView mMsgResultTv;
        ImageView mMoreIv;
        ImageView mStatusIv;
    }

}
