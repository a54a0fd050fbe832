/*
 * Shows the detail page of one public account, whose id comes from the "id" intent extra. The
 * avatar loads at once; the name, description, subscription state and message-receive switch are
 * filled in, and their buttons wired, only after the detail request succeeds. Each action
 * (subscribe, unsubscribe, toggle receiving messages) shows a progress dialog and sends a request
 * with this activity as callback. success() then picks the matching branch by the request's tag,
 * on the UI thread. Subscribing stores the returned chat members and chat room locally and opens
 * the chat. Unsubscribing deletes the local chat room and broadcasts a close-chat action.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.bean.PublicAccountBean;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountCancel;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountDetail;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountOrder;
import com.velnevik.icolleague2.message.httpservice.request.SetPublicAccountReceiveMsg;
import com.velnevik.icolleague2.message.httpservice.response.PublicAccountDetailResponse;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BusinessNoDetailActivity extends ChatBaseActivity implements NetWorkCallback {

    private TextView mTitleTv, mBackTv;
    private TextView mPublicAccountNameTv, mPublicAccountDesTv, mAttentionTv, mDesOporateTv;
    private LinearLayout mCancelLayout;
    private RoundedImageView mPublicAccountPicIv;
    private ImageView receiveMsgIv;
    private DisplayImageOptions options;
    /**
     * Line count of the description, measured once after layout; expanding the description
     * restores this many lines.
     */
    private int mLineNum;
    /**
     * Read from the "fromChat" extra; when true, the enter button only closes this page instead of
     * opening a chat.
     */
    private boolean fromChat;
    /**
     * Public account id from the intent. It is used for the avatar URL, every request, the history
     * page extra and the chat room lookups.
     */
    private String id_2;

    /**
     * Sent back by finish(); set true only after a successful subscribe or unsubscribe.
     */
    private boolean refresh;

    /**
     * Used as the header title and as the suffix of the enter-button label; it starts empty so the
     * fallback below can apply.
     */
    String businessTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_no_detail);
        initView();
        initData();
    }

    private void initView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        // Takes the title of the contact entry whose id is "businessNo" or "officeAccount". The
        // loop never breaks, so if both are present the later one wins. A null list skips the
        // search.
        if (InitConfig.getInstance().contactList != null) {
            for (int i = 0; i < InitConfig.getInstance().contactList.size(); i++) {
                if (InitConfig.getInstance().contactList.get(i).id.equals("businessNo")
                        || InitConfig.getInstance().contactList.get(i).id.equals("officeAccount")) {
                    businessTitle = InitConfig.getInstance().contactList.get(i).title;
                }
            }
        }
        // Falls back to the localized label when no entry matched or its title was empty.
        if (TextUtils.isEmpty(businessTitle)) {
            businessTitle = getString(R.string.base_label_official_account);
        }
        // This header text is replaced by the account name once showData runs.
        mTitleTv.setText(businessTitle);
        mBackTv.setVisibility(View.VISIBLE);
        mPublicAccountPicIv = (RoundedImageView) findViewById(R.id.pubilc_account_pic_iv);
        mPublicAccountNameTv = (TextView) findViewById(R.id.public_account_name_tv);
        mPublicAccountDesTv = (TextView) findViewById(R.id.public_account_des_tv);
        mAttentionTv = (TextView) findViewById(R.id.public_account_attention_btn);
        mDesOporateTv = (TextView) findViewById(R.id.contact_operate_tv);
        mCancelLayout = (LinearLayout) findViewById(R.id.public_account_attention_layout);
        receiveMsgIv = (ImageView) findViewById(R.id.public_account_receive_msg_iv);
    }

    private void initData() {
        mBackTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // The same default header image is shown while loading and on failure, and is cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.base_default_header_img).showImageOnFail(R.drawable.base_default_header_img).cacheInMemory(true).cacheOnDisk(true).build();
        id_2 = getIntent().getStringExtra("id");
        fromChat = getIntent().getBooleanExtra("fromChat", false);
        // The avatar URL depends only on the id, so the picture appears even if the detail request
        // fails.
        ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadPublicNumHeadUrl(id_2), mPublicAccountPicIv, options);
        findViewById(R.id.public_account_history_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(BusinessNoDetailActivity.this, BusinessNoHistoryMsgActivity.class);
                intent.putExtra("id", id_2);
                startActivity(intent);
            }
        });
        // Runs last, so the request uses the id_2 read above.
        getData();
    }

    private void getData() {
        // Offline, only a toast is shown and no request is sent. showData then never runs, so the
        // action buttons stay unwired.
        if (NetWorkUtil.isNetworkConnected(BusinessNoDetailActivity.this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            NetWork.getInstance().sendRequest(new SetPublicAccountDetail(id_2), this);
        } else {
            Toast.makeText(BusinessNoDetailActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing for a null bean. Otherwise it fills the views and attaches every action
     * listener, so none of them work until a detail reply has arrived.
     */
    private void showData(final PublicAccountBean bean) {
        if (bean != null) {
            mTitleTv.setText(bean.name);
            // The description stays hidden until the posted runnable below has measured and
            // clipped it, so it never appears first at full length.
            mPublicAccountDesTv.setVisibility(View.INVISIBLE);
            mPublicAccountNameTv.setText(bean.name);
            mPublicAccountDesTv.setText(bean.des);
            // isSubscribed == 1 shows the unsubscribe layout and hides the subscribe button; any
            // other value does the reverse.
            if (bean.isSubscribed == 1) {
                mCancelLayout.setVisibility(View.VISIBLE);
                mAttentionTv.setVisibility(View.GONE);
            } else {
                mCancelLayout.setVisibility(View.GONE);
                mAttentionTv.setVisibility(View.VISIBLE);
            }
            // The "on"/"off" tag records the current receive state; the toggle listener reads it
            // to choose the value to send.
            if (bean.isReceiveMsg == 1) {
                receiveMsgIv.setTag("on");
                receiveMsgIv.setBackgroundResource(R.drawable.base_turnon);
            } else {
                receiveMsgIv.setTag("off");
                receiveMsgIv.setBackgroundResource(R.drawable.base_turnoff);
            }
            // subscribeType 1 hides the unsubscribe control. There is no else branch, so this only
            // ever hides it.
            if (bean.subscribeType == 1) {
                findViewById(R.id.public_account_cancel_tv).setVisibility(View.GONE);
            }
            findViewById(R.id.public_account_attention_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setAttentionRequest();
                }
            });
            receiveMsgIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Sends the opposite of the current state: "on" sends "0", anything else sends
                    // "1". The icon changes only after the server confirms, in success().
                    if (TextUtils.equals((String) receiveMsgIv.getTag(), "on")) {
                        setPublicAccountReceiveMsgRequest("0");
                    } else {
                        setPublicAccountReceiveMsgRequest("1");
                    }
                }
            });

            TextView detailTv = (TextView) findViewById(R.id.public_account_detail);
            // The label is the localized "enter" prefix followed by businessTitle.
            detailTv.setText(getString(R.string.message_label_enter_official_account) + businessTitle);
            findViewById(R.id.public_account_detail).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When not opened from a chat, it looks up the SUBSCRIBE chat room created by
                    // this account. If it has a chat id, any open ChatActivity is closed and a new
                    // one is started for that room. This page finishes in every case.
                    if (!fromChat) {
                        ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(id_2, ChatType.SUBSCRIBE.getVlaue());
                        if (chatRoomVo != null && !TextUtils.isEmpty(chatRoomVo.getChatId())) {
                            ConfigUtil.getInst().finishActivityByName("ChatActivity");
                            Intent intent = new Intent(BusinessNoDetailActivity.this, ChatActivity.class);
                            intent.putExtra("chatId", chatRoomVo.getChatId());
                            intent.putExtra("isChatRoomExist", true);
                            startActivity(intent);
                        } else {
                            // Shown when no local chat room with an id exists; the message asks
                            // the user to follow the account again.
                            Toast.makeText(BusinessNoDetailActivity.this, "数据异常，请重新关注", Toast.LENGTH_SHORT).show();
                        }
                    }
                    finish();
                }
            });
            findViewById(R.id.public_account_cancel_tv).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    cancelAttentionRequest();
                }
            });

            // Posted so it runs after layout, when getLineCount reflects the wrapped text. For
            // example, 7 lines (> 5) is clipped to 3 with an "all text" toggle. 5 lines is shown
            // in full with no toggle.
            mPublicAccountDesTv.post(new Runnable() {

                @Override
                public void run() {
                    mLineNum = mPublicAccountDesTv.getLineCount();
                    if (mLineNum > 5) {
                        mDesOporateTv.setText(R.string.base_label_all_text);
                        mDesOporateTv.setVisibility(View.VISIBLE);
                        mPublicAccountDesTv.setMaxLines(3);
                    } else {
                        mDesOporateTv.setVisibility(View.GONE);
                    }
                    mPublicAccountDesTv.setVisibility(View.VISIBLE);
                }
            });
            mDesOporateTv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The current state is read from the toggle's label. Expanding sets the max
                    // lines to the measured mLineNum; collapsing goes back to 3.
                    if (TextUtils.equals(mDesOporateTv.getText().toString(), getString(R.string.base_label_all_text))) {
                        mDesOporateTv.setText(R.string.base_label_pack_up);
                        mPublicAccountDesTv.setMaxLines(mLineNum);
                    } else {
                        mPublicAccountDesTv.setMaxLines(3);
                        mDesOporateTv.setText(R.string.base_label_all_text);
                    }
                }
            });
        }
    }

    /**
     * The reply is handled in the "SetPublicAccountOrder" branch of success().
     */
    private void setAttentionRequest() {
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new SetPublicAccountOrder(id_2), this);
    }

    /**
     * The reply is handled in the "SetPublicAccountCancel" branch of success().
     */
    private void cancelAttentionRequest() {
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new SetPublicAccountCancel(id_2), this);
    }

    private void setPublicAccountReceiveMsgRequest(String isReceiveMsg) {
        DialogUtil.getInstance().showProgressDialog(this);
        // isReceiveMsg is also passed as an extra parameter. It comes back as params[0] in
        // success(), which shows the state that was asked for.
        NetWork.getInstance().sendRequest(new SetPublicAccountReceiveMsg(id_2, isReceiveMsg), this, isReceiveMsg);
    }

    @Override
    public void success(final String responseString, final Response response, final Object... params) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    Request request = response.request();
                    if (!TextUtils.isEmpty(responseString) && request != null && request.tag() != null) {
                        String tag = request.tag().toString();
                        switch (tag) {
                            case "SetPublicAccountDetail":
                                try {
                                    PublicAccountDetailResponse result = new Gson().fromJson(responseString, PublicAccountDetailResponse.class);
                                    // Code "1000" means success; any other code shows the server's
                                    // message.
                                    if (result != null && TextUtils.equals(result.code, "1000")) {
                                        showData(result.data);
                                    } else {
                                        Toast.makeText(BusinessNoDetailActivity.this, result.message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "SetPublicAccountCancel":
                                try {
                                    BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
                                    if (baseResponse != null && TextUtils.equals(baseResponse.code, "1000")) {
                                        // 关闭聊天
                                        ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(id_2);
                                        if (chatRoomVo != null && !TextUtils.isEmpty(chatRoomVo.getChatId())) {
                                            ChatDBUtil.getInstance().deleteChatRoom(chatRoomVo.getChatId());
                                        }
                                        Intent intent = new Intent(Constants.getCloseChatReceiverAction(BusinessNoDetailActivity.this));
                                        LocalBroadcastManager.getInstance(BusinessNoDetailActivity.this).sendBroadcast(intent);
                                        // Set before finish() so the returned result carries it.
                                        refresh = true;
                                        finish();
                                    } else {
                                        Toast.makeText(BusinessNoDetailActivity.this, baseResponse.message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Only this branch shows a generic failure toast on a parse
                                    // error; the other branches just print the stack trace.
                                    Toast.makeText(BusinessNoDetailActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case "SetPublicAccountOrder":
                                try {
                                    // The reply stays a JSONObject because the member and chat
                                    // room factories below take the raw data object and its
                                    // chatMembers array.
                                    JSONObject result = new JSONObject(responseString);
                                    // Success needs both code "1000" and a data object; code
                                    // "1000" without data falls to the message toast.
                                    if (TextUtils.equals(result.getString("code"), "1000") && result.has("data")) {
                                        JSONObject data = result.getJSONObject("data");
                                        List<ChatMemberEntity> chatMembers = new ArrayList<>();
                                        if (data.has("chatMembers")) {
                                            chatMembers.addAll(ChatMemberFactory.getInstance().buildOfficeAccountChatMemberEntityList(data.getJSONArray("chatMembers")));
                                        }
                                        // The members are saved before the chat room is built and
                                        // stored. An empty list is saved when the reply has no
                                        // chatMembers.
                                        ChatMemberDBUtil.getInstance().batchAllChatMembers(chatMembers);
                                        ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(data);
                                        ChatDBUtil.getInstance().addOrUpdateChatRoom(chatRoomEntity);
                                        Intent intent = new Intent(BusinessNoDetailActivity.this, ChatActivity.class);
                                        // getString throws if chatId is missing. The exception is
                                        // caught below, so no chat opens even though the room was
                                        // already stored.
                                        intent.putExtra("chatId", data.getString("chatId"));
                                        intent.putExtra("isChatRoomExist", true);
                                        startActivity(intent);
                                        refresh = true;
                                        finish();
                                    } else {
                                        Toast.makeText(BusinessNoDetailActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case "SetPublicAccountReceiveMsg":
                                try {
                                    BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
                                    if (baseResponse != null && TextUtils.equals(baseResponse.code, "1000")) {
                                        // params[0] is the value that was sent: "1" turns the icon
                                        // on, anything else turns it off. Without params the icon
                                        // stays unchanged.
                                        if (params != null && params.length > 0) {
                                            if (TextUtils.equals((String) params[0], "1")) {
                                                receiveMsgIv.setTag("on");
                                                receiveMsgIv.setBackgroundResource(R.drawable.base_turnon);
                                            } else {
                                                receiveMsgIv.setTag("off");
                                                receiveMsgIv.setBackgroundResource(R.drawable.base_turnoff);
                                            }
                                        }
                                    } else {
                                        Toast.makeText(BusinessNoDetailActivity.this, baseResponse.message, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int errorCode, String errorContent, final Object... params) {
        try {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("refresh", refresh);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkObserver.getInstance().removeObserver(this, BusinessNoDetailActivity.class);
        mTitleTv = null;
        mBackTv = null;
        mPublicAccountNameTv = null;
        mPublicAccountPicIv = null;
        mPublicAccountDesTv = null;
        mAttentionTv = null;
        mDesOporateTv = null;
        mCancelLayout = null;
        receiveMsgIv = null;
        options = null;
    }
}
