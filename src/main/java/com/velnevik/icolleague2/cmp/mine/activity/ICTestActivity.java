/*
 * Debug screen whose buttons all feed one click handler, which picks an action by view id. The
 * actions download a URL and mail the result, encrypt or decrypt text and files, open web pages,
 * switch the enabled splash component, upload logs and start fingerprint checks. The shared
 * EditText is the input for most actions: a URL, a file path or text. contentTv shows results, and
 * tapping it copies its text to the clipboard. A picked file's path comes back through
 * onActivityResult into that same EditText. Fingerprint use asks for permission first, and the
 * permission callback opens the same dialog tryUseFingerprint opens when permission is already
 * held.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.base.WebViewActivity;
import com.velnevik.icolleague2.baseutil.ClipboardManagerUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.mine.R;
import com.velnevik.icolleague2.filechooser.FileChooserActivity;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.log.CrashHandler;
import com.velnevik.icolleague2.utils.net.BaseCallback;
import com.velnevik.icolleague2.utils.net.HttpUrlConnectDownload;
import com.velnevik.icolleague2.view.FingerprintDialog;
import com.velnevik.ui.pattern.LockCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试工具
 *
 */
public class ICTestActivity extends BaseActivity implements View.OnClickListener, FingerprintDialog.FingerprintListener {
    TextView titleTv;

