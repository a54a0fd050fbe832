/*
 * Edits either a group or discussion name or its introduction on one screen, chosen by the MODEL
 * extra. onCreate reads the extras, wires the listeners and then fills the header and the text
 * field, while a text watcher caps the input at 40 characters and keeps the counter current.
 * Saving takes the trimmed text, puts it into the result Intent and, unless a chat is being
 * created, sends a ModifyChatInfoRequest. The activity also observes ModifyChat_Response messages
 * from MessageSubject and relays them through MyHandler, so a successful HTTP reply or a
 * successful protocol response finishes it.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.ModifyChatInfoRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.sdktools.net.entity.JQBaseResponse;
import com.velnevik.sdktools.net.util.JQNetWorkUtils;

import java.lang.ref.WeakReference;

import okhttp3.Response;

/**
 * Excp:修改群名和简介界面
 */
public class EditGroupNameIntroduceActivity extends ChatBaseActivity implements IMessageObserver {
    /**
     * These are the two values of the MODEL extra. Every mode-specific branch below compares
     * against exactly these two, so any other value sets no title, hint or result extra.
     */
    public static final int EDIT_GROUP_NAME_MODEL = 0;
    public static final int EDIT_GROUP_INTRODUCE_MODEL = 1;
    public static final String MODEL = "MODEL_TYPE";    //当前要修改的属性

