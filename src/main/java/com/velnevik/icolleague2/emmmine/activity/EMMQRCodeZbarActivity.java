/*
 * Runs a QR scan screen on top of the scanner base class and decides what to do with each decoded
 * string in activityResult. When launched with the "form_browser" extra, it returns the raw text
 * to the caller and closes. Otherwise an "emm-service" string opens an SSO login sheet, and an
 * http(s) string is checked against a server-supplied whitelist before an open-URL sheet is shown.
 * The task field blocks overlapping whitelist requests until a callback clears it. The dialog
 * field holds whichever dialog was shown last, and showDefaultDialog and its cancel button both
 * read it.
 */
package com.velnevik.icolleague2.emmmine.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.appstore.EMMAppStoreUtil;
import com.lanretia.https.callback.EMMResponseCallback;
import com.lanretia.sso.SSOUtil;
import com.lanretia.sso.callback.SSOCallback;
import com.lanretia.tools.EMMRequest;
import com.lanretia.tools.entity.QRCodeAccessUrl;
import com.lanretia.tools.response.QRCodeWhiteListResponse;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emmmine.R;
import com.velnevik.icolleague2.emmmine.util.EMMDialog;
import com.xch.scanzbar.zbar.CaptureActivity;

import java.util.List;
import java.util.Locale;

/**
 * the type QR code zbar Activity
 */
public class EMMQRCodeZbarActivity extends CaptureActivity {

    /**
     * Stays false unless the launching intent carries "form_browser"; when true, every scan result
     * goes back to the caller instead of being handled here.
     */
    private boolean isFormBrowser;  //是否来自浏览器
    /**
     * Non-null while a whitelist request is running; further http scans are ignored until a
     * callback resets it.
     */
    private AsyncTask task;
    private Dialog dialog;

