/*
 * Binds one public-account chat message to its row view: refresh parses the message's JSON content
 * into a list of article beans shown through BusinessNumContentAdapter, shows or hides the
 * timestamp, and installs click and long-click handlers on the list. A caller creates the holder
 * once per row view and must call setmMessageUiVo before refresh, because refresh reads the
 * message, the previous message time and the chat room stored there. mDatas is shared by reference
 * with the adapter and the click listener, so it is cleared and refilled in place and never
 * replaced. The collect request reports back through this object's success and fail callbacks,
 * which show toasts on the UI thread.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.BusinessNumContentAdapter;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountBean;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountConent;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.view.QuickAction;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 聊天类布局,公众号view
 */
public class ChatPublicAccountHolderView implements NetWorkCallback {
    private TextView date;
    private CustomListView mListView;
    protected Context mContext;
    private MessageUiVo mMessageUiVo;
    protected ChatRoomVo mChatRoomVo;
    /**
     * Send time of the preceding message; refresh compares it with this message's send time to
     * decide whether the date header appears.
     */
    protected long mPreMessageTime;
    /**
     * 公众号内容
     */
    protected List<MessagePublicAccountBean> mDatas;
    /**
     * Holds mDatas itself, so any change to the articles must go through mDatas followed by
     * notifyDataSetChanged.
     */
    protected BusinessNumContentAdapter mAdapter;

    /**
     * The row view must contain the datetime and listView ids; the adapter starts bound to the
     * empty list that setPublicAccountData later fills.
     */
    public ChatPublicAccountHolderView(Context context, View view) {
        this.mContext = context;
        date = (TextView) view.findViewById(R.id.datetime);
        mListView = (CustomListView) view.findViewById(R.id.listView);
        mDatas = new ArrayList<>();
        mAdapter = new BusinessNumContentAdapter(mContext, mDatas);
        mListView.setAdapter(mAdapter);
    }

