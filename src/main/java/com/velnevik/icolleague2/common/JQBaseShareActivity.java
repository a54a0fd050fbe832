/*
 * Turns content shared into the app into a routed launch. It collects shared text and file paths
 * either from an external app's SEND, SEND_MULTIPLE or VIEW intent, or from the filePathJson extra
 * when the activity is re-entered with jq_from_share set. onCreate then picks the next screen from
 * EMM, login and pattern-lock state, attaches the collected data as filePathJson, starts that
 * screen and finishes. The same JSON shape is written in onCreate and read back in
 * getIntentFilePath, so both sides must change together.
 */
package com.velnevik.icolleague2.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.iclogin.activity.LoginActivity;
import com.velnevik.icolleague2.iclogin.impl.ActivityLifecycleImpl;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses can override getShareIntentAction and getShareIntent to point the flow at a different
 * share screen while keeping the routing.
 */
public class JQBaseShareActivity extends BaseActivity {

    private String action;

    /**
     * Paths resolved from shared URIs, kept free of empty entries and duplicates, and serialized
     * into filePathJson in onCreate.
     */
    private List<String> filePaths = new ArrayList<>();
    /**
     * Scratch holder for the most recently resolved path while iterating the shared URIs.
     */
    private String filePath;
    /**
     * EXTRA_TEXT can overwrite this with null, and Android's JSONObject.put then drops the key,
     * which is why the reader checks has("shareContent").
     */
    private String shareContent = "";

    private boolean fromShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        ConfigUtil.getInst().exitAllUnless(JQBaseShareActivity.this);
        // Must run before routing, because every branch below serializes shareContent and
        // filePaths.
        getIntentFilePath();
        Intent intent = null;

        // The EMM_OPEN manifest meta-data flag decides whether EMM state or the app's own login
        // and pattern state drives routing.
        boolean isOpenEMM = AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN");
        if (isOpenEMM) {//打开emm
            if (ICApplication.getIEmmInit() != null && ICApplication.getIEmmInit().isEMMLogin(this)) {
                if (ICApplication.getIEmmInit().isNeedOpenPatternLock(this)) {
                    LockCache.saveOnBackgroundTime(this);
                    intent = new Intent();
                    intent.setAction(getPackageName() + ".action.EMM_LOCK_VERIFY_ACTION");
                    intent.putExtra("jq_from_share", true);
                    // Each intermediate screen receives jq_from_share and the action from
                    // getShareIntentAction, the same flag getIntentFilePath checks on re-entry.
                    intent.putExtra("jq_share_action", getShareIntentAction());
                } else {
                    intent = getShareIntent();
                }
            } else {
                intent = new Intent();
                intent.setAction(getPackageName() + ".action.EMM_LOGIN_ACTION");
                intent.putExtra("jq_from_share", true);
                intent.putExtra("jq_share_action", getShareIntentAction());
            }
        } else if (CacheUtil.getInstance().isLogin()) {
            if (LockCache.getOpenPattern(JQBaseShareActivity.this, LockCache.getLockUserId(JQBaseShareActivity.this))) {
                // Verification needs both a stored lock user id and a lock record for the current
                // user; otherwise the user is sent to pattern setup first.
                if (!TextUtils.isEmpty(LockCache.getLockUserId(JQBaseShareActivity.this)) &&
                        PatternLockView.hasLockRecord(JQBaseShareActivity.this, CacheUtil.getInstance().getUserId())) {
                    // A false ConfigUtil.alive also forces verification, even when the lock
                    // interval alone would not.
                    if (ActivityLifecycleImpl.INST.isNeedOpenPatternLock(this) || !ConfigUtil.alive) {//需要打开手势锁或不存在，进入手势锁验证页
                        intent = new Intent();
                        intent.setAction(getPackageName() + ".action.LOCK_VERIFY_ACTION");
                        intent.putExtra("jq_from_share", true);
                        intent.putExtra("jq_share_action", getShareIntentAction());
                    } else {//不需要打开手势锁 直接进入分享页
                        intent = getShareIntent();
                    }
                } else {
                    intent = new Intent();
                    intent.setAction(getPackageName() + ".action.LOCK_SET_ACTION");
                    intent.putExtra("jq_from_share", true);
                    intent.putExtra("jq_share_action", getShareIntentAction());
                }
            } else {
                intent = getShareIntent();
            }
        } else {//不打开emm
            // Not logged in: CLEAR_TOP together with SINGLE_TOP reuses an existing LoginActivity
            // instance instead of stacking a new one.
            intent = new Intent(JQBaseShareActivity.this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("jq_from_share", true);
            intent.putExtra("jq_share_action", getShareIntentAction());
        }
        if (intent != null) {
            try {
                // Example: text "hi" and one path /a.jpg give
                // {"shareContent":"hi","filePath":"[\"/a.jpg\"]"}; filePath holds the array as a
                // string, so the reader parses it twice.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("shareContent", shareContent);
                JSONArray filePathArray = new JSONArray();
                for (int i = 0; i < filePaths.size(); i++) {
                    filePathArray.put(filePaths.get(i));
                }
                // With no paths the filePath key is omitted rather than written as an empty array.
                if (!filePaths.isEmpty()) {
                    jsonObject.put("filePath", filePathArray.toString());
                }
                // If building the JSON throws, the exception is swallowed and the intent is still
                // started without this extra.
                intent.putExtra("filePathJson", jsonObject.toString());
            }catch(Exception ex){
                //ignore
            }
            startActivity(intent);
        }
        // Finishes on every path, so this activity never stays in the back stack.
        finish();
    }