    /**
     * Shared input that the download, file, encrypt/decrypt, zip and web actions all read, so each
     * action works on whatever was typed or picked last.
     */
    EditText editText;
    /**
     * Result area for encrypt/decrypt and the HTML samples; the click handler copies its text to
     * the clipboard.
     */
    TextView contentTv;
    /**
     * Credentials for the mail login, server login and app-share actions; only the two login
     * actions put default values in for empty fields.
     */
    EditText icMailUserNameEt;
    EditText icMailPwdEt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        titleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        titleTv.setText("调试工具");
        showBackButton();
        editText = (EditText) findViewById(R.id.content_et);
        icMailUserNameEt = (EditText) findViewById(R.id.icmail_username);
        icMailPwdEt = (EditText) findViewById(R.id.icmail_pwd);
        contentTv = (TextView) findViewById(R.id.content_tv);
        // Each view registered here is handled in onClick by comparing its id, so a button added
        // to the layout needs both a registration here and a branch there.
        findViewById(R.id.downloadAddress).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.urlAddress).setOnClickListener(this);
        findViewById(R.id.choieFile).setOnClickListener(this);
        findViewById(R.id.encryptFile).setOnClickListener(this);
        findViewById(R.id.decryptFile).setOnClickListener(this);
        findViewById(R.id.emmloadUrl).setOnClickListener(this);
        findViewById(R.id.loadUrl).setOnClickListener(this);
        findViewById(R.id.content_tv).setOnClickListener(this);
        findViewById(R.id.decrypt).setOnClickListener(this);
        findViewById(R.id.encrypt).setOnClickListener(this);
        findViewById(R.id.icmail_login).setOnClickListener(this);
        findViewById(R.id.login_xmas).setOnClickListener(this);
        findViewById(R.id.starfingerprint).setOnClickListener(this);
        findViewById(R.id.clearfingerprint).setOnClickListener(this);
        findViewById(R.id.fingerprint).setOnClickListener(this);
        findViewById(R.id.web).setOnClickListener(this);
        findViewById(R.id.logtest).setOnClickListener(this);
        findViewById(R.id.scanner).setOnClickListener(this);
        findViewById(R.id.default_logo).setOnClickListener(this);
        findViewById(R.id.change_logo).setOnClickListener(this);
        findViewById(R.id.change_text).setOnClickListener(this);
        findViewById(R.id.openZip).setOnClickListener(this);
        findViewById(R.id.calendar).setOnClickListener(this);
        findViewById(R.id.app_share).setOnClickListener(this);
        // Text shared in through EXTRA_TEXT is shown first, but the HTML sample set a few lines
        // below replaces it during the same onCreate.
        String value = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (!TextUtils.isEmpty(value)) {
            contentTv.setText(value);
        }
        // FingerprintManager exists only from API 23; on older devices the field stays null, and
        // the fingerprint branches in onClick check the same version before use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintManager = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);
        }
        contentTv.setText(Html.fromHtml(getTestString()));
        // Prefills the input with a test URL so the download action can be run without typing.
        editText.setText("https://download.example:8088/app-download/test/jqGetEncryptUserInfo.html");
    }

    /**
     * Runs only when the input begins with "http", a test that "https" also passes. A progress
     * dialog stays up until a callback closes it. On success the callback's string goes to
     * sendEmail, which attaches it as a file path. On failure a toast is shown.
     */
    private void downloadtest() {
        String url = editText.getText().toString();
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            HttpUrlConnectDownload httpUrlConnectDownload = new HttpUrlConnectDownload(url, new BaseCallback() {
                @Override
                public void success(final String responseString, Response response, Object... obj) {

                    // The callback can run off the main thread, so dismissing the dialog and
                    // starting mail are posted with runOnUiThread.
                    ICTestActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            sendEmail(responseString);
                        }
                    });
                }

                @Override
                public void fail() {
                    try {
                        ICTestActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                Toast.makeText(ICTestActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The dialog is shown before download() starts, so a callback that arrives at once
            // still finds a dialog to cancel.
            DialogUtil.getInstance().showProgressDialog(this);
            httpUrlConnectDownload.download();
        } else {
            Toast.makeText(this, "Please enter the legal url", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the one path in a list and opens mail compose through the app's email controller, with
     * a fixed subject, body and single recipient, and no CC or BCC.
     */
    private void sendEmail(String path) {
        List<String> pathList = new ArrayList<String>();
        pathList.add(path);
        ICContext.getInstance().getmICEmailController().sendEmail(this, " Test downloadFile", "testBody", new String[]{"tester@mail.example"}, null, null, pathList);
    }

    /**
     * Sets no intent flags, unlike MineAboutActivity.launch, which adds FLAG_ACTIVITY_NEW_TASK.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ICTestActivity.class);
        context.startActivity(intent);
    }


    /**
     * Puts the input path in a "filePath" extra and sends it to an implicit action named after
     * this package. The path must exist on disk. If no activity handles the action, the exception
     * is caught and logged and the app does not crash.
     */
    private void openZip() {
        String file = editText.getText().toString();
        File tempfile = new File(file);
        if (tempfile.exists()) {
            try {
                Intent intent = new Intent();
                intent.putExtra("filePath",file);
                intent.setAction(getPackageName() + ".action.OPEN_COMPRESS_FILE_ACTION");
                startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } else {
            Toast.makeText(this, "please choice file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encrypts the file at the input path into a file under FilePathUtil's root path, named with
     * what FileUtil.getFileName returns for the source. Input that is not an existing file only
     * shows a toast.
     */
    private void encriptFile() {
        String file = editText.getText().toString();
        File tempfile = new File(file);
        if (tempfile.exists()) {
            JQEncrypt.encriptFile(file, FilePathUtil.getRootPath() + FileUtil.getFileName(file));
        } else {
            Toast.makeText(this, "please choice file", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Same flow as encriptFile through JQEncrypt.deccriptFile; both name their output as root path
     * plus source name, so sources with the same name write to the same target.
     */
    private void decriptFile() {
        String file = editText.getText().toString();
        File tempfile = new File(file);
        if (tempfile.exists()) {
            JQEncrypt.deccriptFile(file, FilePathUtil.getRootPath() + FileUtil.getFileName(file));
        } else {
            Toast.makeText(this, "please choice file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * At most one branch runs per tap, since the ids are compared in an else-if chain.
     */
    @Override
    public void onClick(View v) {
        // Passes the typed credentials unchanged, with no defaults for empty fields; nothing
        // happens if the EMM app store controller is absent.
        if (v.getId() == R.id.app_share) {
            String userName = icMailUserNameEt.getText().toString();
            String pwd = icMailPwdEt.getText().toString();
            if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                ICContext.getInstance().getEMMICAppStoreController().openAppAndRedirectUrl(this, userName, pwd, null);
            }
        } else if (v.getId() == R.id.downloadAddress) {
            // Fills the input with the download URL that ConfigUtil builds for the given app id,
            // ready for the download button.
            editText.setText(ConfigUtil.getInst().getDownloadUrl("APP_ID_PLACEHOLDER"));
        } else if (v.getId() == R.id.download) {
            downloadtest();
        } else if (v.getId() == R.id.choieFile) {
            // Request code 111 is not compared in onActivityResult, which treats any OK result
            // with data as a picked file.
            startActivityForResult(new Intent(this, FileChooserActivity.class), 111);
        } else if (v.getId() == R.id.openZip) {
            openZip();
        } else if (v.getId() == R.id.encryptFile) {
            encriptFile();
        } else if (v.getId() == R.id.decryptFile) {
            decriptFile();
        } else if (v.getId() == R.id.scanner) {
            BaseQRCodeZxingActivity.launch(this);
        } else if (v.getId() == R.id.encrypt) {
            // Encrypt and decrypt both read the input and write to contentTv. A result can be
            // copied by tapping it and pasted back for the reverse step. Exceptions are only
            // logged, and the old text stays.
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                try {
                    String result = JQEncrypt.encrypt(text);
                    contentTv.setText(result);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                Toast.makeText(this, "please input content", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.decrypt) {
            String text = editText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                try {
                    String deresult = JQEncrypt.decrypt(text);
                    contentTv.setText(deresult);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                Toast.makeText(this, "please input content", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.content_tv) {
            String str = contentTv.getText().toString();
            ClipboardManagerUtil.copy(str, this);
        } else if (v.getId() == R.id.urlAddress) {
            // Points the input at a bundled asset page for the web-view buttons.
            editText.setText("file:///android_asset/emmApi/index.html");
        } else if (v.getId() == R.id.loadUrl) {
            String url = editText.getText().toString();
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, "please input url address", Toast.LENGTH_SHORT).show();
            } else {
                if (ICContext.getInstance().getAppStoreController() != null) {
                    // Builds the plugin web-view intent and adds a "params" extra holding
                    // {"showWater":true}. If building the JSON fails, the intent still starts
                    // without that extra.
                    Intent intent = ICContext.getInstance().getAppStoreController().getWebViewPluginIntent(this, url, "测试", "", "4","");
                    try {
                        JSONObject object = new JSONObject();
                        object.put("showWater", true);
                        intent.putExtra("params", object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }

            }
        } else if (v.getId() == R.id.emmloadUrl) {
            String url = editText.getText().toString();
            if (TextUtils.isEmpty(url)) {
                Toast.makeText(this, "please input url address", Toast.LENGTH_SHORT).show();
            } else {
                if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                    ICContext.getInstance().getEMMICAppStoreController().openICAppBrowserActivity(this, url, "", "测试", null);
                }
            }
        } else if (v.getId() == R.id.icmail_login) {
            // Empty fields take fixed default credentials, so a login can be tried with one tap.
            String userName = icMailUserNameEt.getText().toString();
            String pwd = icMailPwdEt.getText().toString();
            if (TextUtils.isEmpty(userName)) {
                userName = "testuser1";
            }
            if (TextUtils.isEmpty(pwd)) {
                pwd = "PASSWORD_PLACEHOLDER";
            }
            loginEmail(userName, pwd);
        } else if (v.getId() == R.id.login_xmas) {
            // Uses the same defaults as the mail login, plus a server address read from the shared
            // input.
            String address = editText.getText().toString();
            String userName = icMailUserNameEt.getText().toString();
            String pwd = icMailPwdEt.getText().toString();
            if (TextUtils.isEmpty(userName)) {
                userName = "testuser1";
            }
            if (TextUtils.isEmpty(pwd)) {
                pwd = "PASSWORD_PLACEHOLDER";
            }
            loginXmas(address, userName, pwd);
        } else if (v.getId() == R.id.starfingerprint) {
            // Opens the lock verification screen only on API 23 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openFingerprint();
            }
        } else if (v.getId() == R.id.web) {
            // Opens the app's WebViewActivity with the raw input in "icolleague_url"; unlike the
            // two URL branches above, it does not check for empty input.
            Intent intent = new Intent(ICTestActivity.this, WebViewActivity.class);
            intent.putExtra("icolleague_url", editText.getText().toString());
            startActivity(intent);
        } else if (v.getId() == R.id.clearfingerprint) {
            // Clears the stored fingerprint data by saving an empty string.
            CacheUtil.getInstance().setFingerprintData("");
        } else if (v.getId() == R.id.fingerprint) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tryUseFingerprint();
            }
        } else if (v.getId() == R.id.logtest) {
            CrashHandler.getInstance().uploadLog();
        } else if (v.getId() == com.velnevik.icolleague2.cmp.mine.R.id.change_text) {
            // flag starts false and onCreate already shows getTestString, so the first tap shows
            // getTestString2 and later taps alternate between the two.
            if (flag) {
                contentTv.setText(Html.fromHtml(getTestString()));
            } else {
                contentTv.setText(Html.fromHtml(getTestString2()));
            }
            flag = !flag;
        } else if (v.getId() == com.velnevik.icolleague2.cmp.mine.R.id.default_logo) {
            // Enables the first class and disables the second; default_logo and change_logo pass
            // the same pair in opposite order, so exactly one of the two splash components stays
            // enabled.
            changeLuncher("com.velnevik.icolleague2.common.SplashActivity", "com.velnevik.icolleague2.common.SplashActivity2");
        } else if (v.getId() == com.velnevik.icolleague2.cmp.mine.R.id.change_logo) {
            changeLuncher("com.velnevik.icolleague2.common.SplashActivity2", "com.velnevik.icolleague2.common.SplashActivity");
        } else if (v.getId() == R.id.calendar) {
        }
    }

    /**
     * Disables one component, then enables the other. DONT_KILL_APP keeps the process running
     * during the change. ComponentName(Context, String) resolves both class names against this
     * app's package.
     */
    private void changeLuncher(String enableClsName, String disenableClsName) {
        PackageManager pkgManager = getPackageManager();
        ComponentName disableCn = new ComponentName(this, disenableClsName);
        pkgManager.setComponentEnabledSetting(disableCn, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        ComponentName enableCn = new ComponentName(this, enableClsName);
        pkgManager.setComponentEnabledSetting(enableCn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Shows a progress dialog only when a mail controller is registered.
     */
    private void loginXmas(String address, String userName, String pwd) {
        if (ICContext.getInstance().getIcMailController() != null) {
            DialogUtil.getInstance().showProgressDialog(this);

        }
    }

    /**
     * Stores the name and password under the "icmail_name" and "icmail_pwd" app-data keys, but
     * only when a mail controller is registered.
     */
    private void loginEmail(String userName, String pwd) {
        if (ICContext.getInstance().getIcMailController() != null) {
            CacheUtil.getInstance().saveAppData("icmail_name", userName);
            CacheUtil.getInstance().saveAppData("icmail_pwd", pwd);

        }
    }

    /**
     * Puts the path of the returned Uri into the shared input. A path with no extension shows an
     * unsupported-format toast and is rejected. Any exception, such as from a null Uri, is caught
     * and logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                String fileName = data.getData().getPath();
                if (TextUtils.isEmpty(FileUtil.getExtentionName(fileName))) {
                    Toast.makeText(this, R.string.base_toast_file_not_support_foormat, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(fileName)) {
                    return;
                }
                editText.setText(fileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stays null below API 23, or if the system service is not available.
     */
    private FingerprintManager mFingerprintManager;
    /**
     * Links the requestPermissions call in tryUseFingerprint to onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQ_CODE_FP = 1;

    /**
     * A denied or empty result returns silently. A grant shows the fingerprint dialog right away,
     * without the hardware and enrolment checks that tryUseFingerprint makes. The dialog's build
     * flag is true only when LockCache's lock password type equals "3".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_CODE_FP) {
            Log.i("info", "result = " + grantResults);
            // 鉴权未通过
            if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // 鉴权通过，直接使用指纹登录
            FingerprintDialog
                    .build(TextUtils.equals("3", LockCache.getLockPwdType(this)))
                    .show(getSupportFragmentManager(), "dialog_fp");
        }
    }

    /**
     * Returns true when it either requested permission or showed the dialog. Returns false when
     * permission is held but there is no fingerprint hardware, no enrolled fingerprint or no
     * manager. onClick ignores the return value.
     */
    private boolean tryUseFingerprint() {
        boolean hasPermission = checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
        if (!hasPermission) { // 申请权限
            requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, PERMISSION_REQ_CODE_FP);
            return true;
        } else {
            if (mFingerprintManager != null && mFingerprintManager.isHardwareDetected() && mFingerprintManager.hasEnrolledFingerprints()) {
                // 直接使用指纹登录
                FingerprintDialog
                        .build(TextUtils.equals("3", LockCache.getLockPwdType(this)))
                        .show(getSupportFragmentManager(), "dialog_fp");
                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * Dialog callback from FingerprintDialog; this screen takes no action on cancel.
     */
    @Override
    public void onCanceled(boolean timeOut, Object object) {

    }

    /**
     * Loads the lock verification activity by class name at run time, so this module needs no
     * compile-time reference to that class. A missing class is caught and logged.
     */
    private void openFingerprint() {
        try {
            Class<?> clazz = Class.forName("com.velnevik.icolleague2.iclogin.activity.LockVerifyActivity");
            startActivity(new Intent(this, clazz));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dialog callback from FingerprintDialog; the confirm result and encrypted bytes are not used
     * here.
     */
    @Override
    public void onConfirmed(boolean confirmed, byte[] encryptArr, Object object) {

    }

    /**
     * Toggle for change_text; false means the next tap shows getTestString2.
     */
    boolean flag = false;

    /**
     * Html.fromHtml handles only a limited set of tags and attributes, so parts of this markup,
     * such as the inline CSS, may not render.
     */
    private String getTestString2() {
        String htmlString = "<span style='line-height: 32px'><font color='#000000' face='宋体' size='7px'>日行一善</font></span>" +
                "<br>" +
                "<span style='line-height: 32px'><font color='#696969' face='宋体' size='3px'>每日捐款一元或以上，存入集团公益基金，为世界持续带来微小而美好的改变。</font></span>";

        return htmlString;
    }

    /**
     * Default sample, shown from onCreate and on every second change_text tap.
     */
    private String getTestString() {
        String htmlString = "<h3>奖励金领取通知</h3>\n" +
                "<p>9月24日</p>\n" +
                "<p>\n" +
                "<font face='宋体' color='#ff9c00'><b>恭喜你领取</b></font>" +
                "</p>\n" +
                "<p>\n" +
                "商品名称：" +
                "<font color='#ff9c00' face='宋体' size='3px'><b>大王卡</b></font>" +
                "</p>" + "<p>商品金额：" +
                "<font face='宋体' color='#ff9c00' size='3px'><span style='font-weight: 700;'>123.0元</span></font>" +
                "</p>" + "<p>购买时间：" +
                "<font face='宋体' color='#ff9c00' size='3px'><span style='font-weight: 700;'>2018年4月8日19:12:56</span></font>" +
                "</p>" + "<p><font face='宋体' color='#ff9c00' size='3px'><span style='font-weight: 700;'>欢迎下次购买</span></font></p>\n" +
                "<br>\n" +
                "<hr style='height:1px;border:none;border-top:1px solid #000000;'>\n" +
                "<p><a href='http://www.baidu.com\n" + "\n" +
                "' target='_blank'><font color='#000000' size='3px'>详情</font></a><span style='float:right;margin-right:2px'>&gt;</span></p>";

        return htmlString;
    }
}