    public void setPublicAccountData(List<MessagePublicAccountBean> list) {
        // Clearing happens even for a null or empty list, so a message without articles shows an
        // empty list rather than the articles of the row bound before it.
        mDatas.clear();
        if (null != list && 0 < list.size()) {
            mDatas.addAll(list);
        }
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Only stores state; nothing on screen changes until refresh runs.
     */
    public void setmMessageUiVo(MessageUiVo mMessageUiVo, long preMessageTime, ChatRoomVo chatRoomVo) {
        this.mMessageUiVo = mMessageUiVo;
        this.mPreMessageTime = preMessageTime;
        this.mChatRoomVo = chatRoomVo;
    }

    public void refresh() {
        if (mMessageUiVo != null) {
            date.setText(TimeUtil.getChatTime(mMessageUiVo.getSendTime()));
            // The threshold is 300000 ms: a gap of 400000 ms shows the date, a gap of 200000 ms
            // hides it.
            boolean showTime = ((mMessageUiVo.getSendTime() - mPreMessageTime) > 5 * 60 * 1000);
            date.setVisibility(showTime ? View.VISIBLE : View.GONE);
            // 更新数据
            try {
                Gson gson = new Gson();
                // A parse error is caught below and skips setPublicAccountData, as does a null
                // result, so the list keeps the articles from the previous binding.
                MessagePublicAccountConent content = gson.fromJson(mMessageUiVo.getContent(), MessagePublicAccountConent.class);
                // Set before setPublicAccountData so the notifyDataSetChanged inside it redraws
                // with this message's time.
                mAdapter.setSendTime(mMessageUiVo.getSendTime());
                if (null != content) {
                    setPublicAccountData(content.data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The listener reads mDatas by position at click time, so it follows whatever articles
            // the latest refresh loaded.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {

                    try {
                        CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));
                        String url = mDatas.get(position).url;
                        // A non-empty relative link gets the contact domain prepended with its
                        // last character removed: a domain of "D/" and a link of "/p" give "D/p".
                        if (!TextUtils.isEmpty(mDatas.get(position).url) && !mDatas.get(position).url.startsWith("http")) {
                            url = ConfigUtil.getInst().getContactDomain().substring(0, ConfigUtil.getInst()
                                    .getContactDomain().length() - 1) + url;
                        }

                        // These values are sent as one JSON string to whichever browser ends up
                        // opening the link.
                        JSONObject params = new JSONObject();
                        params.put("OA_APPCODE", "");
                        params.put("OA_APPID", mChatRoomVo.getCreaterId());
                        params.put("OA_FROM", "officeAccount");
                        params.put("OA_IMG_URL", mDatas.get(position).picUrl);
                        params.put("OA_FORCE_SHOW_TITLE", true);
                        params.put("OA_CONTENT_DES", mChatRoomVo.getTitle());

                        // The EMM_OPEN manifest meta-data chooses between the EMM browser and the
                        // web-view plugin; if the chosen controller is null nothing opens, yet the
                        // action log below is still written.
                        if (AppManagerUtil.getBooleanMetaDataByKey(mContext, "EMM_OPEN")) {
                            if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                ICContext.getInstance().getEMMICAppStoreController().openEMMBrowserActivity(mContext, url, "",
                                        mDatas.get(position).title, params.toString());
                            }
                        } else {

                            ArrayList<MoreMenuItemBean> menuItemBeens = new ParseXmlFile().getMoreMenuOperateItmeBean(mContext);
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                // mContext is cast to Activity here; a failed cast is caught
                                // below, and the click then does nothing.
                                Intent intent = ICContext.getInstance().getAppStoreController()
                                        .getWebViewPluginIntent((Activity) mContext, url, "",
                                                mDatas.get(position).title,
                                                "4", "");
                                intent.putExtra("params", params.toString());
                                intent.putExtra("moreItemMenuBgResId", R.drawable.base_more_selector);
                                intent.putExtra("moreItemMenus", menuItemBeens);
                                mContext.startActivity(intent);
                            }
                        }
                        ICActionLogUtil.getInstance().addActionLogBykey("chatPageActiong", "businessNumPageAction");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // A long press on any article opens the menu with type "expand" and consumes the
            // event, so no click follows it.
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    showChildQuickActionBar(view, "expand");
                    return true;
                }

            });
        }
    }

    /**
     * The type argument is passed unchanged to collected, which turns it into a content kind.
     */
    public void showChildQuickActionBar(View showAsDropDown, String type) {
        // instantiate quick action
        QuickAction mQuickAction = new QuickAction(mContext, 0);
        // add action items into QuickAction
        ActionItem selfOperateItem = new ActionItem("1", mContext.getString(R.string.base_menu_bottom_delete));
        mQuickAction.addActionItem(selfOperateItem);
        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, String actionId) {
                switch (actionId) {
                    case "1":// 删除
                        List<String> ids = new ArrayList<String>();
                        // The id is the whole message's id, not that of the pressed article.
                        ids.add(mMessageUiVo.getMessageId());
                        // Without a connection only a toast is shown and no request is made.
                        if (NetWorkUtil.isNetworkConnected(mContext)) {
                            DialogUtil.getInstance().showProgressDialog(mContext);
                            MessageServiceUtil.deleteMessage(mMessageUiVo.getChatId(), ids);
                        } else {
                            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case "3":// 收藏
                        collected(type);
                        break;
                }

            }
        });
        mQuickAction.show(showAsDropDown);
    }

    private void collected(String type) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            // The type is mapped to a kind from 0 to 5; an unknown type stays -1, so content
            // remains empty in the request.
            int temp = -1;
            switch (type) {
                case "text":
                    temp = 0;
                    break;
                case "expand":// 其他
                    temp = 1;
                    break;
                case "voice":// 语音
                    temp = 2;
                    break;
                case "image":// 图片
                    temp = 3;
                    break;
                case "vedio":// 短视频
                    temp = 4;
                    break;
                case "file":// 文件
                    temp = 5;
                    break;
            }
            // 文本、其他
            String content = "";
            // Text and "expand" messages send their JSON content; voice, image, video and file
            // messages send only their attachment id.
            if (temp == 0 || temp == 1) {
                content = mMessageUiVo.getContent();
            } else if (temp >= 2 && temp <= 5) {// 语音、图片、短视频、文件
                content = mMessageUiVo.getAttachId();
            }
            // Passing this as the callback makes the response arrive in success or fail below.
            NetWork.getInstance().sendRequest(new AddCollectionRequest(type,
                    mContext.getString(R.string.message_label_message), content, mMessageUiVo.getSenderId(),
                    mMessageUiVo.getSenderName(), mContext.getPackageName() + ".message", "公众号"), this);
        } else {
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(final String responseString, Response response, final Object... param) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // getString throws when the "message" key is absent, which leads to the
                        // failure toast; an empty message falls back to the default success text.
                        String msg = jsonObject.getString("message");
                        if (TextUtils.isEmpty(msg))
                            msg = mContext.getString(R.string.base_toast_collected_success);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both the success and the error branch, so the progress dialog
                    // shown by collected is always dismissed.
                    DialogUtil.getInstance().cancelProgressDialog();

                }

            });
        }
    }

    @Override
    public void fail(int paramInt, String responseString, final Object... paramVarArgs) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    DialogUtil.getInstance().cancelProgressDialog();
                }

            });
        }

    }

}