    protected String getShareIntentAction() {
        return getPackageName() + ".action.JQSHARE_ACTION";
    }

    protected Intent getShareIntent() {
        return new Intent(JQBaseShareActivity.this, JQShareFromOutActivity.class);
    }

    /**
     * 拿到外部应用分享的文件路径
     */
    private void getIntentFilePath() {
        Intent originIntent = getIntent();
        Intent intent = getIntent();
        // True means another page of this app forwarded the data as JSON; false means an external
        // app sent a standard share or view intent.
        fromShare = intent.getBooleanExtra("jq_from_share", false);
        if(fromShare){//内部是由内部不同页面跳进来的
            String filePathJsonStr = originIntent.getStringExtra("filePathJson");
            // Any parse failure is only logged, leaving shareContent empty and filePaths
            // unchanged.
            try {
                JSONObject jsonObject = new JSONObject(filePathJsonStr);
                if (jsonObject.has("shareContent")) {
                    shareContent = jsonObject.getString("shareContent");
                }
                if (jsonObject.has("filePath")) {
                    String filePaths = jsonObject.getString("filePath");
                    if (!TextUtils.isEmpty(filePaths)) {
                        JSONArray filePathS = new JSONArray(filePaths);
                        for (int j = 0; j < filePathS.length(); j++) {
                            this.filePaths.add(filePathS.getString(j));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{//外部应用分享过来的
            action = originIntent.getAction();
            ArrayList<Uri> extraStream = new ArrayList<>();
            switch (action) {
                case Intent.ACTION_SEND:
                    String shareTitle = originIntent.getStringExtra(Intent.EXTRA_SUBJECT);
                    shareContent = originIntent.getStringExtra(Intent.EXTRA_TEXT);
                    if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareTitle)) {//分享页面的标题和内容
                        if (shareContent.lastIndexOf("http") > 0) {
                            shareContent = shareTitle + shareContent;
                        } else if (shareContent.lastIndexOf("http") == 0) {
                            shareContent = shareTitle + "@" + shareContent;
                        }
                    }
                    Uri uri = originIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) {
                        extraStream.add(uri);
                    }
                    break;
                case Intent.ACTION_SEND_MULTIPLE:
                    // This can return null when the extra is absent, which the null check below
                    // handles.
                    extraStream = originIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    break;
                case Intent.ACTION_VIEW:
                    Uri extraStreamUri = originIntent.getData();
                    if (extraStreamUri != null) {
                        extraStream.add(extraStreamUri);
                    }
                    break;
            }

            if (extraStream != null) {
                Iterator<Uri> iterUri = extraStream.iterator();
                while (iterUri.hasNext()) {
                    Uri streamUri = iterUri.next();
                    filePath = FileUtil.getFilePathByUri(JQBaseShareActivity.this, streamUri);
                    // Unresolvable URIs give an empty path and are skipped, and the same file
                    // shared twice is kept once.
                    if (!TextUtils.isEmpty(filePath) && !filePaths.contains(filePath)) {
                        filePaths.add(filePath);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Backing out of this screen also calls ConfigUtil's exit in addition to the normal back
        // handling.
        ConfigUtil.getInst().exit();
    }
}
