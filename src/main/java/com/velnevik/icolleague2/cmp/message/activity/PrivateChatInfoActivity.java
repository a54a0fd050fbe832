/*
 * Shows the settings screen for a one-to-one chat named by the "chatId" intent extra. It fetches
 * the chat details over HTTP, fills in the partner's avatar and name, and shows the pin, feedback
 * and do-not-disturb flags as on/off toggle images. Tapping a toggle sends a modify request with
 * the opposite value; on success the new value is written into the cached detail bean and the
 * toggles are redrawn. The add button opens a contact picker, and its result becomes a member-id
 * list for a new discussion group. Pushed protocol responses reach receive(), go through a
 * weak-reference handler, and either reload the details or close the chat.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.response.MessageIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;
import com.velnevik.icolleague2.message.httpservice.request.ModifyChatInfoRequest;
import com.velnevik.icolleague2.message.httpservice.response.ChatDetailResponse;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.sdktools.net.entity.JQBaseResponse;
import com.velnevik.sdktools.net.util.JQNetWorkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 
 * @title 同事会话信息界面
 */
public class PrivateChatInfoActivity extends ChatBaseActivity implements IMessageObserver {

    /*聊天组群Id*/
    public String chatId;

    private TextView headerBarTvTitle;
    private RoundedImageView headImage;
    private TextView nameTextView;
    /**
     * Empty until the details load, then set from the chat's creatorId; it keys the avatar URL,
     * the contact-detail extra and the first id in the invite list.
     */
    public String senderId;
    /**
     * Hidden when the "unedit" extra is true, so the invite flow cannot be started from this
     * screen.
     */
    private RoundedImageView infoAddBtn;
    /*设置置顶*/
    private ImageView setTopIv;
    /*设置消息免打扰*/
    private ImageView setUnDisturbIv;
    /*设置反馈*/
    private ImageView setFeadBackIv;
    /*聊天组群详细信息*/
    private ChatDetailBean chatRoomVo;

    /**
     * Created in onCreate on the main thread, so posted messages are handled there; nulled in
     * onDestroy, which makes receive() stop posting.
     */
    private MyHandler mHandler;

    /**
     * Holds the last contact list returned by the picker; it is only read inside onActivityResult.
     */
    private ArrayList<ContactVo> contactList;

