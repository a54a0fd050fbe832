/*
 * Serves a web page's request to download a file into a per-app folder through a background
 * service. execute copies the web view's settings into fields, refuses when downloads are
 * disabled, builds the request body from the page's JSON and rewrites the URL through the proxy
 * when one is set. downloadFile picks the folder and checks containment; if the file already
 * exists, it lets the user choose between downloading again and opening the file.
 * startDownloadService then records the download in the app's attachment list and starts
 * FileDownloadService. The cookie, appCode and sandbox flag set in execute are read later by these
 * methods and by the dialog listeners, so execute must run first.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lanretia.browser.entity.Attachment;
import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.entity.EMMSerializableMap;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.lanretia.browser.proxy.EMMProxy;
import com.lanretia.browser.util.AttachmentDataUtil;
import com.lanretia.log.DebugLogger;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.emmmine.util.FileDownloadService;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.sdktools.util.JQEMMSdkUtil;
import com.velnevik.sdktools.util.JQFileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 文件下载
 */
public class ICXmasDownloadPlugin extends EMMJSPlugin{
    EMMJSMethod method;
    private String cookie;
    private String appCode;
    private boolean isDisableSandbox;
    private boolean isDisableDownload;
    /**
     * Folder segment placed between the sandbox root and appCode when the sandbox is enabled.
     */
    private String PLUGIN_APP_FILE_FLODER = "/plugin_app_file";

