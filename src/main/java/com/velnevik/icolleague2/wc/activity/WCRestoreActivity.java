/*
 * Reply screen that posts a comment either on a message (type 1) or on another comment (type 2).
 * onCreate builds the views, reads the target ids from the intent, restores any saved draft keyed
 * by message id and comment id, and opens the keyboard after a short delay. onSend checks the
 * input and then calls onSureSend; onSendDataToService normalises the text, encodes @-mentions,
 * and sends the JSON request with this activity as the callback. success routes the reply to
 * onResponse, which fills bean, returns it by local broadcast or setResult, clears the text and
 * finishes. onDestroy writes the editor text back as the draft, so a sent reply leaves an empty
 * draft.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.emotion.FaceViewPagerManager;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.bean.WCMsgCommentBean;
import com.velnevik.icolleague2.wcservice.bean.WCSelectBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.AddCommentForCommentRequest;
import com.velnevik.icolleague2.wcservice.request.AddCommentForMsgRequest;
import com.velnevik.icolleague2.wcservice.sqlite.ICWCDbUtil;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：微吧回复页
 * <p>
 */
public class WCRestoreActivity extends WCBaseActivity implements NetWorkCallback {
    /**
     * Request code from the WC_INTENT_REQUEST_CODE extra, -1 when absent; it is only echoed back
     * in the broadcast when WC_INTENT_ACTION is set.
     */
    private int fromRequestCode;
    /**
     * When true, a successful reply is announced by local broadcast instead of setResult.
     */
    private boolean WC_INTENT_ACTION;

