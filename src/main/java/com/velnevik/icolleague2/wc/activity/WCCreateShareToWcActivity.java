/*
 * Screen for writing a post that shares a web link or an existing work-circle message into a
 * chosen work circle. `onCreate` builds the views, then `initData` reads the share details from
 * the launching Intent and shows a logo and title preview. `onSend` checks the input, uploads any
 * attachment that has no `attachId` yet, then calls `onSendDataToService`. That method builds the
 * JSON request and sends it with this activity as callback; `success` and `fail` close the
 * progress dialog and re-enable the send button. Mentions appear as " @name" in the editor and as
 * " @{userId=..,userName=..}" in stored or sent text, and `onDestroy` saves the draft in the
 * tagged form.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.baseutil.DateUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.emotion.FaceViewPagerManager;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.BaseResponse;
import com.lanretia.https.callback.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.wc.R;
import com.velnevik.icolleague2.wcservice.bean.AttachBean;
import com.velnevik.icolleague2.wcservice.bean.TopicBean;
import com.velnevik.icolleague2.wcservice.bean.UserBean;
import com.velnevik.icolleague2.wcservice.core.ICWCNetWork;
import com.velnevik.icolleague2.wcservice.request.SendWCMsgRequest;
import com.velnevik.icolleague2.wcservice.sqlite.ICWCDbUtil;
import com.velnevik.icolleague2.wcservice.util.MsgType;
import com.velnevik.icolleague2.wcservice.util.WCCacheUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享到工作圈
 **/