    /**
     * Read from the intent with a default of false, so the add button shows unless the caller asks
     * otherwise.
     */
    private boolean unedit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_info);

        mHandler = new MyHandler(this);

        // Both registrations are paired with removeObserver calls in onDestroy; messages of these
        // types are routed through receive() to MyHandler.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);

        // Order matters: findViews reads chatId from the intent and binds the views that
        // initListener and getChatRoomDetail use, so it must run first.
        findViews();
        initListener();
        getChatRoomDetail();
        showBackButton();
    }

    private void findViews() {
        infoAddBtn = (RoundedImageView) findViewById(R.id.private_info_head_add);
        headImage = (RoundedImageView) findViewById(R.id.private_info_head_img);
        nameTextView = (TextView) findViewById(R.id.item_contact_name);

        setFeadBackIv = (ImageView) findViewById(R.id.set_feedback_iv);
        setUnDisturbIv = (ImageView) findViewById(R.id.set_disturb_iv);
        setTopIv = (ImageView) findViewById(R.id.set_top_iv);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        // A missing extra leaves chatId null, and getChatRoomDetail then closes the screen.
        chatId = getIntent().getStringExtra("chatId");
        unedit = getIntent().getBooleanExtra("unedit", false);
        headerBarTvTitle.setText(R.string.message_title_private_chat_info);
        if(unedit){
            infoAddBtn.setVisibility(View.GONE);
        }
    }

    /**
     * @title 获取群聊组详情
     */
    private void getChatRoomDetail() {
        // Without a chat id there is nothing to show, so the screen finishes instead of sending a
        // request.
        if (TextUtils.isEmpty(chatId)) {
            finish();
            return;
        }
        // With no connection only a toast is shown; the toggles keep their layout defaults and
        // chatRoomVo stays null, so toggle taps do nothing.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);

            MessageIndicationTool.getChatInfo(chatId, new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    // A response arriving after the user left is dropped before touching any
                    // views.
                    if (PrivateChatInfoActivity.this.isFinishing()) {
                        return;
                    }
                    // UI work and parsing are moved onto the UI thread with runOnUiThread, because
                    // views and toasts may only be touched there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Gson gson = new Gson();
                                ChatDetailResponse chatDetailResponse = gson.fromJson(responseString, ChatDetailResponse.class);
                                // Code "1006" shows the server's message and closes the screen;
                                // any code other than "1006" or "1000" only dismisses the progress
                                // dialog.
                                if (TextUtils.equals(chatDetailResponse.code, "1006")) {
                                    Toast.makeText(PrivateChatInfoActivity.this, chatDetailResponse.message, Toast.LENGTH_SHORT).show();
                                    finish();
                                } else if (TextUtils.equals(chatDetailResponse.code, "1000") && chatDetailResponse.data != null) {
                                    // Status 0 means this user is no longer in the chat: the local
                                    // chat row, its messages and its members are deleted, a
                                    // close-chat broadcast is sent and the screen finishes.
                                    if (chatDetailResponse.data.status == 0) {//状态为0，被移除了
                                        ChatDBUtil.getInstance().deleteChatRoom(chatId);
                                        MessageDBUtil.getInstance().deleteMessageByChatRoom(chatId);
                                        ChatMemberDBUtil.getInstance().deleteAllChatMember(chatId);
                                        Intent intent = new Intent(Constants.getCloseChatReceiverAction(PrivateChatInfoActivity.this));
                                        LocalBroadcastManager.getInstance(PrivateChatInfoActivity.this).sendBroadcast(intent);
                                        Toast.makeText(PrivateChatInfoActivity.this, R.string.message_toast_msg_not_in_group, Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        // Otherwise the bean is cached, because the toggle
                                        // handlers and modifyChat read and update it later.
                                        chatRoomVo = chatDetailResponse.data;
                                        refreshData();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

                @Override
                public void fail(int i, String s, Object... args) {
                    if (PrivateChatInfoActivity.this.isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(PrivateChatInfoActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * @title 填充群组数据
     */
    private void refreshData() {
        // Both guards make this a no-op before a successful detail load.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        ChatDetailBean chatDetailBean = chatRoomVo;
        if (chatDetailBean == null) {
            return;
        }
        // Toggles are drawn first so they reflect the bean even if the avatar load is slow.
        refreshChatView();
        senderId = chatDetailBean.creatorId;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_default_header_img)
                .showImageForEmptyUri(R.drawable.base_default_header_img)
                .showImageOnFail(R.drawable.base_default_header_img)
                .build();
        // The avatar URL is derived from the partner id; the default header image is shown while
        // loading, for an empty URI and on failure.
        String headerUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(senderId);
        ImageLoader.getInstance().displayImage(headerUrl, headImage, options);
        nameTextView.setText(chatDetailBean.title);
        // The click listener is replaced on every refresh and always opens the contact detail for
        // the current senderId through an implicit action.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开联系人详情
                try {
                    Intent it = new Intent();
                    it.setAction(getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                    it.putExtra("userid", senderId);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refreshChatView() {
        if (chatRoomVo == null) {
            return;
        }

        // Any positive flag counts as on; 0 or a negative value shows the off image. The other two
        // toggles follow the same rule.
        if (chatRoomVo.isTop > 0) {
            setTopIv.setImageResource(R.drawable.base_turnon);
        } else {
            setTopIv.setImageResource(R.drawable.base_turnoff);
        }

        if (chatRoomVo.isFeedback > 0) {
            setFeadBackIv.setImageResource(R.drawable.base_turnon);
        } else {
            setFeadBackIv.setImageResource(R.drawable.base_turnoff);
        }

        if (chatRoomVo.isDnd > 0) {
            setUnDisturbIv.setImageResource(R.drawable.base_turnon);
        } else {
            setUnDisturbIv.setImageResource(R.drawable.base_turnoff);
        }

    }

    /**
     * @param type 修改类型：4：修改置顶，5：修改反馈，6：设置消息免打扰
     * @param data 置顶：0(取消)、1（置顶） 反馈 0(取消)、1（反馈） 消息免打扰：0(取消)、1（设置）
     */
    private void modifyChat(final int type, final String data) {

        // Connectivity is checked here with JQNetWorkUtils, not the NetWorkUtil used for the
        // detail request.
        if (JQNetWorkUtils.isNetworkAvailable(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            // type and data are also passed as trailing arguments to sendRequest, and the success
            // callback reads them back from args; for example, with isTop 1 a tap sends (4, "0"),
            // and on code 1000 args[0] is 4, isTop becomes parseInt("0") = 0 and the pin toggle
            // turns off.
            NetWork.getInstance().sendRequest(new ModifyChatInfoRequest(chatId, type, data), new NetWorkCallback() {
                @Override
                public void success(final String s, Response response, final Object... args) {
                    if (PrivateChatInfoActivity.this.isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            // The generic failure text is the fallback; once the body parses, the
                            // server's message replaces it and is what the user sees for any code
                            // other than 1000.
                            String errMsg = getString(R.string.base_toast_request_fail);
                            try {
                                Gson gson = new Gson();
                                JQBaseResponse baseResult = gson.fromJson(s, JQBaseResponse.class);
                                errMsg = baseResult.message;
                                if (baseResult.code == 1000) {
                                    // args[0] arrives autoboxed from the int type, so it is cast
                                    // back to Integer; a type other than 4, 5 or 6 changes nothing
                                    // but still redraws.
                                    switch ((Integer) args[0]) {
                                        case 4:
                                            chatRoomVo.isTop = Integer.parseInt((String) args[1]);
                                            break;
                                        case 5:
                                            chatRoomVo.isFeedback = Integer.parseInt((String) args[1]);
                                            break;
                                        case 6:
                                            chatRoomVo.isDnd = Integer.parseInt((String) args[1]);
                                            break;
                                    }
                                    refreshChatView();
                                    // Returning here skips the error toast below, which is reached
                                    // only for a code other than 1000 or a parse failure.
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(PrivateChatInfoActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void fail(int i, String s, Object... args) {
                    // As in the success path, a finished activity ignores the callback, so no
                    // toast appears after leaving.
                    if (PrivateChatInfoActivity.this.isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(PrivateChatInfoActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, type, data);
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    private void initListener() {
        infoAddBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 邀请联系人加入讨论组
                // The chat partner is known only once the details have loaded, so load them again
                // instead of opening the picker.
                if (TextUtils.isEmpty(senderId)) {
                    getChatRoomDetail();
                    return;
                }
                try {
                    Intent it = new Intent();
                    it.setAction(getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
                    // The picker is started with request code 20, which onActivityResult matches
                    // before reading its result.
                    it.putExtra("Mode", 35);
                    startActivityForResult(it, 20);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.cleanChatLogLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(PrivateChatInfoActivity.this);
                // Clearing is confirmed first; cancel only dismisses the dialog and leaves the
                // stored messages untouched.
                builder.setMessageColor("#333333").setMessage(R.string.message_dialog_clear_message).setNegativeButton(R.string.base_label_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the locally stored messages for this chat are deleted; a
                        // clear-message broadcast with clearAll set to true is then sent so
                        // listeners can reset their views.
                        MessageDBUtil.getInstance().deleteMessageByChatRoom(chatId);
                        DialogUtil.showToast(PrivateChatInfoActivity.this, getString(R.string.message_toast_clear_message_success));
                        Intent intent = new Intent(Constants.getClearMessageAction(PrivateChatInfoActivity.this));
                        intent.putExtra("clearAll", true);
                        LocalBroadcastManager.getInstance(PrivateChatInfoActivity.this).sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        findViewById(R.id.searchChatLogLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrivateChatInfoActivity.this, SearchChatLogActivity.class);
                intent.putExtra("chatId", chatId);
                // The chat type is sent as a string, taken from the PRIVATE value of ChatType.
                intent.putExtra("chatType", ChatType.PRIVATE.getVlaue() + "");
                startActivity(intent);
            }
        });

        findViewById(R.id.setChatBgLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background screen gets only the chat id, so any choice made there is keyed
                // by this chat.
                Intent intent = new Intent(PrivateChatInfoActivity.this, ChatSettingBgActivity.class);
                intent.putExtra("chatId", chatId);
                startActivity(intent);
            }
        });

        setTopIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until details have loaded; after that each tap sends the
                // inverse of the cached flag, for example isTop 0 sends "1".
                if (chatRoomVo != null) {
                    modifyChat(4, (chatRoomVo.isTop > 0) ? "0" : "1");
                }
            }
        });

        setFeadBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatRoomVo != null) {
                    modifyChat(5, (chatRoomVo.isFeedback > 0) ? "0" : "1");
                }
            }
        });
        setUnDisturbIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatRoomVo != null) {
                    modifyChat(6, (chatRoomVo.isDnd > 0) ? "0" : "1");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 20 is processed; any other activity result is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 20) {
            contactList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
            if (contactList == null) {
                return;
            }
            // The partner is always first, then each picked contact that is not the partner; for
            // partner A and picks [A, B] the list is [A, B].
            List<String> idList = new ArrayList<String>();
            idList.add(senderId);// 加入单聊的人
            //去除重复用户
            for (int i = 0; i < contactList.size(); i++) {
                if (!TextUtils.equals(senderId, contactList.get(i).getContactId())) {
                    idList.add(contactList.get(i).getContactId());

                }
            }
            // A size of 1 means nothing beyond the partner was picked (for example picks [A] give
            // [A]), so no group is requested.
            if (idList.size() == 1) {
                Toast.makeText(this, R.string.message_toast_select_at_least_one, Toast.LENGTH_SHORT).show();
                return;
            }
            // Creation is asynchronous; this screen reacts to pushed responses only through
            // receive() and MyHandler.
            MessageServiceUtil.createDiscussChat(idList);

        }
    }


    /**
     * Static with a weak reference, so messages still queued do not keep a destroyed activity in
     * memory.
     */
    public static class MyHandler extends Handler {

        private final WeakReference<PrivateChatInfoActivity> mActivity;

        public MyHandler(PrivateChatInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped.
            if (mActivity.get() == null) {
                return;
            }
            // msg.obj is expected to be the protocol message that receive() attached; the switch
            // uses its numeric type.
            IcolleagueProtocol.Message middleResp = (IcolleagueProtocol.Message) msg.obj;
            IcolleagueProtocol.Response resp = middleResp.getResponse();
            switch (middleResp.getType().getNumber()) {

                // Type 22 dismisses the progress dialog and, on success, reloads the details so
                // the toggles show server state; on failure a generic toast is shown.
                case 22:
                    DialogUtil.getInstance().cancelProgressDialog();
                    if (resp.getResultFlag()) {
                        mActivity.get().getChatRoomDetail();
                    } else {
                        DialogUtil.showToast(mActivity.get(), mActivity.get().getResources().getString(R.string.base_toast_request_fail));
                    }
                    break;

                // Type 10 on success shows a toast, broadcasts the close-chat action (built from
                // the application context) and finishes this screen; on failure it shows the
                // server's error description, or a generic message if that is empty. Other type
                // numbers are ignored.
                case 10:
                    DialogUtil.getInstance().cancelProgressDialog();
                    if (resp.getResultFlag()) {
                        DialogUtil.showToast(mActivity.get(), mActivity.get().getResources().getString(R.string.message_toast_new_discuss_success));
                        Intent intent = new Intent(Constants.getCloseChatReceiverAction(ICContext.getInstance()
                                .getAndroidContext()));
                        LocalBroadcastManager.getInstance(mActivity.get()).sendBroadcast(intent);
                        mActivity.get().finish();
                    } else {
                        DialogUtil.showToast(
                                mActivity.get(),
                                TextUtils.isEmpty(resp.getErrorDescription()) ? mActivity.get().getString(R.string.message_toast_new_fail) : resp
                                        .getErrorDescription());
                    }
                    break;

            }
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message msg) {
        // The subject may call from any thread; posting to mHandler moves the work to the main
        // thread, and after onDestroy nulls the handler nothing is posted.
        if (mHandler != null) {
            Message hanlderMsg = new Message();
            hanlderMsg.obj = msg;
            mHandler.sendMessage(hanlderMsg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both observer registrations from onCreate are undone so the subject stops delivering to
        // this activity.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        // The progress dialog is dismissed so it does not outlive the activity, and then the
        // references are cleared.
        DialogUtil.getInstance().cancelProgressDialog();
        chatId = null;
        senderId = null;
        headerBarTvTitle = null;
        headImage = null;
        nameTextView = null;
        infoAddBtn = null;
        infoAddBtn = null;
        mHandler = null;
        contactList = null;
    }
}
