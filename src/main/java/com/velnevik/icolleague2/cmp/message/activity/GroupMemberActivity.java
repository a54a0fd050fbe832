/*
 * Shows the members of a group or discussion chat in a grid, loaded one page at a time with
 * GetChatMembersRequest. Depending on the chat type, the user's member level and the "unedit"
 * extra, the grid can end with an "add" cell and a "del" cell. Tapping "add" opens a contact
 * picker, and the names it returns are sent with MessageServiceUtil.addMembers. Tapping "del" puts
 * the adapter into delete mode, and the adapter's callback then sends a kick request. The replies
 * reach receive() through the MessageSubject observers registered in onCreate and are handled in
 * MyHandler. A successful add reloads the list from page 1, and a successful kick removes the
 * member from the list locally.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.adapter.MemberGridViewAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.ChatMemberBean;
import com.velnevik.icolleague2.message.httpservice.request.GetChatMembersRequest;
import com.velnevik.icolleague2.message.httpservice.response.ChatMembersResponse;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 *
 * 群组或讨论组成员，有添加、删除群组成员
 */
public class GroupMemberActivity extends ChatBaseActivity implements IMessageObserver {

    private TextView headerBarTvTitle;
    private MyHandler mHandler;

    private TextView mMoreTv;
    private TextView mNumTv;
    private CustomGridView mGridView;

    /**
     * This list is passed to the adapter and changed in place, followed by notifyDataSetChanged.
     * It holds the loaded members in order, followed by at most one "add" cell and then at most
     * one "del" cell.
     */
    private List<ChatMemberBean>mDatas = new ArrayList<>();
    private MemberGridViewAdapter memberGridViewAdapter;


    /**
     * The next page to request. It starts at 1, goes up after every refreshData (even when the
     * page is empty) and is set back to 1 after a successful add.
     */
    private int mPageNum = 1;
    private String chatId;
    private int mCurrentLevel;
    private int chatType;

    /**
     * Becomes true as soon as any loaded member has LEAGUER level, and never goes back to false.
     * The "del" cell is added only when it is true.
     */
    private boolean canDel = false;