    //入口
    public static void launch(Context context) {
        // Starts the scanner in normal mode, so isFormBrowser remains false.
        context.startActivity(new Intent(context, EMMQRCodeZbarActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent.hasExtra("form_browser")){
            // Read only when the extra exists, so an absent key keeps the field's default of
            // false.
            isFormBrowser = intent.getBooleanExtra("form_browser",false);
        }
    }

    /**
     * Custom processing of scan results
     *
     * @param content ScanQRcode
     */
    @Override
    protected void activityResult(final String content) {

        //返回扫描结果 退出界面
        if(isFormBrowser){
            // Browser mode returns the text unchanged under "extra_qrcode_msg" and skips all the
            // prefix handling below.
            Intent intent = new Intent();
            intent.putExtra("extra_qrcode_msg",content);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        //扫描登陆
        if (content.startsWith("emm-service")) {
            // Text that matches neither this prefix nor the lowercased "http" check below triggers
            // no action.
            showLoginDialog(content);
        } else if(content.toLowerCase().startsWith("http")||content.toLowerCase().startsWith("https")){
            if (this.task != null) {
                // A scan that arrives while the previous whitelist lookup is pending is dropped
                // rather than queued.
                return;
            }
            this.task = EMMRequest.QRCodeAccessUrl(getApplicationContext(), new EMMResponseCallback<QRCodeWhiteListResponse>() {

                @Override
                public void onStart() {
                    DialogUtil.getInstance().showProgressDialog(getApplicationContext());
                }

                @Override
                public void onSuccess(QRCodeWhiteListResponse response) {
                    // Once the activity is finishing, the callback returns early and touches no
                    // views, task or progress dialog.
                    if (isFinishing()) {
                        return;
                    }
                    task = null;
                    DialogUtil.getInstance().cancelProgressDialog();
                    List<QRCodeAccessUrl> urlList = response.getQrCodeAccessUrl();
                    boolean hasWhiteUrl=false;
                    if (urlList != null && !urlList.isEmpty()) {
                        for (QRCodeAccessUrl url : urlList) {
                            String whiteUrl = url.getStraccessurl();
                            // The loop stops at the first entry that matches; blank entries are
                            // skipped.
                            if (!TextUtils.isEmpty(whiteUrl) && matchesAccessUrl(content, whiteUrl)) {
                                hasWhiteUrl=true;
                                break;
                            }
                        }
                        if(hasWhiteUrl){
                            showDefaultDialog(content);
                        }else{
                            // Both a non-matching URL and an empty or missing whitelist end in the
                            // same "not allowed" dialog.
                            dialog = EMMDialog.showDialog(getApplicationContext(), getString(R.string.not_access_url), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, true);
                        }

                    } else {
                        dialog = EMMDialog.showDialog(getApplicationContext(), getString(R.string.not_access_url), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, true);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    if (isFinishing()) {
                        return;
                    }
                    task = null;
                    DialogUtil.getInstance().cancelProgressDialog();
                    // A failure shows the server's message; task is cleared, so the next http scan
                    // sends a new request.
                    dialog = EMMDialog.showDialog(getApplicationContext(), message, true);
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (isFinishing()) {
                        return;
                    }
                    task = null;
                    DialogUtil.getInstance().cancelProgressDialog();
                    dialog = EMMDialog.showDialog(getApplicationContext(), message, true);
                }
            });
        }

    }

    private static boolean matchesAccessUrl(String content, String whiteUrl) {
        Uri uri = Uri.parse(content.trim());
        String host = uri.getHost();
        String authority = uri.getEncodedAuthority();
        // Content with no host, no authority, or a backslash inside the authority is rejected
        // before any comparison.
        if (TextUtils.isEmpty(host) || authority == null || authority.indexOf('\\') >= 0) {
            return false;
        }
        String white = whiteUrl.trim();
        Uri whiteUri = Uri.parse(white.contains("://") ? white : "http://" + white);
        String whiteHost = whiteUri.getHost();
        if (TextUtils.isEmpty(whiteHost)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        whiteHost = whiteHost.toLowerCase(Locale.ROOT);
        // Requiring a leading dot means "mail.example.com" matches "example.com" but
        // "myexample.com" does not.
        if (!host.equals(whiteHost) && !host.endsWith("." + whiteHost)) {
            return false;
        }
        // The scheme is compared only if the whitelist entry wrote one explicitly, because
        // otherwise "http" was added above and must not exclude https links.
        if (white.contains("://") && whiteUri.getScheme() != null
                && !whiteUri.getScheme().equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        // getPort returns -1 when there is no explicit port. An entry such as "example.com:8443"
        // therefore also rejects content that omits the port.
        if (whiteUri.getPort() != -1 && whiteUri.getPort() != uri.getPort()) {
            return false;
        }
        String whitePath = whiteUri.getPath();
        // An entry without a path, or with just "/", allows every path on the matching host.
        if (TextUtils.isEmpty(whitePath) || "/".equals(whitePath)) {
            return true;
        }
        String path = uri.getPath();
        return path != null && path.startsWith(whitePath);
    }

    /**
     * show sso login dialog
     *
     * @param result ScanQRcode
     */
    protected void showLoginDialog(String result) {
        String code = null;
        String[] strArray = result.substring(result.indexOf("://?") + 4, result.length()).split("&");
        for (String str : strArray) {
            String[] array = str.split("=");
            if (array.length == 2&&array[0].equals("code")) {
                code = array[1];
            }
        }
        if (TextUtils.isEmpty(code)) {
            // Without a usable code, no sheet is shown and the scan has no visible effect.
            return;
        }
        dialog = new Dialog(EMMQRCodeZbarActivity.this, R.style.MMTheme_DataSheet);

        View inflate = LayoutInflater.from(EMMQRCodeZbarActivity.this).inflate(R.layout.emm_view_scan_sso_login_dialog, null);
        initLoginDialogBtn(inflate,dialog, code);
        // A minimum width larger than any screen makes the content span the dialog's full width.
        inflate.setMinimumWidth(10000);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Anchors the dialog at the bottom of the screen, so it appears as a bottom sheet.
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(inflate);
        dialog.show();
    }

    /**
     * 网址弹窗提示
     *
     * @param qrCode qrCode
     */
    protected void showDefaultDialog(String qrCode) {
        // Prevents a second sheet from stacking on top while any dialog stored in the field is
        // still visible.
        if (dialog!=null&&dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(EMMQRCodeZbarActivity.this, R.style.MMTheme_DataSheet);

        View inflate = LayoutInflater.from(EMMQRCodeZbarActivity.this).inflate(R.layout.emm_view_scan_open_url_dialog, null);
        initDefaultDialogBtn(inflate, qrCode);
        inflate.setMinimumWidth(10000);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(inflate);
        dialog.show();
    }

    private void initDefaultDialogBtn(View inflate, final String qrCode) {
        TextView tvQRCode = (TextView) inflate.findViewById(R.id.dialog_qr_code);
        TextView tvPleaseInstall = (TextView) inflate.findViewById(R.id.dialog_tv_please_install);
        Button btnOpenDefault = (Button) inflate.findViewById(R.id.dialog_btn_open_default);
        View btnOpenSecuare = inflate.findViewById(R.id.dialog_btn_open_seacure);
        Button btnCopy = (Button) inflate.findViewById(R.id.dialog_btn_copy);
        Button btnCancel = (Button) inflate.findViewById(R.id.dialog_btn_cancel);

        // The full scanned text is shown so the user can review it before opening or copying it.
        tvQRCode.setText(qrCode);

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(qrCode);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.emm_qrcode_copy_successful), Toast.LENGTH_SHORT).show();
            }
        });

        btnOpenSecuare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                if (qrCode.startsWith("http") || qrCode.startsWith("https")) {
                    url =  qrCode ;
                } else {
                    // Text that is not a link becomes a web search query passed to the secure
                    // browser.
                    url = "http://www.baidu.com/s?wd=" + qrCode ;
                }
                boolean openSeacure = EMMAppStoreUtil.launchBySeacureBrowser(getApplicationContext(),url);
                if(openSeacure){
                    // The scanner stays open if the secure browser could not be launched, so the
                    // user can pick another option.
                    finish();
                }
            }
        });

        btnOpenDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri ;
                if (qrCode.startsWith("http") || qrCode.startsWith("https")) {
                    uri = Uri.parse(qrCode);
                } else {
                    // The search fallback URL-encodes the text here before handing it to the
                    // system viewer.
                    uri = Uri.parse("http://www.baidu.com/s?wd=" + Uri.encode(qrCode));
                }
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // Extra "formEMM" marks this as a link opened from this app, for whichever app
                // handles the view intent.
                it.putExtra("formEMM",true);
                startActivity(it);
                finish();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whatever dialog the field holds when the button is clicked, which is
                // normally the sheet that holds this button.
                dialog.dismiss();
            }
        });
    }


    /**
     * The login sheet's dialog is passed in, so these buttons close that sheet even if the field
     * is later replaced.
     */
    private void initLoginDialogBtn(View view,final Dialog dlg,final String code) {
        Button btnConfirm = (Button) view.findViewById(R.id.dialog_btn_confirm);
        Button btnCancel = (Button) view.findViewById(R.id.dialog_btn_cancel);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the parsed code to the SSO service; the sheet stays open until the service
                // reports success.
                SSOUtil.QRCodelogin(getApplicationContext(), code, new SSOCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String msg) {
                        if (isFinishing()) {
                            return;
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                        dlg.dismiss();
                        // Successful login closes both the sheet and the scanner.
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        if (EMMQRCodeZbarActivity.this == null) {
                            return;
                        }
                        // Failure and error only show a toast and leave the sheet open, so the
                        // user can tap confirm again.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (EMMQRCodeZbarActivity.this == null) {
                            return;
                        }
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
    }
}
