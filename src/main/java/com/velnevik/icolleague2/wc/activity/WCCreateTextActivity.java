/*
 * A screen for composing a text post and sending it to a selected group, with optional topics,
 * @-mentioned users, attachments or a shared web page. onCreate builds the views, restores a saved
 * draft from the local database and caps the editor at 10000 characters. onSend checks the input
 * and disables the send button, and onSendDataToService builds the JSON body and sends it through
 * ICWCNetWork with this activity as the callback. The inherited lists topicsList, auserList and
 * attachBeanList hold the extra data. The success and fail callbacks re-enable the button, and
 * onDestroy saves what is left in the editor as a draft.
 */
package com.velnevik.icolleague2.wc.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DateUtil;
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
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.SendWCMsgRequest;
import com.velnevik.icolleague2.wcservice.sqlite.ICWCDbUtil;
import com.velnevik.icolleague2.wcservice.util.MsgType;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布纯文本内容页面
 */
public class WCCreateTextActivity extends WCBaseActivity implements NetWorkCallback {
    protected LinearLayout mShareLayout;
    protected String shareUrl = "";
    protected String shareTitle = "";
    protected String shareContent = "";
    protected String shareImgUrl = "";
    /**
     * Written as the request's "type". Only the value "shareWeb" adds a shareWeb object, built
     * from the four share fields above, which all start empty.
     */
    protected String shareType = "text";
    private FaceViewPagerManager facePagerManager;
    /**
     * isFirstIn and bottomX are used only by the layout listener set in onResume: the first
     * callback records the visible frame's bottom as the baseline held in bottomX.
     */
    private boolean isFirstIn = true;
    private int bottomX = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView so the view lookups find the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wc_create_share);
        initView();
        initData();
        // The watcher is attached after initData, so restoring a long draft with setText does not
        // go through the length check.
        setTextChangeListen(mSendContentEdit);
    }

    @Override
    protected void initView() {
        super.initView();
        mShareLayout = (LinearLayout) findViewById(R.id.share_layout);
        facePagerManager = new FaceViewPagerManager(this, faceLinearLayout, mSendContentEdit);
        // init is called right after construction, before any emoji panel use.
        facePagerManager.init();
    }

    protected void setTextChangeListen(final EditText mSendContentEdit) {
        // A null editor gets no watcher and no length cap.
        if (mSendContentEdit != null) {
            mSendContentEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Reads the whole editor text, not just the changed range, so a paste that
                    // brings the text to 10005 characters keeps only the first 10000. The caret
                    // goes to the end and a toast appears. The setText call fires this method
                    // again, but the length is then 10000, so it does not repeat.
                    String key = mSendContentEdit.getText().toString();
                    if (key.length() > 10000) {
                        mSendContentEdit.setText(key.substring(0,
                                10000));
                        mSendContentEdit.setSelection(10000);
                        Toast.makeText(WCCreateTextActivity.this, getString(R.string.base_toast_over_max_count_num,
                                getString(R.string.wc_toast_content), 10000), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    private void initData() {
        mSendTv.setTag("clickaction_wcSendTextMsgAction");
        mAddTopicLayout.setVisibility(View.VISIBLE);
        mEitoLayout.setVisibility(View.VISIBLE);
        mFaceLayout.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A third-party share always closes at once. Otherwise, if there are attachments,
                // onExitPresentation is shown before leaving; with none it just finishes. In every
                // case onDestroy still saves the draft.
                if (isThirdShare) {
                    finish();
                } else if (attachBeanList.size() > 0) {
                    onExitPresentation(WCCreateTextActivity.this);
                } else {
                    finish();
                }
            }
        });
        mTitleTv.setText(R.string.wc_title_msg);
        initDraftText();
    }

    private void initDraftText() {
        // Drafts are keyed "thirdShare" or by the text message type. These keys must match those
        // written in saveData, or the draft is not found.
        String msgType = MsgType.Text.getValue();
        if (isThirdShare) {
            msgType = "thirdShare";
        }
        String sendDataJson = ICWCDbUtil.getInstance().getWCMsgDraftContent(msgType);
        if (!TextUtils.isEmpty(sendDataJson)) {
            // The stored draft holds mentions in the "@{userId=...,userName=...}" form written by
            // saveData. One call turns them back into contacts, and the other gives the display
            // text with plain names.
            List<ContactVo> vos = BaseUtil.getFormatContentToUserList(sendDataJson);
            String content = BaseUtil.getFormatUserToName(sendDataJson);
            SpannableString spannableString = (SpannableString) EmotionUtil.getInstance().convertStringToSpannable(this, content, EmotionType.CHAT_LIST);
            Map<String, ContactVo> auserMap = new HashMap<>();
            // auserMap drops duplicate contact ids, so a user mentioned twice goes into auserList
            // once. A non-numeric id makes parseInt throw before the add, so that contact is
            // skipped and never put in the map.
            for (int i = 0; i < vos.size(); i++) {
                if (auserMap.get(vos.get(i).getContactId()) == null) {
                    UserBean bean = new UserBean();
                    try {
                        bean.auserId = Integer.parseInt(vos.get(i).getContactId());
                        bean.auserName = vos.get(i).getContactName();
                        auserList.add(bean);
                        auserMap.put(vos.get(i).getContactId(), vos.get(i));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            mSendContentEdit.setText(spannableString);
            // Puts the caret after the restored text.
            mSendContentEdit.setSelection(spannableString.length());
        }
    }

    @Override
    protected void onSend() {
        hideSoftInput();
        // A group with a non-empty name must be selected. Empty or whitespace-only text is
        // accepted only when at least one attachment exists.
        if (mSelectBean != null && !TextUtils.isEmpty(mSelectBean.wcName)) {
            String content = mSendContentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(content) && attachBeanList.size() == 0) {
                DialogUtil.showCustomToast(this, getString(R.string.wc_toast_msg_empty), Gravity.CENTER);
                return;
            }
            // Checks the trimmed length; the watcher already cuts the raw text to 10000.
            if (content.length() > 10000) {
                Toast.makeText(this, getString(R.string.base_toast_over_max_count_num,
                        getString(R.string.wc_toast_content), 10000), Toast.LENGTH_SHORT).show();
                return;
            }
            // The button stays disabled until a network check fails, the body cannot be built, or
            // success or fail runs, so the post cannot be sent twice.
            mSendTv.setEnabled(false);
            // For wcId 0, onShowAllMemberDialog is shown first unless the cached "noremind" value
            // is exactly "true"; any other value, null included, shows it.
            if (mSelectBean.wcId == 0) {
                String no = CacheUtil.getInstance().getValueByKey("noremind");
                if ("true".equals(no)) {
                    onSubmitMessage();
                } else {
                    onShowAllMemberDialog(mSendTv, true);
                }
            } else {
                onSubmitMessage();
            }
        } else {
            DialogUtil.showCustomToast(this, getString(R.string.wc_toast_choice_wc), Gravity.CENTER);
        }
    }

    @Override
    protected void onSubmitMessage() {
        onSureSend();
    }

    @Override
    protected void onSendDataToService() {
        // With no network the button is re-enabled and nothing is sent; the progress dialog is
        // shown only when a request will go out.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.showCustomToast(this, getResources().getString(R.string.base_toast_check_network),
                    Gravity.CENTER);
            mSendTv.setEnabled(true);
            return;
        } else {
            DialogUtil.getInstance().showProgressDialog(this);
        }
        // Unlike onSend, this uses the untrimmed text, so leading and trailing spaces reach the
        // formatting and the title.
        String content = mSendContentEdit.getText().toString();
        // Runs of two or more newlines become one, so "a\n\n\nb" turns into "a\nb". The second
        // pattern matches 11 or more whitespace characters in a row. The third argument is ten
        // spaces.
        content = DataUtil.getFormatByKey(content, "\\n{2,}", "\n");
        content = DataUtil.getFormatByKey(content, "\\s{11,}", "          ");
        // The body holds creator, createBy, wcId, groupName, type, an optional title, and a
        // content object with the optional lists and shareWeb.
        JSONObject bodyJson = new JSONObject();
        //发送消息
        try {
            bodyJson.put("creator", CacheUtil.getInstance().getChineseName());
            bodyJson.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            if (mSelectBean != null) {
                bodyJson.put("wcId", mSelectBean.wcId);
            }
            bodyJson.put("groupName", mSelectBean.wcName);
            JSONObject contentJson = new JSONObject();
            if (topicsList.size() > 0) {
                JSONArray topicJsonArray = new JSONArray();
                for (TopicBean bean : topicsList) {
                    JSONObject itemJson = new JSONObject();
                    // A topic with id 0 or below is sent by name only.
                    if (bean.topicId > 0) {
                        itemJson.put("topicId", bean.topicId);
                    }
                    itemJson.put("topicName", bean.topicName);
                    topicJsonArray.put(itemJson);
                }
                contentJson.put("topicList", topicJsonArray);
            }
            // A mentioned user is kept only if " @name " with a trailing space still appears, or
            // if the text is empty. Example: a user whose mention was deleted from the text is
            // dropped from auserList in the request.
            if (auserList.size() > 0) {
                JSONArray topicJsonArray = new JSONArray();
                for (UserBean bean : auserList) {
                    String name = " @" + bean.auserName + " ";
                    if (TextUtils.isEmpty(content) || content.contains(name)) {
                        JSONObject itemJson = new JSONObject();
                        itemJson.put("auserId", bean.auserId);
                        itemJson.put("auserName", bean.auserName);
                        topicJsonArray.put(itemJson);
                    }
                }
                contentJson.put("auserList", topicJsonArray);
            }
            // url and name are left out when empty; type, width, height and size are always
            // written.
            if (attachBeanList.size() > 0) {
                JSONArray topicJsonArray = new JSONArray();
                for (AttachBean bean : attachBeanList) {
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("type", bean.type);
                    if (!TextUtils.isEmpty(bean.url)) {
                        itemJson.put("url", bean.url);
                    }
                    if (!TextUtils.isEmpty(bean.name)) {
                        itemJson.put("name", bean.name);
                    }
                    itemJson.put("width", bean.width);
                    itemJson.put("height", bean.height);
                    itemJson.put("size", bean.size);
                    topicJsonArray.put(itemJson);
                }
                contentJson.put("attachList", topicJsonArray);
            }
            // The shared-page object carries the plain edited text, not the placeholder form built
            // below.
            if (TextUtils.equals(shareType, "shareWeb")) {
                JSONObject itemJson = new JSONObject();
                if (!TextUtils.isEmpty(content)) {
                    itemJson.put("content", content);
                }
                itemJson.put("shareTitle", shareTitle);
                itemJson.put("createAt", DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"));
                itemJson.put("createBy", WCCacheUtil.getInstance().getWcUserId());
                itemJson.put("shareUrl", shareUrl);
                itemJson.put("shareLogoUrl", shareImgUrl);
                itemJson.put("shareFrom", "browser");
                itemJson.put("originatorId", CacheUtil.getInstance().getUserId());
                itemJson.put("shareDes", shareContent);
                contentJson.put("shareWeb", itemJson);
            }
            bodyJson.put("type", shareType);
            bodyJson.put("content", contentJson);
            // Runs after auserList has been matched against the plain text. Example: " @x" for
            // user id 7 becomes " @{userId=7,userName=x}" in the title.
            int size = auserList.size();
            for (int i = 0; i < size; i++) {
                UserBean bean = auserList.get(i);
                String name = " @" + bean.auserName + "";
                if (!TextUtils.isEmpty(content)&&content.contains(name)) {
                    content = content.replace(name, " @{userId=" + bean.auserId + ",userName=" + bean.auserName + "}");
                }
            }
            // An attachment-only post with empty text has no title key.
            if (!TextUtils.isEmpty(content)) {
                bodyJson.put("title", content);
            }
            // The reply comes back through success or fail on this activity.
            ICWCNetWork.getInstance().sendRequest(new SendWCMsgRequest(bodyJson), this);
        } catch (Exception ex) {
            ex.printStackTrace();
            DialogUtil.getInstance().cancelProgressDialog();
            mSendTv.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the emoji panel and keyboard when the screen leaves the foreground.
        hideFaceLayout();
        hideSoftInput();
    }

    @Override
    public void success(final String responseString, final Response response, Object... cookies) {
        // The callback may run off the main thread, so all view work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                mSendTv.setEnabled(true);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        if (response != null) {
                            if (response.request() != null) {
                                // The request tag chooses the handler; only "SendWCMsgRequest" is
                                // handled. A null tag throws here and is caught below, leaving
                                // just the re-enabled button.
                                String key = response.request().tag().toString();
                                switch (key) {
                                    case "SendWCMsgRequest":
                                        BaseResponse baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
                                        if (baseResponse != null) {
                                            if (!isThirdShare) {
                                                // For normal posts the server message is toasted
                                                // whatever the code, so the failure branch below
                                                // toasts only for third-party shares.
                                                DialogUtil.showCustomToast(WCCreateTextActivity.this, baseResponse.message, Gravity.CENTER);
                                            }
                                            // Code "1000" counts as success. The group id and name
                                            // are cached, and a local refresh broadcast with
                                            // request code 501 is sent.
                                            if (TextUtils.equals(baseResponse.code, "1000")) {
                                                if (!isThirdShare) {
                                                    CacheUtil.getInstance().setValueByKey("wcId", mSelectBean.wcId + "");
                                                    CacheUtil.getInstance().setValueByKey("wcName", mSelectBean.wcName);
                                                    Intent intent = new Intent();
                                                    intent.putExtra("refresh", true);
                                                    intent.setAction(Constants.getWcIntentAction(WCCreateTextActivity.this));
                                                    intent.putExtra("WC_INTENT_REQUEST_CODE", 501);
                                                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(WCCreateTextActivity.this);
                                                    localBroadcastManager.sendBroadcast(intent);
                                                    // Clearing before finish matters: onDestroy saves
                                                    // the editor text as the draft, so an empty editor
                                                    // clears the stored draft.
                                                    mSendContentEdit.setText("");
                                                    finish();
                                                } else {
                                                    mSendContentEdit.setText("");
                                                    // showShareResult is an empty hook here and does
                                                    // nothing unless overridden.
                                                    showShareResult();
                                                }
                                            } else {
                                                if (isThirdShare) {
                                                    DialogUtil.showCustomToast(WCCreateTextActivity.this, baseResponse.message, Gravity.CENTER);
                                                }
                                            }
                                        }
                                        break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void fail(int errorNo, String strMsg, Object... cookies) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                mSendTv.setEnabled(true);
            }
        });
    }

    /**
     * Called only after a successful third-party share; empty here, for subclasses to fill.
     */
    protected void showShareResult() {

    }

    @Override
    protected void onDestroy() {
        // saveData must run before mSendContentEdit is set to null below, since it reads the
        // editor.
        saveData();
        super.onDestroy();
        // Clearing these references after super.onDestroy lets the views and lists be collected.
        mEmotionCheckedChangeListener = null;
        mSendToWorkingCircleSelectTv = null;
        mSendToLayout = null;
        mTopicsLayout = null;
        mSendContentEdit = null;
        mPictuesAndVideoGridview = null;
        mSelectBean = null;
        faceLinearLayout = null;
        dataList = null;
        facePagerManager = null;
        mEmotionCb = null;
        mEitoLayout = null;
        mAdapter = null;
        mAddTopicLayout = null;
        mTitleTv = null;
        mVideoLayout = null;
        mBackTv = null;
        mPhotoLayout = null;
    }

    @Override
    protected void saveData() {
        // Mentions are stored in the same "@{userId=...,userName=...}" form as the send title, so
        // initDraftText can rebuild auserList from the draft. Text with no mentions is saved as
        // typed.
        String content = mSendContentEdit.getText().toString();
        int size = auserList.size();
        for (int i = 0; i < size; i++) {
            UserBean bean = auserList.get(i);
            String name = " @" + bean.auserName + "";
            if (!TextUtils.isEmpty(content) && content.contains(name)) {
                content = content.replace(name, " @{userId=" + bean.auserId + ",userName=" + bean.auserName + "}");
            }
        }
        // The key choice matches initDraftText.
        if (isThirdShare) {
            ICWCDbUtil.getInstance().updateWCMsgDraftContent("thirdShare", content);
        } else {
            ICWCDbUtil.getInstance().updateWCMsgDraftContent(MsgType.Text.getValue(), content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keyboard tracking is turned on only when the app data value "ic_keyboardFaceShow" is
        // "1".
        if (TextUtils.equals(CacheUtil.getInstance().getAppData("ic_keyboardFaceShow"), "1")) {
            getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // the first visible bottom is the reference; a smaller one means the soft keyboard is shown
                    if (isFirstIn) {
                        isFirstIn = false;
                        bottomX = rect.bottom;
                        mPhotoLayout.setVisibility(View.VISIBLE);
                        mVideoLayout.setVisibility(View.VISIBLE);
                        mAddTopicLayout.setVisibility(View.VISIBLE);
                    } else {
                        // A bottom equal to the baseline means the keyboard is hidden, so photo,
                        // video and topic entries show. Example: baseline 1920 and a keyboard-up
                        // bottom of 1100 hides them.
                        if (rect.bottom == bottomX) {
                            mPhotoLayout.setVisibility(View.VISIBLE);
                            mVideoLayout.setVisibility(View.VISIBLE);
                            mAddTopicLayout.setVisibility(View.VISIBLE);
                        } else {
                            mPhotoLayout.setVisibility(View.GONE);
                            mVideoLayout.setVisibility(View.GONE);
                            mAddTopicLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }
}
