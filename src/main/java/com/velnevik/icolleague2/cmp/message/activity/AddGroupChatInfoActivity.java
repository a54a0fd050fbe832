/*
 * Shows the details of a group chat and lets the user ask to join it. The chat id comes in from
 * the intent. onCreate binds the views, sets the header and avatar from that id, wires the
 * buttons, then fetches the chat detail over the network. A successful detail response is kept in
 * chatRoomVo, and the all-members link waits for it before opening the member list. The join
 * button needs only the chat id and passes it to the verification screen.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.MemberAdapter;
import com.velnevik.icolleague2.cmp.message.service.response.MessageIndicationTool;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;
import com.velnevik.icolleague2.message.httpservice.response.ChatDetailResponse;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomGridView;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.Response;

public class AddGroupChatInfoActivity extends ChatBaseActivity {
    // 群名称
    private TextView groupNameTv;

    // 群头像
    private RoundedImageView groupHeadImg;

    // 群简介
    private TextView groupIntroduceTv;

    // 返回
    private TextView headerBarLeftTv;

    // 标题
    private TextView headerBarTvTitle;

    // 群成员列表
    private CustomGridView mGridview;

    // 群成员gridview Adapter
    private MemberAdapter memberGridViewAdapter;

    // 所有群成员
    private TextView allMemberTv;

    // 聊天室编号
    private String chatId;

    // 申请加入群
    private Button addGroupBtn;

    // 关联群详情
    private ChatDetailBean chatRoomVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        // initView must run first, because initData and initListener both write to the views it
        // looks up.
        initView();
        initData();
        initListener();
        // Runs after the listeners are set; when no chat id was passed it closes the activity
        // instead of sending a request.
        getChatRoomDetail();
    }

    private void initView() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        groupNameTv = (TextView) findViewById(R.id.group_name_tv);
        groupHeadImg = (RoundedImageView) findViewById(R.id.group_head_img);
        groupIntroduceTv = (TextView) findViewById(R.id.group_introduce_tv);
        addGroupBtn = (Button) findViewById(R.id.add_group_btn);
        mGridview = (CustomGridView) findViewById(R.id.memberGridview);
        allMemberTv = (TextView) findViewById(R.id.allMemberTv);
    }

    private void initData() {
        // The id is read under the key "chatId" and may be null; getChatRoomDetail treats null
        // like an empty string and finishes the screen.
        chatId = getIntent().getStringExtra("chatId");
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.message_title_group_info);
        // The avatar URL is built from the chat id alone, so the image loads while the detail
        // request is still running rather than from its response.
        ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadChatHeadUrl(chatId), groupHeadImg);
    }

    private void initListener() {

        addGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap without an id is ignored; the id is passed on under the key "CHAT_ID", not
                // "chatId".
                if (!TextUtils.isEmpty(chatId)) {
                    Intent intent = new Intent(AddGroupChatInfoActivity.this,
                            VerifyMsgActivity.class);
                    intent.putExtra("CHAT_ID", chatId);
                    startActivity(intent);
                }

            }
        });
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        allMemberTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps before a successful detail response, or after a failed one, do nothing,
                // because chatType and memberLevel come from that response.
                if (chatRoomVo != null) {
                    Intent intent = new Intent(AddGroupChatInfoActivity.this,
                            GroupMemberActivity.class);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("chatType", chatRoomVo.chatType);
                    intent.putExtra("memberLevel", chatRoomVo.memberLevel);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取群聊详情
     */
    private void getChatRoomDetail() {
        // Precondition for the request: the chat id must be non-empty, otherwise the screen closes
        // at once.
        if (TextUtils.isEmpty(chatId)) {
            finish();
            return;
        }
        // When offline only a toast is shown and no progress dialog is opened, so there is nothing
        // to cancel later.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            MessageIndicationTool.getChatInfo(chatId, new NetWorkCallback() {

                @Override
                public void success(final String responseString,
                                    Response response, Object... args) {
                    // A response that arrives while the activity is finishing is dropped before
                    // any view is touched.
                    if (isFinishing()) {
                        return;
                    }
                    // Parsing and view updates are posted to the UI thread rather than run on the
                    // thread that delivers the callback.
                    AddGroupChatInfoActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Any exception while parsing or reading fields is only logged, and
                            // the screen keeps its initial content.
                            try {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Gson gson = new Gson();
                                ChatDetailResponse chatDetailResponse = gson.fromJson(
                                        responseString,
                                        ChatDetailResponse.class);
                                // Only code "1000" with non-null data counts as success; any other
                                // reply shows the server's message as a toast.
                                if (TextUtils.equals(
                                        chatDetailResponse.code,
                                        "1000") && chatDetailResponse.data != null) {
                                    // 保存聊天内详情
                                    chatRoomVo = chatDetailResponse.data;
                                    groupNameTv.setText(chatDetailResponse.data.title);
                                    groupIntroduceTv.setText(chatDetailResponse.data.desc);

                                    if (chatDetailResponse.data.chatMembers != null) {
                                        // 获取的群成员大于25人
                                        if (chatDetailResponse.data.chatMembers.size() > 25) {
                                            // Example: with 30 members, which is more than 25, the
                                            // grid gets the first 20 and the all-members link
                                            // appears. With 25 members the whole list is shown,
                                            // the link is hidden and viewTag is shown instead.
                                            chatDetailResponse.data.chatMembers = chatDetailResponse.data.chatMembers.subList(0, 20);// 获取群组的部分成员数据
                                            // 显示所有群成员
                                            allMemberTv.setVisibility(View.VISIBLE);
                                            findViewById(R.id.viewTag).setVisibility(View.GONE);
                                        } else {
                                            // 成员不多，不显示全部成员入口
                                            allMemberTv.setVisibility(View.GONE);
                                            findViewById(R.id.viewTag).setVisibility(View.VISIBLE);
                                        }
                                        // A new adapter is built for each successful response
                                        // instead of refreshing an existing one.
                                        memberGridViewAdapter = new MemberAdapter(
                                                AddGroupChatInfoActivity.this,
                                                chatDetailResponse.data.chatMembers);
                                        mGridview.setAdapter(memberGridViewAdapter);
                                    }

                                } else {
                                    Toast.makeText(
                                            AddGroupChatInfoActivity.this,
                                            chatDetailResponse.message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void fail(int failResId, String responseStr,
                                 Object... args) {
                    // Same finishing check as the success path, so a late failure shows no toast.
                    if (isFinishing()) {
                        return;
                    }
                    AddGroupChatInfoActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            // The failure text passed to this callback is not shown; a fixed
                            // request-failed string is used instead.
                            Toast.makeText(AddGroupChatInfoActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        } else {
            Toast.makeText(AddGroupChatInfoActivity.this,
                    R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the view references and the id are cleared here; chatRoomVo and the grid adapter
        // are left as they are.
        groupNameTv = null;
        groupHeadImg = null;
        groupIntroduceTv = null;
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        addGroupBtn = null;
        chatId = null;
    }
}
