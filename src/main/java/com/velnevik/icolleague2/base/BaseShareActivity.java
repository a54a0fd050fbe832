/*
 * Receives text and files shared into the app while showing the launcher splash, and forwards them
 * to a target screen as one JSON string extra named filePathJson. Input comes either from a system
 * send or view intent, whose Uris are turned into local paths with FileUtil, or, when the intent
 * carries fromShare true, from a filePathJson extra in the same format this class writes. Users
 * who are not logged in are sent to the login action with fromShare set; logged-in users go to the
 * intent from getShareIntent, which subclasses override. getIntentFilePath must run before the
 * forward intent is built because it fills shareContent and filePaths, and onResume then finishes
 * this screen.
 */
package com.velnevik.icolleague2.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnevik.icolleague2.baseutil.ICViewUtil;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：分享到工与我的界面，处理一些共有逻辑。<br/>
 * <pre>
 * 如果是未登录，先登录，然后关闭登录页面，打开分享到的Activit<br/>
 * 如果已登录，直接打开分享至Activity，
 * 子类需要重写{@link #getShareIntent},动态获取intent。
 * </pre>
 */
public class BaseShareActivity extends BaseActivity {
    /**
     * 分享来源Intent的action
     */
    private String action;
    /**
     * 分享文件的的本地路径
     */
    private String filePath;
    /**
     * 多个文件
     */
    private List<String> filePaths = new ArrayList<>();
    /**
     * 分享的文本内容
     */
    private String shareContent = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getResources().getIdentifier("activity_launcher", "layout", getPackageName());
        setContentView(layoutId);
        ConfigUtil.getInst().exitAllUnless(BaseShareActivity.this);
        ImageView splashImg = findViewById(R.id.splash_bg_iv);
        // getIdentifier returns 0 when the package has no launcher_bg drawable; in that case the
        // splash image is left as the layout set it.
        int bgId = getResources().getIdentifier(getPackageName() + ":drawable/launcher_bg",
                null, null);
        if (splashImg != null && bgId != 0) {
            splashImg.setImageResource(bgId);
        }
        //解析Intent中路径
        getIntentFilePath();
        //检查是否需要更新XML文件
        new ParseXmlFile().checkXmlVersion(this);
        ICViewUtil.setNavBarStyle(this);

        ICViewUtil.initTopLayoutStyle(this, findViewById(R.id.header_bar_root));
        //EMM模式下不支持分享
        if (AppManagerUtil.getBooleanMetaDataByKey(this, "EMM_OPEN")) {
            //不支持EMM分享分享
            Toast.makeText(this, R.string.base_toast_emm_unsuport_share, Toast.LENGTH_SHORT)
                .show();
            finish();
            return;
        }
        Intent shareIntent = null;
        //如果未登录，跳转至登录页面，登录完成后跳转过来
        if (!CacheUtil.getInstance().isLogin()) {
            shareIntent = new Intent();
            shareIntent.setAction(getPackageName() + ".action.LOGIN_ACTION");
            // CLEAR_TOP with SINGLE_TOP reuses a login screen already in the task instead of
            // stacking a new one.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            shareIntent.putExtra("fromShare", true);
        } else {
            // The base getShareIntent returns null, so a logged-in user is forwarded nowhere
            // unless a subclass overrides it.
            shareIntent = getShareIntent();
        }
        //分享转发
        if (shareIntent != null) {
            // The extra has this shape: {"shareContent":"hi","filePath":"[\"/a.jpg\"]"}. The
            // filePath value is the array's text, not a nested array, which is why the reader
            // parses it a second time.
            JSONObject shareJson = new JSONObject();
            try {
                shareJson.put("shareContent", shareContent);
                JSONArray pathArray = new JSONArray();
                for (int i = 0; i <  filePaths.size(); i++) {
                    pathArray.put(filePaths.get(i));
                }
                // The filePath key is left out when there are no files; the reader checks has()
                // before reading it.
                if (!filePaths.isEmpty()) {
                    shareJson.put("filePath", pathArray.toString());
                }
                shareIntent.putExtra("filePathJson", shareJson.toString());
            } catch (Exception e) {
            }
            // Started even if building the JSON failed, in which case filePathJson may be missing
            // from the extra.
            startActivity(shareIntent);
        }
    }
    /**
     * 获得登录完成之后跳转的intent
     * @return 返回需要分享至的Activity对应的Intent
     */
    protected Intent getShareIntent () {
        // The default returns null, which means no forward target; subclasses return the intent of
        // their target screen.
        return null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Finishes on every resume, including the first one right after onCreate has started the
        // next screen, so this screen stays on screen only briefly.
        finish();
    }
    /**
     * 解析Intent中的文件路径
     */
    private void getIntentFilePath() {
        Intent infoIntent = getIntent();
        // Also sets the fromShare field, which onCreate does not read.
        fromShare = getIntent().getBooleanExtra("fromShare", false);
        if (fromShare) {
            String dataString = infoIntent.getStringExtra("filePathJson");
            try {
                // Reads back the format written in onCreate: shareContent as plain text, and
                // filePath as a JSON array stored in a string.
                JSONObject shareInfo = new JSONObject(dataString);
                if (shareInfo.has("shareContent")) {
                    shareContent = shareInfo.getString("shareContent");
                }
                if (shareInfo.has("filePath")) {
                    String filePathJson = shareInfo.getString("filePath");
                    if (!TextUtils.isEmpty(filePathJson)) {
                        JSONArray fileArray = new JSONArray(filePathJson);
                        for (int j = 0; j < fileArray.length(); j++) {
                            filePaths.add(fileArray.getString(j));
                        }
                    }
                }
            } catch (Exception e) {
                // On a parse failure, any values read before the error are kept, and the rest stay
                // at their defaults.
                e.printStackTrace();
            }
        } else {
            action = infoIntent.getAction();
            //待解析的文件Uri
            List<Uri> uris = new ArrayList<>();
            switch(action) {
                case Intent.ACTION_SEND:
                    //分享单个文件
                    //邮件标题
                    String email_title = infoIntent.getStringExtra(Intent.EXTRA_SUBJECT);
                    //邮件文本内容
                    shareContent = infoIntent.getStringExtra(Intent.EXTRA_TEXT);
                    // The subject is merged only when both strings are present and the text
                    // contains "http". For example, subject "T" with text "see http…" gives "Tsee
                    // http…", while text that starts with "http" gives "T@http…". Text without
                    // "http" is kept unchanged.
                    if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(email_title)) {
                        if (shareContent.lastIndexOf("http") > 0) {
                            shareContent = email_title + shareContent;
                        } else if (shareContent.lastIndexOf("http") == 0) {
                            shareContent = email_title + "@" + shareContent;
                        }
                    }
                    Uri fileUri = infoIntent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (fileUri != null) {
                        uris.add(fileUri);
                    }
                    break;
                case Intent.ACTION_SEND_MULTIPLE:
                    //分享多个文件
                    uris = infoIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    break;
                case Intent.ACTION_VIEW :
                    Uri uri = infoIntent.getData();
                    if (uri != null) {
                        uris.add(uri);
                    }
                    break;
            }
            // Each Uri is resolved to a path. Empty results are dropped, and a path already in the
            // list is skipped, so the same file shared twice appears once. The filePath field ends
            // up holding the last resolved path.
            if (uris != null) {
                for (Uri uri : uris) {
                    filePath = FileUtil.getFilePathByUri(this, uri);
                    if (!TextUtils.isEmpty(filePath)) {
                        if (!filePaths.contains(filePath)) {
                            filePaths.add(filePath);
                        }
                    }
                }
            }
        }
    }
    private boolean fromShare;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ConfigUtil.getInst().exit();
    }
}