public class WCCreateShareToWcActivity extends WCBaseActivity implements NetWorkCallback {
    /**
     * Emoji keyboard pager; it inserts emoji into `mSendContentEdit` and shows its pages inside
     * `faceLinearLayout`.
     */
    private FaceViewPagerManager facePagerManager;
    private ImageView mShareLogoIv;
    private TextView mShareTitleTv;
    private DisplayImageOptions options;
    /**
     * Id of the shared work-circle message from the "msgId" extra, 0 if absent; sent as
     * `shareMsgId` only for "wcShare".
     */
    private long mMsgId;
    private String mShareTitle;
    private String shareUrl;
    private String imgUrl;
    /**
     * Origin from the "from" extra: sent as `shareFrom` for "webShare" and as `shareMsgType` for
     * "wcShare".
     */
    private String from;
    private String shareContent;
    /**
     * "webShare" or "wcShare"; picks both the preview logo and the payload branch, and any other
     * value sets neither.
     */
    private String type;
    private String originatorId;
    private ArrayList<UserBean> shareAuserList;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout must be set before `initView` and `initData`, which look up its views.
        setContentView(R.layout.activity_wc_create_share);
        initView();
        initData();
    }




    /**
     * Caps the editor at 10000 characters by cutting the text back and showing a toast. The
     * `setText` inside the watcher fires the watcher again, but the text is then exactly 10000
     * long, so no second cut happens.
     */
    protected void setTextChangeListen(final EditText mSendContentEdit) {
        if (mSendContentEdit != null) {
            mSendContentEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String content = mSendContentEdit.getText().toString();
                    if (content.length() > 10000) {
                        // Cutting keeps the first 10000 characters; the caret is moved to the end
                        // so typing continues there.
                        mSendContentEdit.setText(content.substring(0, 10000));
                        mSendContentEdit.setSelection(10000);
                        Toast.makeText(WCCreateShareToWcActivity.this, getString(
                                R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content), 10000),
                                Toast.LENGTH_SHORT).show();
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
        mShareLogoIv = (ImageView) this.findViewById(R.id.wc_create_share_type_iv);
        mShareTitleTv = (TextView) this.findViewById(R.id.wc_create_share_title_tv);
        // Needs `faceLinearLayout` and `mSendContentEdit` from `super.initView()`, so it must come
        // after that call.
        facePagerManager = new FaceViewPagerManager(this, faceLinearLayout, mSendContentEdit);
        facePagerManager.init();
    }

    private void initData() {
        // Tag that names this send button's click action.
        mSendTv.setTag("clickaction_wcShareToWCAction");
        mMsgId = getIntent().getLongExtra("msgId", 0);
        mShareTitle = getIntent().getStringExtra("content");
        type = getIntent().getStringExtra("type");
        from = getIntent().getStringExtra("from");
        shareUrl = getIntent().getStringExtra("url");
        imgUrl = getIntent().getStringExtra("imgUrl");
        originatorId = getIntent().getStringExtra("originatorId");
        shareContent = getIntent().getStringExtra("shareContent");
        // Unchecked cast; the extra may be absent, leaving null, which `onSetShareTitle` allows
        // for.
        shareAuserList = (ArrayList<UserBean>) getIntent().getSerializableExtra("auserList");
        this.findViewById(R.id.share_layout).setVisibility(View.VISIBLE);
        mEitoLayout.setVisibility(View.VISIBLE);
        mFaceLayout.setVisibility(View.VISIBLE);
        mBackTv.setVisibility(View.VISIBLE);
        // Back: a third-party share closes at once; otherwise, if attachments were added,
        // `onExitPresentation` takes over instead of closing.
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                hideFaceLayout();
                if (isThirdShare) {
                    finish();
                } else {
                    if (attachBeanList.size() > 0) {
                        WCCreateShareToWcActivity.this.onExitPresentation(WCCreateShareToWcActivity.this);
                    } else {
                        finish();
                    }
                }
            }
        });
        mTitleTv.setText(R.string.wc_title_share);
        mSendTv.setText(R.string.base_label_share);
        // Web-share logos are cached in memory and on disk and show the default link drawable
        // while loading.
        options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_share_from_linked) // 设置图片在下载期间显示的图片
                        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                        .build();
        // Both preview calls need `type`, `imgUrl`, `mShareTitle` and `options` set above; `type`
        // must be non-null because a String switch on null throws NullPointerException.
        onSetShareTypeLogo();
        onSetShareTitle();
        setTextChangeListen(mSendContentEdit);

    }


    private void onSetShareTypeLogo() {
        switch (type) {
            case "webShare":
                // A web share with no image URL falls back to the built-in link drawable.
                if (TextUtils.isEmpty(imgUrl)) {
                    mShareLogoIv.setImageResource(R.drawable.base_share_from_linked);
                } else {
                    ImageLoader.getInstance().displayImage(imgUrl, mShareLogoIv, options);
                }
                break;
            case "wcShare":
                mShareLogoIv.setImageResource(R.drawable.base_share_from_wc);
                break;
        }

    }


    private void onSetShareTitle() {
        String content = mShareTitle;
        if (shareAuserList != null) {
            for (UserBean bean : shareAuserList) {
                String userTag = " @{userId=" + bean.auserId + "," + "userName=" + bean.auserName + "}";
                if (content != null && content.contains(userTag)) {
                    content = content.replace(userTag, " @" + bean.auserName);
                }
            }
        }
        // An empty or null title leaves the preview text view as it is.
        if (!TextUtils.isEmpty(content)) {
            SpannableString _span = new SpannableString(content);
            CharSequence spannable = _span; // 用于转换表情文字
            // Emoji conversion runs only when both brackets are present.
            if (content.contains("[") && content.contains("]")) { // 如果存在表情，则转换表情
                spannable = EmotionUtil.getInstance().convertSpannableStringToEmotion(
                        WCCreateShareToWcActivity.this, _span, EmotionType.CHAT_LIST);
            }
            mShareTitleTv.setText(TextUtils.isEmpty(spannable) ? "" : spannable);
        }
    }

    /**
     * 发送前先上传尚未上传成功的附件
     */
    @Override
    protected void onSend() {
        // Checks come first: a work circle must be chosen, and the text must be at most 10000
        // characters.
        hideSoftInput();
        if (mSelectBean == null || TextUtils.isEmpty(mSelectBean.wcName)) {
            DialogUtil.showCustomToast(this, getString(R.string.wc_toast_choice_wc), Gravity.CENTER);
            return;
        }
        int textLength = mSendContentEdit.getText().toString().length();
        if (textLength > 10000) {
            Toast.makeText(this,
                    getString(R.string.base_toast_over_max_count_num, getString(R.string.wc_toast_content), 10000),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled to block repeat sends; each path after this that stops early re-enables it, and
        // on a request the callbacks do.
        mSendTv.setEnabled(false);
        if (attachBeanList.size() > 0) {
            try {
                if (mLinkedList == null) {
                    // The list is cleared straight away, so the copy made here is dropped; the
                    // loop refills it with only the attachments that have no `attachId`.
                    mLinkedList = new LinkedList<AttachBean>(attachBeanList);
                }
                mLinkedList.clear();
                for (int i = 0, size = attachBeanList.size(); i < size; i++) {
                    AttachBean bean = attachBeanList.get(i);
                    if (TextUtils.isEmpty(bean.attachId)) {
                        mLinkedList.add(bean);
                    }

                }
                // Only attachments that are not uploaded yet need the network check and upload
                // dialog. The first one goes to `onUpload`, and the rest stay queued in
                // `mLinkedList`. When every attachment already has an id, the post is sent
                // directly.
                if (!mLinkedList.isEmpty()) {
                    if(!NetWorkUtil.isNetworkConnected(this)){
                        DialogUtil.showCustomToast(WCCreateShareToWcActivity.this, getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
                        mSendTv.setEnabled(true);
                        return;
                    }
                    onShowUploadDialog();
                    onUpload(mLinkedList.pop());
                } else {

                    onSendDataToService();
                }
            } catch (Exception e) {
                e.printStackTrace();
                mSendTv.setEnabled(true);
            }
        } else {
            onSendDataToService();
        }

    }

    @Override
    protected void onSendDataToService() {
        // Re-checked here because this is also reached directly, without passing the upload path's
        // check.
        if(!NetWorkUtil.isNetworkConnected(this)){
            DialogUtil.showCustomToast(WCCreateShareToWcActivity.this,getResources().getString(R.string.base_toast_check_network), Gravity.CENTER);
            mSendTv.setEnabled(true);
            return;
        }
        DialogUtil.getInstance().showProgressDialog(this);
        String content = mSendContentEdit.getText().toString();
        // The patterns are Java regexes. Runs of two or more newlines become one. Then any run of
        // 11 or more whitespace characters becomes exactly 10 spaces.
        content = DataUtil.getFormatByKey(content, "\\n{2,}", "\n");//由于长居空行的原因个数多余11个会进行折叠，进行处理11个换成10个空格
        // Since `\s` matches newlines too, "a\n\n\nb" first becomes "a\nb", and then 15 spaces in
        // a row become 10.
        content = DataUtil.getFormatByKey(content, "\\s{11,}", "          ");
        JSONObject json = new JSONObject();

        try {
            json.put("creator", CacheUtil.getInstance().getChineseName());
            json.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            if (mSelectBean != null) {
                json.put("wcId", mSelectBean.wcId);
            }
            // The post is tied to the chosen circle by `wcId` and named by `groupName`.
            json.put("groupName", mSelectBean.wcName);
            JSONObject contentObj = new JSONObject();
            if (topicsList.size() > 0) {
                JSONArray topicsArray = new JSONArray();
                for (TopicBean bean : topicsList) {
                    JSONObject topicObj = new JSONObject();
                    // Topics with an id of 0 or less are sent by name only, with no `topicId`.
                    if (bean.topicId > 0) {
                        topicObj.put("topicId", bean.topicId);
                    }
                    topicObj.put("topicName", bean.topicName);
                    topicsArray.put(topicObj);
                }
                contentObj.put("topicList", topicsArray);
            }
            // A user is listed only while " @name " (with a trailing space) still appears in the
            // text. Deleting the mention from the editor drops that user even though `auserList`
            // keeps them.
            if (auserList.size() > 0) {
                JSONArray auserArray = new JSONArray();
                for (UserBean bean : auserList) {
                    String userTag = " @" + bean.auserName + " ";
                    if (!TextUtils.isEmpty(content) && content.contains(userTag)) {
                        JSONObject userObj = new JSONObject();
                        userObj.put("auserId", bean.auserId);
                        userObj.put("auserName", bean.auserName);
                        auserArray.put(userObj);
                    }
                }
                contentObj.put("auserList", auserArray);
            }
            // Every attachment is sent with type, width, height and size; url and name only when
            // non-empty.
            if (attachBeanList.size() > 0) {
                JSONArray attachArray = new JSONArray();
                for (AttachBean bean : attachBeanList) {
                    JSONObject attachObj = new JSONObject();
                    attachObj.put("type", bean.type);
                    if (!TextUtils.isEmpty(bean.url)) {
                        attachObj.put("url", bean.url);
                    }
                    if (!TextUtils.isEmpty(bean.name)) {
                        attachObj.put("name", bean.name);
                    }
                    attachObj.put("width", bean.width);
                    attachObj.put("height", bean.height);
                    attachObj.put("size", bean.size);
                    attachArray.put(attachObj);
                }
                contentObj.put("attachList", attachArray);
            }
            JSONObject shareObj = new JSONObject();
            // `content` here is still the readable form with " @name"; the tagged form goes only
            // into "title" below.
            if (!TextUtils.isEmpty(content)) {
                shareObj.put("content", content);
            }
            shareObj.put("shareTitle", mShareTitle);
            shareObj.put("createAt", DateUtil.getNowDate("yyyy-MM-dd HH:mm:ss"));
            shareObj.put("createBy", WCCacheUtil.getInstance().getWcUserId());
            // "webShare" sends a `shareWeb` object with URL, logo, origin and description;
            // "wcShare" sends a `share` object pointing at message `mMsgId`. The chosen branch
            // also sets the top-level "type".
            switch (type) {
                case "webShare":
                    shareObj.put("shareUrl", shareUrl);
                    shareObj.put("shareLogoUrl", imgUrl);
                    shareObj.put("shareFrom", from);
                    shareObj.put("originatorId", originatorId);
                    shareObj.put("shareDes", shareContent);
                    contentObj.put("shareWeb", shareObj);
                    json.put("type", "shareWeb");
                    break;
                case "wcShare":
                    shareObj.put("shareMsgType", from);
                    shareObj.put("shareMsgId", mMsgId);
                    contentObj.put("share", shareObj);
                    json.put("type", "share");
                    break;
            }
            json.put("content", contentObj);
            // Builds the tagged title. Example: " @Ann hello" becomes " @{userId=7,userName=Ann}
            // hello". Any longer name that starts with " @Ann" is also partly replaced.
            for (int i = 0, size = auserList.size(); i < size; i++) {
                UserBean bean = auserList.get(i);
                String userTag = " @" + bean.auserName;
                if (!TextUtils.isEmpty(content) && content.contains(userTag)) {
                    String mapStr = " @{userId=" + bean.auserId + "," + "userName=" + bean.auserName + "}";
                    content = content.replace(userTag, mapStr);
                }
            }

            if (!TextUtils.isEmpty(content)) {
                json.put("title", content);
            }
            // The response comes back through `success` or `fail` on the network thread.
            ICWCNetWork.getInstance().sendRequest(new SendWCMsgRequest(json), this);
        } catch (Exception e) {
            e.printStackTrace();
            DialogUtil.getInstance().cancelProgressDialog();
            mSendTv.setEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftInput();
        hideFaceLayout();
    }

    @Override
    public void success(final String result, final Response response,Object... objects) {
        // The callback may arrive off the main thread, so view work is posted to the UI thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                // Re-enabled before the result is read, so the user can retry after any server
                // reply.
                mSendTv.setEnabled(true);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    if (response != null && response.request() != null) {
                        // Only a reply whose request tag is "SendWCMsgRequest" is handled; other
                        // tags are ignored.
                        switch (response.request().tag().toString()) {
                            case "SendWCMsgRequest": {
                               long start=System.currentTimeMillis();
                                BaseResponse baseResponse = new Gson().fromJson(result, BaseResponse.class);
                                long end=System.currentTimeMillis();
                                // Logs in milliseconds how long the JSON parse took.
                                Log.i("info","time = "+(end-start));
                                if (baseResponse != null) {
                                    // The server message is shown for success and failure alike.
                                    DialogUtil.showCustomToast(WCCreateShareToWcActivity.this, baseResponse.message,
                                            Gravity.CENTER);
                                    // Code "1000" means the post was accepted. The caller is then
                                    // told to refresh, by local broadcast when `WC_INTENT_ACTION`
                                    // is set and otherwise by the activity result.
                                    if (TextUtils.equals(baseResponse.code, "1000")) {
                                        Intent i = new Intent();
                                        i.putExtra("refresh", true);
                                        if(WC_INTENT_ACTION){
                                            // The broadcast carries `fromRequestCode` so the
                                            // receiver can match it to its request.
                                            i.putExtra("WC_INTENT_REQUEST_CODE", fromRequestCode);
                                            i.setAction(Constants.getWcIntentAction(WCCreateShareToWcActivity.this));
                                            LocalBroadcastManager.getInstance(WCCreateShareToWcActivity.this).sendBroadcast(i);
                                        } else {
                                            setResult(RESULT_OK, i);
                                        }

                                        // The editor is cleared before `finish`, so `onDestroy`
                                        // saves an empty draft.
                                        mSendContentEdit.setText("");
                                        finish();
                                    }
                                }
                            }
                            break;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void fail(int statusCode, final String errorMsg,Object... objects) {
        // Failure shows no message; it only ends the waiting state on the UI thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mSendTv.setEnabled(true);
                DialogUtil.getInstance().cancelProgressDialog();

            }
        });
    }

    @Override
    protected void onDestroy() {
        //退出时候添加草稿包括@信息和内容
        String content = mSendContentEdit.getText().toString();
        for (int i = 0, size = auserList.size(); i < size; i++) {
            UserBean bean = auserList.get(i);
            String userTag = " @" + bean.auserName;
            if (!TextUtils.isEmpty(content) && content.contains(userTag)) {
                String mapStr = " @{userId=" + bean.auserId + "," + "userName=" + bean.auserName + "}";
                content = content.replace(userTag, mapStr);
            }
        }
        // The draft is stored under the Share message type.
        ICWCDbUtil.getInstance().updateWCMsgDraftContent(MsgType.Share.getValue(), content);
        // Unregisters this activity from network observation before the views are dropped.
        NetWorkObserver.getInstance().removeObserver(this, WCCreateShareToWcActivity.class);
        // Views and share data are set to null before `super.onDestroy()` so the finished activity
        // holds no references to them.
        mBackTv=null;
        mTitleTv =null;
        mSendToLayout =null;
        mSendToWorkingCircleSelectTv =null;
        mSendContentEdit =null;
        mShareLogoIv =null;
        mShareTitleTv =null;
        mTopicsLayout =null;
        mPictuesAndVideoGridview =null;
        mAdapter =null;
        dataList =null;
        mPhotoLayout =null;
        mVideoLayout =null;
        mAddTopicLayout =null;
        mEitoLayout =null;
        faceLinearLayout =null;
        facePagerManager =null;
        mEmotionCb =null;
        mShareTitle =null;
        shareContent =null;
        from =null;
        type =null;
        shareUrl =null;
        imgUrl =null;
        originatorId =null;
        shareAuserList =null;
        mEmotionCheckedChangeListener =null;
        mEmotionCheckedChangeListener =null;
        super.onDestroy();
    }

    /**
     * True until the first layout change, which records the baseline bottom edge of the visible
     * frame.
     */
    private boolean isFirstIn = true;
    /**
     * Bottom of the visible window frame with no keyboard showing, recorded on the first layout.
     */
    private int bottomX = 0;
    @Override
    protected void onResume() {
        super.onResume();
        // Keyboard tracking runs only when the app setting "ic_keyboardFaceShow" is "1".
        String sysInfo = CacheUtil.getInstance().getAppData("ic_keyboardFaceShow");
        if (TextUtils.equals(sysInfo, "1")) {
            getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Rect rect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // The first layout sets the baseline and shows the photo, video and topic
                    // buttons.
                    if (isFirstIn) {
                        isFirstIn = false;
                        bottomX = rect.bottom;
                        mPhotoLayout.setVisibility(View.VISIBLE);
                        mVideoLayout.setVisibility(View.VISIBLE);
                        mAddTopicLayout.setVisibility(View.VISIBLE);

                    } else {
                        // A bottom edge that differs from the baseline means the visible frame has
                        // shrunk, taken as the soft keyboard being open, so the buttons are
                        // hidden. When it matches again, the buttons come back.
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