    @Override
    public boolean execute(EMMJSMethod method) {
        this.method = method;
        EMMProxy proxy = mWebView.getEMMSettings().getProxy();
        this.cookie = mWebView.getEMMSettings().getCookie();
        this.appCode = mWebView.getEMMSettings().getAppCode();
        this.isDisableSandbox = mWebView.getEMMSettings().isDisableSanbox();
        this.isDisableDownload = mWebView.getEMMSettings().isDisableDownload();
        // With downloads disabled the user sees a notice, and execute returns false before parsing
        // anything.
        if (isDisableDownload) {
            ctx.showActionDialog(mContext.getString(R.string.h5_download_control), null, null, null, null);
            return false;
        }
        String url = null, fileName = null, data = "";
        EMMSerializableMap headerMap = null;
        try {
            JSONObject jsonObject = new JSONObject(method.getParam());
            fileName = jsonObject.getString("fileName");
            url = jsonObject.getString("url");
            // Only xmas-session is carried as a header; the wrapped map is later put both into the
            // attachment record and into the Intent extras.
            headerMap = new EMMSerializableMap();
            Map<String, Object> map = new HashMap<String, Object>();
            if (jsonObject.has("xmas-session")) {
                map.put("xmas-session", jsonObject.getString("xmas-session"));
            }
            headerMap.setMap(map);
            if (jsonObject.has("requestParam")) {
                String requestParam = jsonObject.getString("requestParam");
                try {
                    boolean paramNeedEncode = false;
                    if (jsonObject.has("paramNeedEncode")) { //参数是否需要encode, urlencode
                        paramNeedEncode = jsonObject.getBoolean("paramNeedEncode");
                    }
                    // When bizNeedEncrypt is true, requestParam must be a JSON object with a biz
                    // string. biz is replaced by its JQEncrypt form and the object is prefixed, so
                    // {"biz":"x"} becomes xmas-json={"biz":"<encrypted x>"}.
                    if (jsonObject.has("bizNeedEncrypt") && jsonObject.getBoolean("bizNeedEncrypt")) { //biz部分是否需要加密
                        JSONObject params = new JSONObject(requestParam);

                        String bizEncrypt = JQEncrypt.encrypt(params.getString("biz"));
                        params.put("biz", bizEncrypt);
                        requestParam = "xmas-json=" + params.toString();
                    }
                    // paramNeedEncode URL-encodes the whole string as UTF-8, including any prefix
                    // added above.
                    data = paramNeedEncode ? URLEncoder.encode(requestParam, "utf-8") : requestParam;
                } catch (Exception e) {
                    // Any failure in encryption or encoding falls back to the raw requestParam
                    // instead of stopping the download.
                    data = requestParam;
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A missing fileName or url, or malformed JSON, returns false without starting
            // anything.
            return false;
        }

        // The proxy only rewrites the URL; the body and headers stay as built above.
        if (proxy != null) {
            url = proxy.formatUrl(url);
        }
        downloadFile(url, fileName, data, headerMap);
        return true;
    }

    private void downloadFile(final String url, final String fileName,
                              final String data, final EMMSerializableMap headerMap) {
        /**
         * 文件夹地址
         **/
        final String fileFloderPath = isDisableSandbox ? FileUtil.getFilePath(mContext) + appCode + "/" : JQEMMSdkUtil.getEMMSandboxRootPath() + "/" +
                PLUGIN_APP_FILE_FLODER + "/" + appCode + "/";
        // fileFloderPath ends with appCode and "/", so fileFloderPath + fileName later names the
        // same file as this File; the doubled separators from joining the constant are collapsed
        // by the canonical comparison in isInsideFolder.
        File file = new File(fileFloderPath, fileName);
        // A fileName that resolves outside the app folder is refused with a failure toast.
        if (!isInsideFolder(fileFloderPath, file)) {
            Toast.makeText(mContext, mContext.getString(R.string.base_label_download_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        if (file.exists()) {
            // The first listener downloads again, and the second opens the existing file from its
            // path with no network use.
            ctx.showActionDialog(mContext.getResources().getString(R.string.file_exit_download_list),
                    mContext.getResources().getString(R.string.redownload),
                    mContext.getResources().getString(R.string.directly_open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startDownloadService(fileFloderPath, fileName, url, data, headerMap);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Attachment attachment = new Attachment();
                            attachment.setPath(fileFloderPath + fileName);
                            attachment.setFileName(fileName);
                            ctx.openFile(attachment);
                        }
                    });
        } else {
            startDownloadService(fileFloderPath, fileName, url, data, headerMap);
        }

    }

    /**
     * Canonical prefix test with a trailing separator added to the base. For appCode "ab", a file
     * under .../abc/ does not match .../ab/; an IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void startDownloadService(String fileFloderPath, String fileName, String url, String data, EMMSerializableMap headerMap) {
        // The network check sits here, so both the direct download and the redownload choice stop
        // with a toast when offline.
        if (!NetWorkUtil.isNetworkConnected(mContext)) {
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name returned by chooseUniqueFilename is used from here on for the record's file
        // name and path.
        fileName = JQFileUtil.chooseUniqueFilename(fileFloderPath, fileName);
        Intent intent = new Intent(mContext, FileDownloadService.class);
        // Removes every literal "xmas-json=" occurrence in data before the body is handed to the
        // service.
        String newData = data.replace("xmas-json=", "");
        Toast.makeText(mContext, mContext.getResources().getString(R.string.file_download_begin), Toast.LENGTH_SHORT).show();
        // A null list means there is no record yet for this appCode, so a new list is started.
        List<Attachment> list = AttachmentDataUtil.getAttachmentList(mContext, appCode);
        if (list == null) {
            list = new ArrayList<Attachment>();
        }
        Attachment attachment = new Attachment();
        attachment.setUuid(UUID.randomUUID().toString());
        attachment.setUrl(url);
        attachment.setTimestamp(System.currentTimeMillis());
        attachment.setFileName(fileName);
        attachment.setPath(fileFloderPath + fileName);
        attachment.setAppCode(appCode);
        attachment.setDisableSandbox(isDisableSandbox);
        attachment.setCookie(cookie);
        attachment.setHeaderMap(headerMap);
        // The new record goes at index 0, so the saved list runs newest first, and the list is
        // saved before the service starts.
        list.add(0, attachment);
        AttachmentDataUtil.saveAttachmentList(mContext, list, appCode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The service receives the record together with the cookie, the stripped body, the headers
        // and the sandbox flag as separate extras.
        intent.putExtra("attachment", attachment);
        intent.putExtra("cookie", cookie);
        intent.putExtra("data", newData);
        intent.putExtra("header", headerMap);
        intent.putExtra("disable_sandbox", isDisableSandbox);
        DebugLogger.log(Log.DEBUG, "FileDownloadPlugin", "startDownloadService isDisableSandbox :" + isDisableSandbox);
        mContext.startService(intent);
    }
}