    /**
     * delete is the adapter's initial delete mode. unedit suppresses both placeholder cells and
     * the canDel scan.
     */
    private boolean delete;
    private boolean unedit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_all_member);
        // The observers are registered before the first request is sent and are removed in
        // onDestroy.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.AddMember_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ManageChatMember_Response);
        chatId = getIntent().getStringExtra("chatId");
        chatType = getIntent().getIntExtra("chatType", 0);
        mCurrentLevel = getIntent().getIntExtra("memberLevel", 0);
        delete = getIntent().getBooleanExtra("delete", false);
        unedit = getIntent().getBooleanExtra("unedit", false);
        // receive() drops messages while mHandler is null. The handler is created here on the main
        // thread, so handleMessage runs on that thread.
        mHandler = new MyHandler(this);
        findViews();
        initData();
        showBackButton();
        getMembers();
    }

    private void findViews(){
        headerBarTvTitle = findViewById(R.id.header_bar_tv_title);
        mGridView = findViewById(R.id.memberGridview);
        mMoreTv = findViewById(R.id.more_tv);
        mNumTv = findViewById(R.id.header_bar_tv_title_right);
    }

    private void initData(){
        headerBarTvTitle.setText(R.string.message_label_group_all_member);
        memberGridViewAdapter = new MemberGridViewAdapter(this, mDatas);
        memberGridViewAdapter.setAdapterOnItemOperate(adapterOnItemOperate);
        memberGridViewAdapter.setDelete(delete);
        memberGridViewAdapter.setmCurrentLevel(mCurrentLevel);
        mGridView.setAdapter(memberGridViewAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // The action depends on the type of the tapped item. "add" opens the picker
                    // with Mode 35 and request code 20, which onActivityResult checks for. "del"
                    // switches every cell to delete mode. Any other cell opens the contact detail
                    // screen for its userId.
                    if (TextUtils.equals(mDatas.get(i).type , "add")) {
                        Intent intent = new Intent();
                        intent.setAction(getPackageName() + ".action.CONTACT_CHOICE_MEMBER_ACTION");
                        intent.putExtra("Mode", 35);
                        startActivityForResult(intent, 20);
                    } else if (TextUtils.equals(mDatas.get(i).type, "del")) {
                        memberGridViewAdapter.setDelete(true);
                        memberGridViewAdapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction(getPackageName() + ".action.CONTACTS_DETAIL_ACTION");
                        intent.putExtra("userid", mDatas.get(i).userId);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMembers();
            }
        });

    }

    /**
     * Without a network connection, only a toast is shown and no request is sent. The page number
     * is sent in the request and also as the callback's extra param. params[0] therefore carries
     * the page that was requested, and refreshData uses it to decide whether to clear the list.
     */
    private void getMembers(){
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            NetWork.getInstance().sendRequest(new GetChatMembersRequest(chatId, mPageNum), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, final Object... params) {
                    if(isFinishing()){
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                DialogUtil.getInstance().cancelProgressDialog();
                                Gson gson = new Gson();
                                ChatMembersResponse chatMembersResponse = gson.fromJson(responseString, ChatMembersResponse.class);
                                // A response counts as success only when code is "1000" and data
                                // is non-null. Otherwise the server's message is shown. A parse
                                // exception shows a generic server-error toast instead.
                                if(TextUtils.equals(chatMembersResponse.code, "1000") && chatMembersResponse.data != null){
                                    refreshData(chatMembersResponse.data.list, chatMembersResponse.data.total, (int)params[0]);

                                }else{
                                    Toast.makeText(GroupMemberActivity.this, chatMembersResponse.message, Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                Toast.makeText(GroupMemberActivity.this, R.string.base_toast_server_exception, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void fail(int i, String s, Object... params) {
                    if(isFinishing()){
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed request closes the whole screen, not just the progress
                            // dialog.
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(GroupMemberActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                            GroupMemberActivity.this.finish();
                        }
                    });
                }
            }, mPageNum);
        }else{
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 追加一页成员，并按权限在末尾放置添加、删除按钮
     */
    private void refreshData(List<ChatMemberBean> lsit,int total, int pageNum){
        // The placeholder cells are decided only when the page is non-empty. In a discussion chat,
        // every user gets "add", and only the OWNER also gets "del". In colleague and department
        // chats, OWNER and ADMIN get both cells and everyone else gets neither. An empty page
        // creates no placeholders, so none are appended afterwards.
        try {
            ChatMemberBean addMemberBean = null;
            ChatMemberBean delMemberBean = null;

            if (lsit.size() > 0) {
                // Once canDel is true the scan is skipped on later pages. With unedit set, the
                // scan never runs at all.
                if(!canDel && !unedit) {
                    for (ChatMemberBean bean : lsit) {
                        if (!canDel && bean.memberLevel == MemberLevel.LEAGUER.getValue()) {
                            canDel = true;
                        }
                    }
                }

                if(!unedit){
                    //讨论组
                    if (chatType == ChatType.DISCUSS.getVlaue()) {
                        addMemberBean = new ChatMemberBean();
                        addMemberBean.type = "add";
                        if (MemberLevel.OWNER.getValue() == mCurrentLevel) {
                            delMemberBean = new ChatMemberBean();
                            delMemberBean.type = "del";
                        }
                    } else if(ChatType.COLLEAGUE.getVlaue() == chatType || chatType == ChatType.DEPART.getVlaue()) {
                        //普通群和部门群；普通群，部门群有权限判断
                        if(MemberLevel.OWNER.getValue() == mCurrentLevel || MemberLevel.ADMIN.getValue() == mCurrentLevel){
                            addMemberBean = new ChatMemberBean();
                            addMemberBean.type = "add";

                            delMemberBean = new ChatMemberBean();
                            delMemberBean.type = "del";
                        }
                    }
                }

                // A first-page load with results, such as the reload after an add, replaces the
                // list instead of appending to it. An empty first page leaves the old entries in
                // place.
                if (pageNum == 1) {
                    mDatas.clear();
                }
            }

            // The two identical checks remove up to two trailing placeholders left by the previous
            // page, so the new members come before them. For example, [m1, m2, add, del] becomes
            // [m1, m2, add] and then [m1, m2]. A list of one element is left as it is.
            if(mDatas.size() > 1){
                ChatMemberBean bean = mDatas.get(mDatas.size() - 1);
                if(TextUtils.equals(bean.type, "add") || TextUtils.equals(bean.type, "del")){
                    mDatas.remove(bean);
                }
            }
            if(mDatas.size() > 1){
                ChatMemberBean bean = mDatas.get(mDatas.size() - 1);
                if(TextUtils.equals(bean.type, "add") || TextUtils.equals(bean.type, "del")){
                    mDatas.remove(bean);
                }
            }

            // The page number goes up even when the page was empty.
            mPageNum ++;
            if(lsit.size() > 0) {
                mDatas.addAll(lsit);
            }
            // This runs before the placeholders are appended, so only member rows are counted
            // against total. For example, 40 loaded members with a total of 45 keep "more"
            // visible, and 45 loaded members hide it.
            if(mDatas.size() < total){
                mMoreTv.setEnabled(true);
                mMoreTv.setVisibility(View.VISIBLE);
            }else{
                mMoreTv.setVisibility(View.GONE);
                mMoreTv.setEnabled(false);
            }

            if(null != addMemberBean){
                mDatas.add(addMemberBean);
            }
            // "add" goes in before "del", so "del" is always the last cell when both are present.
            if(canDel && null != delMemberBean) {
                mDatas.add(delMemberBean);
            }
            memberGridViewAdapter.setmCurrentLevel(mCurrentLevel);
            memberGridViewAdapter.notifyDataSetChanged();
            // The header shows the server's total, not the number of loaded rows.
            mNumTv.setText("("+total+")");
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 matches the picker launched from the "add" cell. A missing or empty
        // NAME_LIST sends nothing. After a send, the progress dialog stays up until the AddMember
        // reply in MyHandler closes it.
        if (requestCode == 20 && data != null) {
            try {
                List nameList = (ArrayList) data.getSerializableExtra("NAME_LIST");
                if (nameList != null && nameList.size() > 0) {
                    DialogUtil.getInstance().showProgressDialog(this);
                    MessageServiceUtil.addMembers(chatId, nameList);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * These record the pending kick so that MyHandler can match the reply to it. Only one kick is
     * tracked, and a second call overwrites the member id.
     */
    private IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType manageChatMemberType;
    private String deleteMenberId;
    public void sendDeleteMemberRequest(final String memberId) {
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            manageChatMemberType = IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.KickMember;
            deleteMenberId = memberId;
            MessageServiceUtil.deleteMembers(chatId, memberId);
        }else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        //避免内存泄漏hanlder加了弱引用
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The first argument of onItemClick is used as the id of the member to kick. onItemOperate
     * does nothing.
     */
    private AdapterOnItemOperate adapterOnItemOperate = new AdapterOnItemOperate() {
        @Override
        public void onItemClick(String s, Object... object) {
            sendDeleteMemberRequest(s);
        }

        @Override
        public void onItemOperate(int i) {

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The observers are removed before super.onDestroy(), so no more replies reach receive()
        // after this point.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ManageChatMember_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.AddMember_Response);
        headerBarTvTitle = null;
        chatId = null;
        super.onDestroy();
    }

    public static class MyHandler extends Handler {
        //弱引用防止Handler内存泄漏
        private final WeakReference<GroupMemberActivity> mActivity;

        public MyHandler(GroupMemberActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected, the message is dropped without closing the
            // progress dialog.
            if (mActivity.get() == null) {
                return;
            }
            IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
            IcolleagueProtocol.Response response = message.getResponse();
            // Message types other than 30 and 34 fall through the switch and are ignored.
            switch (message.getType().getNumber()){
                // 管理群成员应答
                case 30:
                    DialogUtil.getInstance().cancelProgressDialog();
                    // A successful reply changes the list only when the pending operation was
                    // KickMember. In that case it sets the "member_change_refresh" app-data flag
                    // and removes the first row whose userId matches deleteMenberId. A failed
                    // reply shows the server's error description after the fail text.
                    if (response.getResultFlag()) {
                        if (IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType.KickMember.equals(mActivity.get().manageChatMemberType)) {//移除群成员之后删除数据
                            CacheUtil.getInstance().saveAppData("member_change_refresh", "true");
                            DialogUtil.showCustomToast(mActivity.get(), mActivity.get().getString(R.string.base_toast_delete_success), Gravity.CENTER);
                            for(int i=0;i<mActivity.get().mDatas.size();i++){
                                if(TextUtils.equals(mActivity.get().mDatas.get(i).userId, mActivity.get().deleteMenberId)){
                                    mActivity.get().mDatas.remove(i);
                                    break;
                                }
                            }
                            mActivity.get().memberGridViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.base_toast_delete_fail) + response.getErrorDescription());
                    }
                    break;
                // 添加成员应答
                case 34:
                    DialogUtil.getInstance().cancelProgressDialog();

                    // The flag is saved whether or not the add succeeded. On success, mPageNum
                    // goes back to 1 before getMembers(), so refreshData sees page 1 and rebuilds
                    // the list from scratch.
                    CacheUtil.getInstance().saveAppData("member_change_refresh", "true");
                    if (response.getResultFlag()) {
                        DialogUtil.showCustomToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_invite_success), Gravity.CENTER);
                        //刷新群成员列表
                        mActivity.get().mPageNum = 1;
                        mActivity.get().getMembers();
                    } else {
                        DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_invite_fail) + response.getErrorDescription());
                    }
                    break;
            }
        }
    }

}