    private EditText groupNameEt;
    private TextView mTextLength;
    private Button saveGroupNameBtn;
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private TextView headerBarTvRight;
    private String content = "";
    private int currentModel;
    private String chatId = "";
    /**
     * Built in onCreate on the UI thread, so messages queued by receive are handled on the main
     * looper. It is null before then, which receive checks.
     */
    private MyHandler mHandler;
    private int chatType;
    /**
     * True when the screen is used while a chat is being created. Saving then only returns the
     * text as a result and sends no request.
     */
    private boolean IS_CREATE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_name);
        mHandler = new MyHandler(this);
        // Registered here and removed again in onDestroy. Each ModifyChat_Response is delivered to
        // receive.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        currentModel = getIntent().getIntExtra(MODEL, EDIT_GROUP_NAME_MODEL);
        chatType = getIntent().getIntExtra("chatType", 0);
        // The CONTENT extra is expected to be present, because initHeaderBar calls
        // content.length() without a null check.
        content = getIntent().getStringExtra("CONTENT");
        chatId = getIntent().getStringExtra("chatId");
        IS_CREATE = getIntent().getBooleanExtra("IS_CREATE", false);//是否是创建群
        // findViews must run before the two calls that follow. initListener comes before
        // initHeaderBar so that the text watcher already sees the setText calls that fill the
        // field.
        findViews();
        initListener();
        initHeaderBar();
    }

    /**
     * 各种控件
     */
    private void findViews() {
        groupNameEt = (EditText) findViewById(R.id.group_name_et);
        mTextLength = (TextView) findViewById(R.id.textLenth);

        saveGroupNameBtn = (Button) findViewById(R.id.save_group_name_btn);

        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarTvRight = (TextView) findViewById(R.id.header_bar_tv_more);
    }

    /**
     * 各种布局
     */
    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);

        headerBarTvRight.setVisibility(View.VISIBLE);
        headerBarTvRight.setText(R.string.base_label_save);
        if (currentModel == EDIT_GROUP_NAME_MODEL) {
            if (chatType == ChatType.COLLEAGUE.getVlaue() || chatType == ChatType.DEPART.getVlaue()) {
                headerBarTvTitle.setText(R.string.message_title_group);
            } else {
                headerBarTvTitle.setText(R.string.message_title_discuss);
            }
            groupNameEt.setText(content);
            groupNameEt.setHint(R.string.message_hint_input_name);
        }
        if (currentModel == EDIT_GROUP_INTRODUCE_MODEL) {
            if (chatType == ChatType.COLLEAGUE.getVlaue() || chatType == ChatType.DEPART.getVlaue()) {
                headerBarTvTitle.setText(R.string.message_title_group_introduce);
            } else {
                headerBarTvTitle.setText(R.string.message_title_discuss_introduce);
            }
            groupNameEt.setText(content);
            groupNameEt.setHint(R.string.message_hint_input_instruction);
        }
        // By this point the watcher has already cut the field. This step also trims the stored
        // content and writes it back, which again fires the watcher. For example, a 45-character
        // name becomes its first 40 characters and the counter shows 40/40. Text of 40 characters
        // or fewer sets the counter here directly.
        if (content.length() > 40) {
            content = content.substring(0, 40);
            groupNameEt.setText(content);
        } else {
            mTextLength.setText(content.length() + "/40");
        }

        // Moves the caret to the end of the pre-filled text. Any exception from setSelection is
        // printed and ignored.
        if (!TextUtils.isEmpty(content)) {
            try {
                groupNameEt.setSelection(content.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //显示键盘
        new Handler().postDelayed(new Runnable() {
            // This runnable is posted to the main looper, because the Handler is created on the UI
            // thread. It runs 100 ms later, after onCreate has returned, makes the field focusable
            // and asks the input method to show the keyboard for it.
            public void run() {
                groupNameEt.setFocusable(true);
                groupNameEt.setFocusableInTouchMode(true);
                groupNameEt.requestFocus();
                groupNameEt.findFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(groupNameEt, 0);
            }

        }, 100);
    }

    /**
     * 各种监听事件
     */
    private void initListener() {
        saveGroupNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComplete();
            }
        });

        headerBarTvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComplete();
            }
        });
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onComplete();
                }
                return false;
            }
        });
        groupNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This local shadows the content field and holds the whole current text. Cutting
                // it with setText re-enters this callback with 40 characters, and that nested call
                // writes the counter, so pasting 50 characters ends with 40 characters kept and
                // 40/40 shown.
                String content = groupNameEt.getText().toString();
                if (content.length() > 40) {
                    groupNameEt.setText(content.substring(0, 40));
                } else {
                    mTextLength.setText(content.length() + "/40");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shared by the save button, the header's save text and the IME done action. Input made only
     * of whitespace counts as empty and only shows the mode's hint as a toast.
     */
    private void onComplete() {
        String groupName = groupNameEt.getText().toString().trim();
        if (!TextUtils.isEmpty(groupName)) {
            Intent intent = new Intent();
            if (currentModel == EDIT_GROUP_NAME_MODEL) {
                intent.putExtra("GROUP_NAME", groupName);
                // The second setResult call replaces the first, so the caller receives RESULT_OK
                // together with the GROUP_NAME extra.
                setResult(0, intent);
                setResult(RESULT_OK, intent);
            }
            if (currentModel == EDIT_GROUP_INTRODUCE_MODEL) {
                intent.putExtra("GROUP_INTRODUCE", groupName);
                setResult(1, intent);
                setResult(RESULT_OK, intent);
            }

            // The result is set in both branches. When not creating, the activity stays open until
            // the HTTP callback or the protocol response finishes it.
            if (IS_CREATE) {
                finish();//创建的时候不请求
            } else {
                // Type 2 asks for an introduction change and type 1 for a name change, matching
                // the current mode.
                modifyChat(currentModel == EDIT_GROUP_INTRODUCE_MODEL ? 2 : 1, groupName);
            }
        } else {
            if (currentModel == EDIT_GROUP_NAME_MODEL) {
                Toast.makeText(this, getString(R.string.message_hint_input_name), Toast.LENGTH_SHORT).show();
            }
            if (currentModel == EDIT_GROUP_INTRODUCE_MODEL) {
                Toast.makeText(this, R.string.message_hint_input_instruction, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 修改群信息
     *
     * @param type      修改类型 1 群名称 2群简介
     * @param groupName 修改的值
     */
    private void modifyChat(int type, final String groupName) {
        // Without a network only a toast is shown and nothing is sent. Both callbacks return early
        // once the activity is finishing; otherwise they do their UI work inside runOnUiThread.
        if (JQNetWorkUtils.isNetworkAvailable(this)) {
            ModifyChatInfoRequest request = new ModifyChatInfoRequest(chatId, type, groupName);
            NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
                @Override
                public void success(final String data, Response response, Object... obj) {
                    if (isFinishing()) {
                        return;
                    }
                    EditGroupNameIntroduceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            // The generic failure text stays when parsing throws. After a
                            // successful parse, the server's message is shown whatever the code
                            // is.
                            String msg = getString(R.string.base_toast_request_fail);
                            try {
                                Gson gson = new Gson();
                                JQBaseResponse baseResponse = gson.fromJson(data, JQBaseResponse.class);
                                msg = baseResponse.message;
                                // Code 1000 is the success case: the server message is toasted and
                                // the activity finishes, skipping the second toast below.
                                if (baseResponse.code == 1000) {
                                    Toast.makeText(EditGroupNameIntroduceActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }
                            } catch (Exception exp) {
                                exp.printStackTrace();
                            }
                            Toast.makeText(EditGroupNameIntroduceActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void fail(final int errcode, String msg, Object... obj) {
                    if (isFinishing()) {
                        return;
                    }
                    EditGroupNameIntroduceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(EditGroupNameIntroduceActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared progress dialog and unregisters the observer, so no further
        // responses are relayed to this instance.
        DialogUtil.getInstance().cancelProgressDialog();
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        mTextLength = null;
        content = null;
        headerBarTvTitle = null;
        headerBarLeftTv = null;
        saveGroupNameBtn = null;
        groupNameEt = null;
        super.onDestroy();
    }

    @Override
    public void receive(IcolleagueProtocol.Message o) {
        if (mHandler != null) {
            Message message = new Message();
            message.obj = o;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * the activity strongly reachable.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<EditGroupNameIntroduceActivity> mActivity;

        public MyHandler(EditGroupNameIntroduceActivity activity) {
            mActivity = new WeakReference<EditGroupNameIntroduceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Type number 22 is handled as the modify-chat response. A true result flag
                // finishes the activity; otherwise the error description is shown as a centred
                // toast. The progress dialog is cancelled in both cases, and any exception, such
                // as a failed cast or a cleared reference, is printed.
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                int type = message.getType().getNumber();
                switch (type) {
                    // 修改群信息的响应
                    case 22:
                        IcolleagueProtocol.Response ModifyResponse = message.getResponse();
                        if (ModifyResponse.getResultFlag()) {
                            mActivity.get().finish();
                        } else {
                            String error = ModifyResponse.getErrorDescription();
                            DialogUtil.showCustomToast(mActivity.get(), error, Gravity.CENTER);
                        }
                        DialogUtil.getInstance().cancelProgressDialog();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