    /**
     * 当前用户id
     */
    private int userid;
    /**
     * Message being replied to, -1 when the extra is missing; it is part of the draft key and is
     * sent as msgId.
     */
    private long mMsgId;
    /**
     * 微吧回复页面来源 1:来自消息列表的回复 2:来自微吧评论的回复
     */
    private int type;
    /**
     * Only read from the intent when type is 2; mCommentId is forced to -1 when it is zero or less
     * before it is used as a draft key, so every message-level reply to one message shares the key
     * "-1".
     */
    private int mCommentId, commentUserId;
    /**
     * Shown in the input hint and sent as commentUserName; null for type 1.
     */
    private String mCommentUserName;
    private FaceViewPagerManager facePagerManager;
    /**
     * Result object created once in initView and filled in onResponse before being put in the
     * result intent.
     */
    private WCMsgCommentBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView creates the face panel manager and bean, and initData reads
        // the intent and restores the draft. The watcher is attached last, so restoring a draft
        // does not pass through the length check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_restore);
        initView();
        initData();
        setTextChangeListen(mSendContentEdit);

    }

    /**
     * 动态设置EditText的最大字符
     *
     * @param sendContentEdit
     */
    protected void setTextChangeListen(final EditText sendContentEdit) {
        // Caps the text at 10000 characters. Calling setText inside onTextChanged fires the
        // watcher again, but the new length is exactly 10000, which is not over the limit, so it
        // does not loop. For example, a paste that reaches 10005 characters keeps the first 10000,
        // puts the cursor at the end and shows a toast.
        if (sendContentEdit != null) {
            sendContentEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String sendContent = sendContentEdit.getText().toString();
                    if (sendContent.length() > 10000) {
                        sendContentEdit.setText(sendContent.substring(0, 10000));
                        sendContentEdit.setSelection(10000);
                        Toast.makeText(WCRestoreActivity.this,
                                getString(R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content), 10000), Toast.LENGTH_SHORT)
                                .show();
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
    }

    @Override
    protected void initView() {
        super.initView();
        // The face panel inserts emotions into the same editor that is used for sending and for
        // the draft.
        facePagerManager = new FaceViewPagerManager(this, faceLinearLayout, mSendContentEdit);
        facePagerManager.init();
        mEmotionCheckedChangeListener = new EmotionCheckedChangeListener(this);
        // A single bean is used for each screen; its content is set in onSendDataToService and
        // then overwritten in onResponse.
        bean = new WCMsgCommentBean();
    }

    private void initData() {
        // This screen offers the face panel and the mention panel but no topic picker.
        mFaceLayout.setVisibility(View.VISIBLE);
        mEitoLayout.setVisibility(View.VISIBLE);
        mAddTopicLayout.setVisibility(View.GONE);

        mSelectBean = new WCSelectBean();
        mSelectBean.wcName = getIntent().getStringExtra("wcName");
        mSelectBean.wcId = getIntent().getIntExtra("wcId", 0);
        WC_INTENT_ACTION = getIntent().getBooleanExtra("WC_INTENT_ACTION", false);
        fromRequestCode = getIntent().getIntExtra("WC_INTENT_REQUEST_CODE", -1);
        userid = WCCacheUtil.getInstance().getWcUserId();
        // type chooses which request onSendDataToService sends; the comment target extras are only
        // read for type 2.
        type = getIntent().getIntExtra("type", 0);
        if (type == 2) {
            mCommentId = getIntent().getIntExtra("commentId", 0);
            mCommentUserName = getIntent().getStringExtra("commentUserName");
            commentUserId = getIntent().getIntExtra("commentUserId", 0);
        }
        mMsgId = getIntent().getLongExtra("msgId", -1);

        mBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                hideFaceLayout();
                hideFaceLayout();
                // With attachments picked, the exit goes through onExitPresentation; otherwise the
                // screen finishes at once, and onDestroy still saves the text as a draft.
                if (attachBeanList.size() > 0) {
                    onExitPresentation(WCRestoreActivity.this);
                } else {
                    finish();
                }
            }
        });

        mTitleTv.setText(R.string.wc_title_restore);
        // The hint names the comment author when replying to a comment and falls back to a generic
        // prompt otherwise.
        if (!TextUtils.isEmpty(mCommentUserName)) {
            mSendContentEdit.setHint(getString(R.string.wc_title_restore) + mCommentUserName);
        } else {
            mSendContentEdit.setHint(getResources().getString(R.string.wc_hint_restore_content));
        }

        // This must run after mMsgId and mCommentId are read, because they form the draft key.
        initDraftText();

        // The 100 ms delay gives the layout time to attach before focus is requested and the
        // keyboard is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSendContentEdit.setFocusable(true);
                mSendContentEdit.setFocusableInTouchMode(true);
                mSendContentEdit.requestFocus();
                mSendContentEdit.findFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mSendContentEdit, 0);
            }
        }, 100);
    }

    private void initDraftText() {
        // This uses the same normalisation as onDestroy, so the lookup key matches the save key; a
        // commentId of 0 becomes "-1".
        if (mCommentId <= 0) {
            mCommentId = -1;
        }
        // The key is the pair of strings, for example "123" and "-1" for a plain reply to message
        // 123.
        String draft = ICWCDbUtil.getInstance().getWCCommentDraftContent(mMsgId + "", mCommentId + "");
        if (!TextUtils.isEmpty(draft)) {
            // The draft stores mentions in encoded form; the contact list is parsed out of it and
            // the readable text is rebuilt from it.
            List<ContactVo> contactList = BaseUtil.getFormatContentToUserList(draft);
            String text = BaseUtil.getFormatUserToName(draft);
            EmotionUtil emotionUtil = EmotionUtil.getInstance();
            SpannableString spanText = (SpannableString) emotionUtil.convertStringToSpannable(this, text, EmotionType.CHAT_LIST);
            Map<String, ContactVo> cacheMap = new HashMap<String, ContactVo>();

            // cacheMap removes duplicates by contact id, so a user mentioned twice is added to
            // auserList once. A contact whose id is not numeric fails parseInt and is skipped.
            for (int i = 0; i < contactList.size(); i++) {
                if (cacheMap.get(contactList.get(i).getContactId()) == null) {
                    UserBean user = new UserBean();
                    try {
                        user.auserId = Integer.parseInt(contactList.get(i).getContactId());
                        user.auserName = contactList.get(i).getContactName();
                        auserList.add(user);
                        cacheMap.put(contactList.get(i).getContactId(), contactList.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The cursor is placed at the end of the restored text.
            mSendContentEdit.setText(spanText);
            mSendContentEdit.setSelection(spanText.length());
        }
    }

    /**
     * A reply stays in its message's bar, so choosing a bar does nothing here.
     */
    @Override
    protected void setSelectWc(RelativeLayout wc_title_wc, Intent data) {

    }

    @Override
    protected void onSend() {
        // The trimmed text is used only for these checks; the untrimmed editor text is what gets
        // sent.
        String content = mSendContentEdit.getText().toString().trim();
        // A reply needs either text or at least one attachment.
        if (TextUtils.isEmpty(content) && attachBeanList.size() == 0) {
            DialogUtil.showCustomToast(this, getString(R.string.wc_hint_restore_content), Gravity.CENTER);
        } else if (content.length() > 10000) {
            Toast.makeText(WCRestoreActivity.this,
                    getString(R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content), 10000), Toast.LENGTH_SHORT)
                    .show();
        } else {
            hideSoftInput();
            // Send is disabled to block double taps. It is enabled again on a missing network, a
            // JSON error, and in both success and fail.
            mSendTv.setEnabled(false);
            onSureSend();
        }
    }

    @Override
    protected void onSendDataToService() {
        // Without a network, the button is restored and nothing is sent.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
            mSendTv.setEnabled(true);
            return;
        }

        // For example, "a\n\n\nb" becomes "a\nb" after the first rule below.
        String sendContent = mSendContentEdit.getText().toString();

        // Runs of two or more newlines collapse to one. Runs of eleven or more whitespace
        // characters become ten spaces.
        sendContent = DataUtil.getFormatByKey(sendContent, "\\n{2,}", "\n");
        sendContent = DataUtil.getFormatByKey(sendContent, "\\s{11,}", "          ");

        JSONObject object = new JSONObject();
        try {
            object.put("creator", CacheUtil.getInstance().getChineseName());
            object.put("createBy", userid);
            object.put("msgId", mMsgId);
            JSONObject data = new JSONObject();
            // Mentions whose " @name " no longer appears in the text, because the user deleted
            // them, are dropped. The loop runs backwards so that each removal does not shift
            // entries that have not been checked yet.
            if (auserList.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = auserList.size() - 1; i >= 0; i--) {
                    if (!sendContent.contains(" @" + auserList.get(i).auserName + " ")) {
                        auserList.remove(i);
                    }
                }
                for (UserBean user : auserList) {
                    JSONObject userObj = new JSONObject();
                    userObj.put("auserId", user.auserId);
                    userObj.put("auserName", user.auserName);
                    array.put(userObj);
                }
                // auserList is added to data only when at least one mention is left.
                if (array.length() > 0) {
                    data.put("auserList", array);
                }
            }
            if (attachBeanList.size() > 0) {
                JSONArray array = new JSONArray();
                for (AttachBean attachBean : attachBeanList) {
                    JSONObject userObj = new JSONObject();
                    userObj.put("type", attachBean.type);
                    // url and name are left out when they are empty; type and size are always
                    // sent.
                    if (!TextUtils.isEmpty(attachBean.url))
                        userObj.put("url", attachBean.url);
                    if (!TextUtils.isEmpty(attachBean.name))
                        userObj.put("name", attachBean.name);
                    userObj.put("size", attachBean.size);
                    array.put(userObj);
                }
                data.put("attachList", array);
            }
            // data is always attached, even as an empty object.
            object.put("data", data);
            // Each kept mention is rewritten into the server form; for example " @Ann" with id 5
            // becomes " @{userId=5,userName=Ann}". This runs after pruning, so only users still
            // present in the text are encoded.
            int size = auserList.size();
            for (int i = 0; i < size; i++) {
                UserBean ub = auserList.get(i);
                String name = " @" + ub.auserName;
                if (sendContent.contains(name)) {
                    sendContent = sendContent.replace(name, " @{userId=" + ub.auserId + ",userName=" + ub.auserName + "}");
                }
            }
            bean.content = sendContent;
            object.put("content", sendContent);
            DialogUtil.getInstance().showProgressDialog(this);
            // Type 1 comments on the message. Type 2 adds the target comment's id and author
            // before sending the comment-on-comment request.
            if (type == 1) {
                ICWCNetWork.getInstance().sendRequest(new AddCommentForMsgRequest(object.toString()), this);
            } else if (type == 2) {
                object.put("commentId", mCommentId);
                object.put("commentUserId", commentUserId);
                object.put("commentUserName", mCommentUserName);
                ICWCNetWork.getInstance().sendRequest(new AddCommentForCommentRequest(object.toString()), this);
            }
        } catch (Exception e) {
            // A JSON build failure restores the send button so the user can try again.
            e.printStackTrace();
            mSendTv.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen hides both the keyboard and the face panel.
        super.onPause();
        hideSoftInput();
        hideFaceLayout();
    }

    @Override
    public void success(final String responseString, final Response response, Object... params) {
        // The callback may arrive off the main thread, so the work moves to the UI thread. There
        // the progress dialog is closed and send is re-enabled before the body is looked at.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                mSendTv.setEnabled(true);

                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        if (response != null && response.request() != null) {
                            // The request tag identifies which call answered; both reply requests
                            // are handled the same way, and any other tag is ignored.
                            String tag = response.request().tag().toString();
                            switch (tag) {
                                case "AddCommentForMsgRequest": {// 评论(微吧回复页添加评论)
                                    onResponse(responseString);
                                    break;
                                }
                                case "AddCommentForCommentRequest": {// 评论(微吧回复页添加评论)
                                    onResponse(responseString);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void onResponse(String responseString) {
        try {
            com.alibaba.fastjson.JSONObject resObject = com.alibaba.fastjson.JSONObject.parseObject(responseString);
            if (resObject != null) {
                // The server code "1000" means success; anything else shows the server's message
                // and keeps the screen open.
                if (TextUtils.equals(resObject.getString("code"), "1000")) {
                    // The lists are attached only when they are non-empty, leaving the bean's
                    // defaults otherwise.
                    if (attachBeanList.size() > 0) {
                        bean.attachList = attachBeanList;
                    }
                    if (auserList.size() > 0) {
                        bean.auserList = auserList;
                    }
                    bean.msgId = mMsgId + "";
                    bean.createBy = WCCacheUtil.getInstance().getWcUserId();
                    bean.creator = CacheUtil.getInstance().getChineseName();
                    bean.relateId = "";
                    bean.type = type + "";
                    // The content is rebuilt from the editor with the same two rules, so the
                    // returned bean holds readable text, not the encoded mentions.
                    String sendContent = mSendContentEdit.getText().toString();
                    sendContent = DataUtil.getFormatByKey(sendContent, "\\n{2,}", "\n");
                    sendContent = DataUtil.getFormatByKey(sendContent, "\\s{11,}", "          ");
                    bean.content = sendContent;
                    bean.contentFormat = "";
                    // The new comment's id comes from the response "id". If it is not numeric, the
                    // exception is caught and no result is returned.
                    bean.commentId = Integer.parseInt(resObject.getString("id"));
                    bean.commentUserId = commentUserId;
                    bean.commentUserName = mCommentUserName;
                    bean.createTime = System.currentTimeMillis();
                    Intent intent = new Intent();
                    intent.putExtra("msgId", mMsgId);
                    intent.putExtra("refresh", true);
                    intent.putExtra("comment", bean);
                    // The broadcast carries the caller's request code so the listener can tell
                    // which screen asked.
                    if (WC_INTENT_ACTION) {
                        intent.putExtra("WC_INTENT_REQUEST_CODE", fromRequestCode);
                        intent.setAction(Constants.getWcIntentAction(this));
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    } else {
                        setResult(RESULT_OK, intent);
                    }
                    // The editor is cleared before finish so that onDestroy saves an empty draft
                    // for this key.
                    mSendContentEdit.setText("");
                    finish();
                } else {
                    Toast.makeText(WCRestoreActivity.this, resObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fail(int id, String msg, Object... params) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A failure only resets the dialog and the button; no message is shown.
                DialogUtil.getInstance().cancelProgressDialog();
                mSendTv.setEnabled(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The same normalisation as in initDraftText keeps the draft key consistent.
        if (mCommentId <= 0) {
            mCommentId = -1;
        }
        // saveData reads mSendContentEdit, so it must run before that reference is cleared below.
        saveData();
        NetWorkObserver.getInstance().removeObserver(this, WCRestoreActivity.class);
        super.onDestroy();
        mBackTv = null;
        mTitleTv = null;
        mSendContentEdit = null;
        mEmotionCb = null;
        mPictuesAndVideoGridview = null;
        mAdapter = null;
        dataList = null;
        mPhotoLayout = null;
        mVideoLayout = null;
        mEitoLayout = null;
        facePagerManager = null;
        faceLinearLayout = null;
        mCommentUserName = null;
        bean = null;
        mEmotionCheckedChangeListener = null;
    }

    @Override
    protected void saveData() {
        // This overwrites the stored draft with the current text, empty included.
        ICWCDbUtil.getInstance().updateWCCommentDraftContent(mMsgId + "", mCommentId + "", mSendContentEdit.getText().toString());
    }

}
