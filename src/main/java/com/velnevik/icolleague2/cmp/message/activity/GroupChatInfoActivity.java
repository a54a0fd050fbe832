/*
 * Shows and manages the settings screen for one group or discussion chat, identified by the chatId
 * extra. Each onResume fetches the chat detail over HTTP; refreshData then fills in the title,
 * description, member grid and switch images, and picks which management rows and buttons are
 * visible from the chat type and the current user's member level. Quitting, dissolving and adding
 * members go through MessageServiceUtil. Their replies come back through the MessageSubject
 * observer into receive and are queued on MyHandler on the main thread. They end in a fresh detail
 * fetch, or in local cleanup and finish. Switch toggles are sent with ModifyChatInfoRequest, and a
 * head-image change runs camera or gallery, then ClipImageActivity, then a background
 * UploadHeadImg thread.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.ClipImageActivity;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.baseutil.PermissionUtil;
import com.velnevik.icolleague2.cmp.message.adapter.MemberGridViewAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.response.MessageIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatDetailBean;
import com.velnevik.icolleague2.message.httpservice.bean.ChatMemberBean;
import com.velnevik.icolleague2.message.httpservice.request.ModifyChatInfoRequest;
import com.velnevik.icolleague2.message.httpservice.response.ChatDetailResponse;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.TaskResult;
import com.velnevik.icolleague2.utils.UploadHeadImg;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomGridView;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.sdktools.net.entity.JQBaseResponse;
import com.velnevik.sdktools.net.util.JQNetWorkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Response;

public class GroupChatInfoActivity extends ChatBaseActivity implements IMessageObserver {

    /**
     * These are used both as the MODEL_TYPE values sent to EditGroupNameIntroduceActivity and as
     * the request codes of those launches, so the first two cases in onActivityResult match them.
     * They must stay distinct from the literal request codes 20, 50, 51 and 7 handled in the same
     * switch.
     */
    protected static final int EDIT_GROUP_NAME = 0;
    protected static final int EDIT_GROUP_INTRODUCE = 1;
    private TextView allMemberTv;
    /**
     * Public so the static MyHandler can read it through its weak reference. getChatRoomDetail
     * closes the screen when it is empty, and onDestroy clears it.
     */
    public String chatId;
    private RoundedImageView groupHeadImg;
    private TextView groupNameTv, groupIntroduceTv;
    private TextView headerBarTvTitle, groupNameTagTv;
    private Button dismissGroupBtn, quitGroupBtn;
    /**
     * Holds the latest chat detail from the server. It is null until the first successful fetch,
     * and most click handlers return early while it is null. modifyChat updates its flag fields in
     * place after the server accepts a toggle.
     */
    private ChatDetailBean chatRoomVo;
    private CustomGridView mGridview;
    private MemberGridViewAdapter memberGridViewAdapter;
    /**
     * Grid contents: real member beans first, then optional sentinel beans whose type is "add" or
     * "del". The same list instance is passed to the adapter in initData, and refreshMemberData
     * rebuilds it in place before notifying.
     */
    private List<ChatMemberBean> mDatas = new ArrayList<>();
    /**
     * Set to null in onDestroy, so receive drops any reply that arrives afterwards.
     */
    private MyHandler mHandler;
    private UpdateChatReceiver chatReceiver;
    private String userId;
    /**
     * Read from the "unedit" extra. When true, refreshMemberData hides every management row and
     * button and adds no sentinels, and initListener stops after wiring the all-members entry.
     */
    private boolean unedit;
    /**
     * Starts at LEAGUER, so owner- and admin-only actions are refused until refreshData copies the
     * real level from the fetched detail.
     */
    private int mCurrentLevel = MemberLevel.LEAGUER.getValue();
    /**
     * 聊天设置开关
     */
    private ImageView setFeadBackIv, setUnDisturbIv, setTopIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // Subscribes to the four reply types this screen handles. The removeObserver calls in
        // onDestroy must list the same four types, or this activity stays subscribed after it is
        // gone.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.DissolveChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.QuitChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.AddMember_Response);
        // Created here on the main thread, so messages that receive posts to it are handled on the
        // UI thread.
        mHandler = new MyHandler(this);
        chatId = getIntent().getStringExtra("chatId");
        unedit = getIntent().getBooleanExtra("unedit", false);
        userId = CacheUtil.getInstance().getUserId();
        showBackButton();
        findViews();
        // findViews must run before initData and initListener, because both use the view fields.
        // The chat detail itself is loaded later, in onResume, and not here.
        initData();
        initListener();
        // 注册广播
        chatReceiver = new UpdateChatReceiver(this);
        // Listens for the close-chat and member-change local broadcasts. UpdateChatReceiver acts
        // only on the member-change one.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getCloseChatReceiverAction(this));
        intentFilter.addAction(Constants.getMemberChangeAction(this));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, intentFilter);
    }

    private void findViews() {
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        allMemberTv = (TextView) findViewById(R.id.allMemberTv);
        mGridview = (CustomGridView) findViewById(R.id.memberGridview);
        groupNameTagTv = (TextView) findViewById(R.id.group_name_tag);
        groupNameTv = (TextView) findViewById(R.id.group_name_tv);
        groupHeadImg = (RoundedImageView) findViewById(R.id.group_head_img);
        groupIntroduceTv = (TextView) findViewById(R.id.group_introduce_tv);
        setFeadBackIv = (ImageView) findViewById(R.id.set_feedback_iv);
        setUnDisturbIv = (ImageView) findViewById(R.id.set_disturb_iv);
        setTopIv = (ImageView) findViewById(R.id.set_top_iv);
        dismissGroupBtn = (Button) findViewById(R.id.dissolution_group_btn);
        quitGroupBtn = (Button) findViewById(R.id.dissolution_discuss_btn);
    }

    /**
     * Sets up the member grid. The item handler branches on the bean type: the add cell opens the
     * member chooser, the del cell opens the member list in delete mode, and any other cell opens
     * that member's contact detail.
     */
    private void initData() {
        headerBarTvTitle.setText(R.string.message_title_private_chat_info);
        memberGridViewAdapter = new MemberGridViewAdapter(this, mDatas);
        mGridview.setAdapter(memberGridViewAdapter);
        mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Sentinel beans sit after the real members in mDatas. A bean with any other
                    // type is treated as a member, and its userId is used.
                    if (TextUtils.equals(mDatas.get(position).type, "add")) {
                        // 添加的button
                        Intent intent = new Intent();
                        // The result arrives in onActivityResult under request code 20, and that
                        // branch sends the chosen NAME_LIST to MessageServiceUtil.addMembers.
                        intent.setAction(getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
                        intent.putExtra("Mode", 35);
                        startActivityForResult(intent, 20);
                    } else if (TextUtils.equals(mDatas.get(position).type, "del")) {
                        // 删除的button
                        Intent intent = new Intent(GroupChatInfoActivity.this, GroupMemberActivity.class);
                        intent.putExtra("chatId", chatId);
                        // chatRoomVo is non-null here, because refreshMemberData adds the sentinel
                        // cells only after a successful fetch has set it.
                        intent.putExtra("memberLevel", chatRoomVo.memberLevel);
                        intent.putExtra("delete", true);
                        intent.putExtra("chatType", chatRoomVo.chatType);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                        intent.putExtra("userid", mDatas.get(position).userId);
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means that returning from the name editor, member manager,
        // transfer or delete screens shows fresh data. onActivityResult runs before onResume, so a
        // name or introduction set locally there is then replaced by the server copy.
        getChatRoomDetail();
    }

    /**
     * Loads the chat detail and applies it through refreshData. It is also called from MyHandler
     * after modify and add-member replies, and from UpdateChatReceiver on member changes.
     */
    private void getChatRoomDetail() {
        // With no chat id there is nothing to load, so the screen closes. This also covers a call
        // arriving after onDestroy has cleared chatId.
        if (TextUtils.isEmpty(chatId)) {
            finish();
            return;
        }

        if (NetWorkUtil.isNetworkConnected(this)) {
            // Every path inside the callbacks cancels this dialog, except an early return because
            // the activity is finishing. In that case onDestroy cancels it.
            DialogUtil.getInstance().showProgressDialog(this);
            MessageIndicationTool.getChatInfo(chatId, new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    // The callback may arrive after the user has left. The isFinishing check
                    // avoids touching views, and the UI work is moved onto the main thread with
                    // runOnUiThread.
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                DialogUtil.getInstance().cancelProgressDialog();
                                ChatDetailResponse responseRoom = new Gson().fromJson(responseString, ChatDetailResponse.class);
                                // Code "1006" closes the screen and shows the server's message.
                                // Any code other than "1006" or "1000", or a null data object,
                                // leaves the screen as it was, with only the dialog dismissed.
                                if (TextUtils.equals(responseRoom.code, "1006")) {
                                    Toast.makeText(GroupChatInfoActivity.this, responseRoom.message, Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                                if (TextUtils.equals(responseRoom.code, "1000") && responseRoom.data != null) {
                                    // A zero status means the server no longer counts the current
                                    // user as part of this chat.
                                    if (responseRoom.data.status != 0) {
                                        chatRoomVo = responseRoom.data;
                                        refreshData();
                                    } else {
                                        // 当前用户已不在此群组
                                        ChatDBUtil.getInstance().deleteChatRoom(chatId);
                                        // The local chat row, its messages and its member rows are
                                        // removed together, so no partial local state remains for
                                        // this chatId.
                                        MessageDBUtil.getInstance().deleteMessageByChatRoom(chatId);
                                        ChatMemberDBUtil.getInstance().deleteAllChatMember(chatId);
                                        // Other screens registered for the close-chat action are
                                        // told before this one finishes.
                                        Intent intent = new Intent(Constants.getCloseChatReceiverAction(GroupChatInfoActivity.this));
                                        LocalBroadcastManager.getInstance(GroupChatInfoActivity.this).sendBroadcast(intent);
                                        Toast.makeText(GroupChatInfoActivity.this, R.string.message_toast_msg_not_in_group, Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            } catch (Exception e) {
                                // A malformed response ends here, after the dialog has already
                                // been cancelled at the top of run.
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void fail(int status, String responseString, final Object... args) {
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(GroupChatInfoActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        } else {
            // When offline, no dialog is shown and no request is made. The screen keeps whatever
            // it last displayed.
            Toast.makeText(GroupChatInfoActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        if (!TextUtils.isEmpty(chatId)) {
            if (chatRoomVo == null) {
                return;
            }

            // The level is copied before refreshMemberData runs, because that method and the click
            // handlers compare against mCurrentLevel.
            mCurrentLevel = chatRoomVo.memberLevel;
            groupNameTv.setText(chatRoomVo.title);
            groupIntroduceTv.setText(chatRoomVo.desc);
            ((TextView) findViewById(R.id.managerNumTv)).setText(getString(R.string.message_label_person_unit, "" + chatRoomVo.memberSize));

            // The head-image URL is built from chatId alone. A cached copy therefore stays until
            // uploadImg evicts it.
            ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadChatHeadUrl(chatId), groupHeadImg);
            refreshChatView();
            // chatMembers is the server's member list and can be shorter than memberSize.
            // refreshMemberData uses both values to decide whether to show the all-members entry.
            refreshMemberData(chatRoomVo.chatMembers);
        }
    }

    /**
     * 刷新聊天相关设置状态
     **/
    private void refreshChatView() {
        if (chatRoomVo == null) {
            return;
        }
        // Any positive flag counts as on. modifyChat writes back exactly 0 or 1.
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
     * 刷新成员数据
     */
    private void refreshMemberData(List<ChatMemberBean> members) {
        // The list is cleared first so that repeated refreshes don't stack entries. When members
        // is empty, the grid stays empty and the visibility settings below are left as they were.
        mDatas.clear();
        if (members.size() > 0) {
            ChatMemberBean addMember = null;
            ChatMemberBean deleteMember = null;
            // The del cell is added further down only if at least one member in the listed
            // members, not the full membership, is at LEAGUER level.
            boolean hasLeaguer = false;
            for (ChatMemberBean m : members) {
                if (m.memberLevel == MemberLevel.LEAGUER.getValue()) {
                    hasLeaguer = true;
                    break;
                }
            }

            // In a discussion, every level gets the add cell and the quit button. The transfer,
            // manager, head-image and introduction rows are hidden whatever the level.
            if (ChatType.DISCUSS.getVlaue() == chatRoomVo.chatType) {
                groupNameTagTv.setText(R.string.message_label_discuss_name);
                quitGroupBtn.setVisibility(View.VISIBLE);
                addMember = new ChatMemberBean();
                addMember.type = "add";
                // 群主可以移除成员
                if (MemberLevel.OWNER.getValue() == mCurrentLevel) {
                    deleteMember = new ChatMemberBean();
                    deleteMember.type = "del";
                }
                quitGroupBtn.setText(R.string.message_label_discuss_exit);

                findViewById(R.id.setTransferLayout).setVisibility(View.GONE);
                findViewById(R.id.setManagerLayout).setVisibility(View.GONE);
                findViewById(R.id.groupHeaderLayout).setVisibility(View.GONE);
                findViewById(R.id.groupIntroduceLayout).setVisibility(View.GONE);
            } else {
                // In a group, the owner sees transfer, manager and dissolve but not quit. An admin
                // sees quit and gets both add and del. Any other level sees only quit and gets
                // neither sentinel.
                quitGroupBtn.setText(R.string.message_label_group_exit);
                groupNameTagTv.setText(R.string.message_label_group_name);
                findViewById(R.id.groupHeaderLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.groupIntroduceLayout).setVisibility(View.VISIBLE);

                // 群主：设置转让，管理，解散群；
                if (MemberLevel.OWNER.getValue() == mCurrentLevel) {
                    findViewById(R.id.setTransferLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.setManagerLayout).setVisibility(View.VISIBLE);
                    dismissGroupBtn.setVisibility(View.VISIBLE);
                    quitGroupBtn.setVisibility(View.GONE);
                    addMember = new ChatMemberBean();
                    addMember.type = "add";
                    deleteMember = new ChatMemberBean();
                    deleteMember.type = "del";
                } else if (MemberLevel.ADMIN.getValue() == mCurrentLevel) {
                    // 管理员：可以设置退出群
                    findViewById(R.id.setTransferLayout).setVisibility(View.GONE);
                    findViewById(R.id.setManagerLayout).setVisibility(View.GONE);
                    dismissGroupBtn.setVisibility(View.GONE);
                    quitGroupBtn.setVisibility(View.VISIBLE);
                    addMember = new ChatMemberBean();
                    addMember.type = "add";
                    deleteMember = new ChatMemberBean();
                    deleteMember.type = "del";
                } else {
                    findViewById(R.id.setTransferLayout).setVisibility(View.GONE);
                    findViewById(R.id.setManagerLayout).setVisibility(View.GONE);
                    quitGroupBtn.setVisibility(View.VISIBLE);
                    dismissGroupBtn.setVisibility(View.GONE);
                }
            }

            // unedit overrides all the role-based choices above and leaves the grid without add or
            // del cells.
            if (unedit) {
                findViewById(R.id.setTransferLayout).setVisibility(View.GONE);
                findViewById(R.id.setManagerLayout).setVisibility(View.GONE);
                findViewById(R.id.groupHeaderLayout).setVisibility(View.GONE);
                findViewById(R.id.groupIntroduceLayout).setVisibility(View.GONE);
                quitGroupBtn.setVisibility(View.GONE);
                dismissGroupBtn.setVisibility(View.GONE);
            } else {
                if (addMember != null) {
                    mDatas.add(addMember);
                }
                if (hasLeaguer && deleteMember != null) {
                    mDatas.add(deleteMember);
                }
            }

            // 最多显示25项，超出时显示"全部成员"入口
            if ((mDatas.size() + members.size()) <= 25 && chatRoomVo.memberSize <= members.size()) {
                // This branch is taken when the sentinels plus all listed members fit in 25 cells
                // and the server sent every member. For example, 2 sentinels, 20 members and
                // memberSize 20 give 22 cells and no all-members entry.
                allMemberTv.setVisibility(View.GONE);
                findViewById(R.id.viewTag).setVisibility(View.VISIBLE);
                // Inserted at index 0 so that the real members come before the add and del cells.
                mDatas.addAll(0, members);
            } else {
                // Otherwise the grid is capped at 25 cells. With 2 sentinels and 30 members, 25 -
                // 2 = 23 is not above 30, so subList(0, 23) plus the sentinels makes 25. With 2
                // sentinels, 10 members and memberSize 40, all 10 are shown, and the all-members
                // entry appears because the list is partial.
                if (25 - mDatas.size() > members.size()) {
                    mDatas.addAll(0, members);
                } else {
                    mDatas.addAll(0, members.subList(0, 25 - mDatas.size()));
                }
                allMemberTv.setVisibility(View.VISIBLE);
                findViewById(R.id.viewTag).setVisibility(View.GONE);
            }

        }
        // This runs even when members is empty, so the cleared grid is redrawn.
        memberGridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Wires every click handler. Only the all-members entry is attached before the unedit check,
     * so in read-only mode the head image, name, introduction, clear-log, quit, dissolve, search,
     * background, transfer, manager and switch rows do not respond.
     */
    private void initListener() {
        allMemberTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatRoomVo != null) {
                    Intent intent = new Intent(GroupChatInfoActivity.this, GroupMemberActivity.class);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("chatType", chatRoomVo.chatType);
                    intent.putExtra("memberLevel", chatRoomVo.memberLevel);
                    startActivity(intent);
                }
            }
        });
        if (unedit) {
            return;
        }
        groupHeadImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The photo viewer opens only when a head URL exists for this chat. The single
                // bean is marked as a network resource keyed by chatId.
                if (!TextUtils.isEmpty(ConfigUtil.getInst().getDownloadChatHeadUrl(chatId))) {
                    ArrayList<BasePhotoBean> photoList = new ArrayList<BasePhotoBean>();
                    BasePhotoBean bean = new BasePhotoBean();
                    bean.userName = CacheUtil.getInstance().getChineseName();
                    bean.userId = userId;
                    bean.attachId = chatId;
                    bean.isNetResource = true;
                    bean.type = 2;
                    photoList.add(bean);
                    ScanPhotoActivity.launchPhotoActivity(GroupChatInfoActivity.this, 0, photoList);
                }
            }
        });

        findViewById(R.id.groupHeaderLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatRoomVo == null) {
                    return;
                }

                // Head-image changes are limited to the DEPART and COLLEAGUE chat entity types,
                // and to owners or admins.
                if (!(ChatEntityType.DEPART.getValue() == chatRoomVo.chatType || ChatEntityType.COLLEAGUE.getValue() == chatRoomVo.chatType)) {
                    return;
                }

                if (mCurrentLevel != MemberLevel.OWNER.getValue() && mCurrentLevel != MemberLevel.ADMIN.getValue()) {
                    return;
                }

                // Continues to the camera or gallery choice. The picked image then goes through
                // cropping and uploadImg.
                onTakeOrSelectPicture();
            }
        });

        groupNameTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatRoomVo == null) {
                    return;
                }

                // Any member may edit a discussion name. A group name needs owner or admin level.
                if (!(chatRoomVo.chatType == ChatType.DISCUSS.getVlaue() || mCurrentLevel == MemberLevel.OWNER.getValue() || mCurrentLevel == MemberLevel.ADMIN.getValue())) {
                    return;
                }
                String groupName = groupNameTv.getText().toString();
                Intent intent = new Intent(GroupChatInfoActivity.this, EditGroupNameIntroduceActivity.class);
                intent.putExtra("MODEL_TYPE", EDIT_GROUP_NAME);
                intent.putExtra("CONTENT", groupName);
                intent.putExtra("chatId", chatId);
                intent.putExtra("chatType", chatRoomVo.chatType);
                // The request code equals MODEL_TYPE, and onActivityResult shows the returned
                // GROUP_NAME if it is non-empty.
                startActivityForResult(intent, EDIT_GROUP_NAME);
            }
        });
        groupIntroduceTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatRoomVo == null) {
                    return;
                }

                // The introduction can be edited only by an owner or admin, whatever the chat
                // type.
                if (mCurrentLevel != MemberLevel.OWNER.getValue() && mCurrentLevel != MemberLevel.ADMIN.getValue()) {
                    return;
                }
                String groupIntroduce = groupIntroduceTv.getText().toString();
                Intent intent = new Intent(GroupChatInfoActivity.this, EditGroupNameIntroduceActivity.class);
                intent.putExtra("CONTENT", groupIntroduce);
                intent.putExtra("chatId", chatId);
                intent.putExtra("chatType", chatRoomVo.chatType);
                intent.putExtra("MODEL_TYPE", EDIT_GROUP_INTRODUCE);
                // The result returns under EDIT_GROUP_INTRODUCE and carries GROUP_INTRODUCE.
                startActivityForResult(intent, EDIT_GROUP_INTRODUCE);

            }
        });

        // 清空会话记录
        findViewById(R.id.cleanChatLogLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(GroupChatInfoActivity.this);
                builder.setMessageColor("#333333").setMessage(R.string.message_label_group_clear_chat_log).setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing touches only the local message store for this chat. The
                        // broadcast that follows announces it on the clear-message action, with
                        // clearAll set to true.
                        MessageDBUtil.getInstance().deleteMessageByChatRoom(chatId);
                        DialogUtil.showToast(GroupChatInfoActivity.this, getString(R.string.message_toast_clear_message_success));
                        Intent intent = new Intent(Constants.getClearMessageAction(GroupChatInfoActivity.this));
                        intent.putExtra("clearAll", true);
                        LocalBroadcastManager.getInstance(GroupChatInfoActivity.this).sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // 退出群组
        quitGroupBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog text uses group wording for COLLEAGUE chats and discussion wording
                // otherwise. It stays empty if the detail hasn't loaded yet.
                String tip = "";
                if (chatRoomVo != null) {
                    if (chatRoomVo.chatType == ChatType.COLLEAGUE.getVlaue()) {
                        tip = getString(R.string.message_dialog_quit_group);
                    } else {
                        tip = getString(R.string.message_dialog_quit_discuss);
                    }
                }

                CustomDialog.Builder builder = new CustomDialog.Builder(GroupChatInfoActivity.this);
                builder.setGravity(Gravity.CENTER).setLayoutId(R.layout.custom_wrap_content_dialog).setTitle(R.string.base_dialog_notifyTitle)
                        .setMessageColor("#333333")
                        .setMessage(tip)
                        .setNegativeButton(getString(R.string.base_label_cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.base_label_sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetWorkUtil.isNetworkConnected(GroupChatInfoActivity.this)) {

                            DialogUtil.getInstance().showProgressDialog(GroupChatInfoActivity.this);
                            // Only the request is sent here. The outcome arrives later as a
                            // protocol reply through receive, where MyHandler cancels this
                            // progress dialog and, on success, deletes local data and finishes.
                            MessageServiceUtil.quitChat(chatId);

                        } else {
                            Toast.makeText(GroupChatInfoActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                        }
                        // The confirm dialog closes whether or not a request was sent.
                        dialog.dismiss();

                    }
                });
                builder.create().show();
            }
        });
        // 解散组
        dismissGroupBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CustomDialog.Builder builder = new CustomDialog.Builder(GroupChatInfoActivity.this);
                builder.setGravity(Gravity.CENTER).setLayoutId(R.layout.custom_wrap_content_dialog).setTitle(R.string.base_dialog_notifyTitle)
                        .setMessageColor("#333333")
                        .setMessage(getString(R.string.message_dialog_dismiss_group))
                        .setNegativeButton(getString(R.string.base_label_cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getString(R.string.base_label_sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NetWorkUtil.isNetworkConnected(GroupChatInfoActivity.this)) {
                            DialogUtil.getInstance().showProgressDialog(GroupChatInfoActivity.this);
                            // The reply is handled in MyHandler's dissolve branch, which cancels
                            // this dialog. On success it deletes the local chat data, broadcasts
                            // the close action and finishes.
                            MessageServiceUtil.dismissChat(chatId);
                        } else {
                            Toast.makeText(GroupChatInfoActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();

                    }
                });
                builder.create().show();
            }
        });

        // 查找聊天纪录
        findViewById(R.id.searchChatLogLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatRoomVo != null) {
                    Intent intent = new Intent(GroupChatInfoActivity.this, SearchChatLogActivity.class);
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("chatType", chatRoomVo.chatType);
                    startActivity(intent);
                }
            }
        });

        // 聊天背景
        findViewById(R.id.setChatBgLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatInfoActivity.this, ChatSettingBgActivity.class);
                intent.putExtra("chatId", chatId);
                startActivity(intent);
            }
        });

        // 转让群
        findViewById(R.id.setTransferLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatRoomVo != null) {
                    Intent intent = new Intent(GroupChatInfoActivity.this, MemberManagerActivity.class);
                    intent.putExtra("CHAT_ID", chatId);
                    // The transfer and manager screens share MemberManagerActivity and are told
                    // apart only by OPERATE_TYPE.
                    intent.putExtra("OPERATE_TYPE", 3);
                    intent.putExtra("ROOM_TYPE", chatRoomVo.chatType);
                    intent.putExtra("memberLevel", chatRoomVo.memberLevel);
                    startActivity(intent);
                }
            }
        });
        // 管理员
        findViewById(R.id.setManagerLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatRoomVo != null) {
                    Intent intent = new Intent(GroupChatInfoActivity.this, MemberManagerActivity.class);
                    intent.putExtra("CHAT_ID", chatId);
                    intent.putExtra("OPERATE_TYPE", 2);
                    intent.putExtra("ROOM_TYPE", chatRoomVo.chatType);
                    intent.putExtra("memberLevel", chatRoomVo.memberLevel);
                    startActivity(intent);
                }
            }
        });
        // 置顶
        setTopIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatRoomVo != null) {
                    // Sends the opposite of the current state: a positive isTop sends "0",
                    // otherwise "1". The switch image changes only after the server accepts,
                    // inside modifyChat.
                    String flag = chatRoomVo.isTop > 0 ? "0" : "1";
                    modifyChat(4, flag);
                }
            }
        });

        // 反馈开关
        setFeadBackIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatRoomVo != null) {
                    // Same toggle rule as the top switch, applied to isFeedback.
                    String flag = chatRoomVo.isFeedback > 0 ? "0" : "1";
                    modifyChat(5, flag);
                }
            }
        });
        // 消息免打扰
        setUnDisturbIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (chatRoomVo != null) {
                    // Same toggle rule, applied to isDnd.
                    String flag = chatRoomVo.isDnd > 0 ? "0" : "1";
                    modifyChat(6, flag);
                }
            }
        });
    }

    /**
     * 聊天相关设置
     *
     * @param type 设置类型
     * @param flag 设置值
     */
    private void modifyChat(final int type, final String flag) {
        if (JQNetWorkUtils.isNetworkAvailable(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            ModifyChatInfoRequest request = new ModifyChatInfoRequest(chatId, type, flag);
            // type and flag are passed after the callback and read back in success as args[0] and
            // args[1]. Which case matches decides which chatRoomVo field takes the new value.
            NetWork.getInstance().sendRequest(request, new NetWorkCallback() {

                @Override
                public void success(final String responseString, Response response, final Object... args) {
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            // msg starts as the generic failure text and becomes the server's
                            // message once parsing succeeds. It is shown for every outcome except
                            // code 1000, which refreshes the switch images and returns instead.
                            String msg = getString(R.string.base_toast_request_fail);
                            try {
                                JQBaseResponse baseResponse = new Gson().fromJson(responseString, JQBaseResponse.class);
                                msg = baseResponse.message;
                                if (baseResponse.code == 1000) {
                                    switch ((Integer) args[0]) {
                                        case 4:
                                            // 置顶
                                            chatRoomVo.isTop = Integer.parseInt((String) args[1]);
                                            break;
                                        case 5:
                                            // 回执
                                            chatRoomVo.isFeedback = Integer.parseInt((String) args[1]);
                                            break;
                                        case 6:
                                            // 免打扰
                                            chatRoomVo.isDnd = Integer.parseInt((String) args[1]);
                                            break;
                                    }
                                    // Only the three switch images are redrawn. The member grid
                                    // and texts are left untouched.
                                    refreshChatView();
                                    return;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(GroupChatInfoActivity.this, msg, Toast.LENGTH_SHORT).show();

                        }
                    });
                }

                @Override
                public void fail(int status, String responseString, Object... args) {
                    if (isFinishing()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            // A transport failure shows the generic failure toast. chatRoomVo
                            // keeps its previous flag, so the switch still shows the old state.
                            Toast.makeText(GroupChatInfoActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }, type, flag);
        } else {
            Toast.makeText(GroupChatInfoActivity.this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other result code, including a cancelled chooser, picker or camera, are
        // ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_GROUP_NAME:
                    if (data != null) {
                        String groupName = data.getStringExtra("GROUP_NAME");
                        if (!TextUtils.isEmpty(groupName)) {
                            groupNameTv.setText(groupName);
                        }
                    }
                    break;
                case EDIT_GROUP_INTRODUCE:
                    if (data != null) {
                        String groupIntroduce = data.getStringExtra("GROUP_INTRODUCE");
                        if (!TextUtils.isEmpty(groupIntroduce)) {
                            groupIntroduceTv.setText(groupIntroduce);
                        }
                    }
                    break;
                case 20:
                    if (data != null) {
                        try {
                            // NAME_LIST comes from the contact chooser launched with request code
                            // 20. The reply to addMembers arrives through receive, and on success
                            // a detail refetch follows.
                            ArrayList nameList = (ArrayList) data.getSerializableExtra("NAME_LIST");
                            if (nameList != null && nameList.size() > 0) {
                                if (NetWorkUtil.isNetworkConnected(this)) {
                                    MessageServiceUtil.addMembers(chatId, nameList);
                                } else {
                                    Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 50:
                    if (data != null) {
                        // Gallery result from MultiImageSelectorActivity. Only the first selected
                        // path is used.
                        ArrayList<String> path = data.getStringArrayListExtra("select_result");
                        if (path != null && path.size() > 0 && !TextUtils.isEmpty(path.get(0))
                        ) {
                            // The cropper returns under request code 7, which the next case turns
                            // into an upload.
                            ClipImageActivity.launch(this, path.get(0), 7);
                        }
                    }
                    break;
                case 7:
                    if (data != null) {
                        // The cropped image path. Uploading starts only if it is non-empty.
                        String path = data.getStringExtra("path");
                        if (!TextUtils.isEmpty(path)) {
                            uploadImg(path);
                        }
                    }
                    break;
                case 51:
                    // Camera result. The photo path is rebuilt from the temp directory and the
                    // name stored by takePicture, because the capture intent's returned data isn't
                    // read. If the file wasn't written, nothing happens.
                    File file = new File(FilePathUtil.getInstance().getImageTempPath() + CacheUtil.getInstance().getPicName());
                    if (file.exists()) {
                        ClipImageActivity.launch(this, FilePathUtil.getInstance().getImageTempPath() + CacheUtil.getInstance().getPicName(), 7);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Offers the camera or the gallery. The camera entry asks for the CAMERA permission first, and
     * after a request it continues in onRequestPermissionsResult under code 1001.
     */
    protected void onTakeOrSelectPicture() {
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.addMenuItem(R.string.base_label_take_a_picture, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtil.hasPermission(GroupChatInfoActivity.this, PermissionUtil.CAMERA)) {
                    PermissionUtil.requestPermission(GroupChatInfoActivity.this, PermissionUtil.CAMERA, 1001);
                } else {
                    takePicture();
                }
            }
        });
        actionSheet.addMenuItem(R.string.base_label_media_libary, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GroupChatInfoActivity.this, MultiImageSelectorActivity.class);
                // 是否显示拍摄图片
                intent.putExtra("show_camera", true);
                // 选择模式
                intent.putExtra("select_count_mode", 0);
                // With select_count_mode 0, the picker's result is read in onActivityResult under
                // request code 50.
                startActivityForResult(intent, 50);
            }
        });
        actionSheet.show();
    }

    private void takePicture() {
        // A millisecond timestamp gives each capture a new file name. It is saved in CacheUtil so
        // the request-51 branch of onActivityResult can find the same file.
        String pic_name = System.currentTimeMillis() + ".jpg";
        CacheUtil.getInstance().savePicName(pic_name);
        Intent getImageByCamera = new Intent();
        getImageByCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checks that some app can handle the capture intent before launching it. Otherwise a
        // toast reports the camera as unavailable.
        if (getImageByCamera.resolveActivity(getPackageManager()) != null) {
            Uri photoURI = Uri.fromFile(new File(FilePathUtil.getInstance().getImageTempPath(), pic_name));
            // The camera app writes the full photo to this file URI, which is the file the
            // request-51 branch later reads back.
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(getImageByCamera, 51);
            ConfigUtil.getInst().isUncheckPin = true;
        } else {
            DialogUtil.showCustomToast(GroupChatInfoActivity.this, getString(R.string.base_toast_camara_forbidden), Gravity.CENTER);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                try {
                    // grantResults can be empty when the permission request is interrupted; that
                    // case lands in the catch. A denial does nothing.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePicture();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Shows the progress dialog, lets the user cancel it to close the upload, and on success
     * evicts the chat head URL from both image caches before reloading it. The URL depends only on
     * chatId and does not change when the picture does.
     */
    private void uploadImg(String path) {
        DialogUtil.getInstance().showProgressDialog(this);
        final UploadHeadImg uploadHeadImg = new UploadHeadImg(chatId, path, UploadHeadImg.ReqType.CHAT);
        // Cancelling the progress dialog calls close on the running upload. Errors from close are
        // only logged.
        DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                try {
                    uploadHeadImg.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        uploadHeadImg.setTaskResult(new TaskResult() {

            @Override
            public void taskResult(String obj, int prepage, String totalPage) {
                // As with the HTTP callbacks, the result may arrive after the activity is
                // finishing, and then it is dropped.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            DialogUtil.getInstance().cancelProgressDialog();
                            String imageUri = ConfigUtil.getInst().getDownloadChatHeadUrl(chatId);
                            // Both the disk and the memory cache entries must be removed, or
                            // displayImage would return the old picture from whichever cache still
                            // holds it.
                            DiskCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getDiskCache());
                            MemoryCacheUtils.removeFromCache(imageUri, ImageLoader.getInstance().getMemoryCache());
                            ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadChatHeadUrl(chatId), groupHeadImg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void taskResultFail(Exception exception) {
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // On failure the dialog is dismissed and the old head image stays.
                        DialogUtil.showCustomToast(GroupChatInfoActivity.this, GroupChatInfoActivity.this.getString(R.string.message_toast_upload_image_fail), Gravity.CENTER);
                    }
                });
            }
        });
        // The upload runs on its own thread, so both callbacks hop back to the UI thread before
        // touching views.
        new Thread(uploadHeadImg).start();
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        chatId = null;
        // Dismisses any progress dialog still open from a request whose reply will no longer be
        // handled.
        DialogUtil.getInstance().cancelProgressDialog();
        // Unsubscribes the same four reply types registered in onCreate. The receiver is
        // unregistered below, so neither keeps calling into this finished activity.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.DissolveChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.QuitChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.AddMember_Response);
        mHandler = null;
        if (chatReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        }
        // 设置为空
        groupNameTv = null;
        groupHeadImg = null;
        groupIntroduceTv = null;
        headerBarTvTitle = null;
        dismissGroupBtn = null;
        quitGroupBtn = null;

        chatId = null;
        chatRoomVo = null;
        userId = null;
        super.onDestroy();
    }

    /**
     * Holds the activity only through a weak reference, so queued messages don't keep a destroyed
     * activity reachable. The branch for each message is chosen by its protocol type number.
     */
    public static class MyHandler extends Handler {

        private final WeakReference<GroupChatInfoActivity> mActivity;

        public MyHandler(GroupChatInfoActivity activity) {
            mActivity = new WeakReference<GroupChatInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            try {
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                IcolleagueProtocol.Response response = message.getResponse();

                // Every branch reaches the activity through mActivity.get(). A reply of any other
                // type falls through without effect, and any exception, such as a cast failure, is
                // only logged.
                switch (message.getType().getNumber()) {
                    // 解散群
                    case 26:
                        // On a successful result, this branch deletes the local chat row, messages
                        // and members for chatId, sends the close broadcast and finishes. A failed
                        // result only dismisses the dialog.
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (response.getResultFlag()) {
                            try {
                                ChatDBUtil.getInstance().deleteChatRoom(mActivity.get().chatId);
                                MessageDBUtil.getInstance().deleteMessageByChatRoom(mActivity.get().chatId);
                                ChatMemberDBUtil.getInstance().deleteAllChatMember(mActivity.get().chatId);
                                DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_dismiss_success));
                                Intent intent = new Intent(Constants.getCloseChatReceiverAction(mActivity.get()));
                                LocalBroadcastManager.getInstance(mActivity.get()).sendBroadcast(intent);
                                mActivity.get().finish();
                            } catch (Exception por) {
                                por.printStackTrace();
                            }

                        }
                        break;
                    // 退出群
                    case 14:
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (response.getResultFlag()) {
                            try {
                                // The same local cleanup as the dissolve branch, so after quitting
                                // no local data for this chatId remains.
                                ChatDBUtil.getInstance().deleteChatRoom(mActivity.get().chatId);
                                MessageDBUtil.getInstance().deleteMessageByChatRoom(mActivity.get().chatId);
                                ChatMemberDBUtil.getInstance().deleteAllChatMember(mActivity.get().chatId);
                                DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_quit_success));
                                Intent intent = new Intent(Constants.getCloseChatReceiverAction(mActivity.get()));
                                LocalBroadcastManager.getInstance(mActivity.get()).sendBroadcast(intent);
                                mActivity.get().finish();
                            } catch (Exception por) {
                                por.printStackTrace();
                            }
                        } else {
                            // A failure shows the quit-failed text followed by the server's error
                            // description.
                            DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_quit_fail) + response.getErrorDescription());
                        }
                        break;
                    // 修改群信息
                    case 22:
                        // A modify reply triggers a new detail fetch. The displayed values then
                        // come from that fetch.
                        mActivity.get().getChatRoomDetail();
                        break;
                    // 添加成员
                    case 34:
                        if (response.getResultFlag()) {
                            // The invite-success toast appears only for COLLEAGUE chats whose
                            // detail is loaded. In either case the detail is refetched, and that
                            // fetch shows and then cancels its own progress dialog.
                            if (mActivity.get().chatRoomVo != null && mActivity.get().chatRoomVo.chatType == ChatType.COLLEAGUE.getVlaue()) {
                                DialogUtil.showCustomToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_invite_success), Gravity.CENTER);
                            }
                            // 从服务器获取最新信息
                            mActivity.get().getChatRoomDetail();
                        } else {
                            DialogUtil.getInstance().cancelProgressDialog();
                            DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_invite_fail) + response.getErrorDescription());
                        }
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Held weakly, like MyHandler. A member-change broadcast triggers a detail refetch. Any other
     * action, including the close action also registered in onCreate, returns without effect.
     */
    public static class UpdateChatReceiver extends BroadcastReceiver {

        private final WeakReference<GroupChatInfoActivity> mActivity;

        public UpdateChatReceiver(GroupChatInfoActivity activity) {
            mActivity = new WeakReference<GroupChatInfoActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (mActivity.get() == null) {
                    return;
                }
                if (TextUtils.equals(intent.getAction(), Constants.getMemberChangeAction(context))) {
                    mActivity.get().getChatRoomDetail();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
