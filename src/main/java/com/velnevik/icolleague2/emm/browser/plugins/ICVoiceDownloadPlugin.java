/*
 * Serves a web page's request to fetch a voice file. execute reads the file name, URL, optional
 * request parameter and headers from the call's JSON, then either plays a stored .spx file at once
 * or hands the request to downloadFile. downloadFile shows a progress dialog, sends the request
 * through NetWork and, on the UI thread, writes the returned stream under the audio folder for
 * .spx files or under FileUtil.DIRPATH_FILE otherwise, then reports "1" to the page. The method
 * field carries the current call from execute to the asynchronous callbacks, which set it back to
 * null when they finish.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.velnevik.base.tools.JqXmasDownloadHelper;
import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.emm.browser.request.FileDownloadRequst;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音文件下载
 */
public class ICVoiceDownloadPlugin extends EMMJSPlugin {

    /**
     * The call being served: set by execute, read by the download callback to report success, then
     * reset to null.
     */
    EMMJSMethod method;

    @Override
    public boolean execute(EMMJSMethod method) {
        this.method = method;
        // requestParam stays empty when the page sends none, so the download request is built with
        // an empty parameter rather than null.
        String fileName = null, url = null, requestParam = "";
        final Map<String, String> headerMap = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(method.getParam());
            fileName = jsonObject.getString("fileName");
            url = jsonObject.getString("url");
            // optString yields an empty string when the key is missing, and the isEmpty check
            // below then leaves the header out.
            String xmasSession = jsonObject.optString("xmas-session");
            if (jsonObject.has("requestParam")) {
                requestParam = jsonObject.getString("requestParam");
            }
            if (!TextUtils.isEmpty(xmasSession)) {
                headerMap.put("xmas-session", xmasSession);
            }
            // Entries of requestHeaders are copied after xmas-session, so a requestHeaders key of
            // the same name replaces it.
            if (jsonObject.has("requestHeaders")) {
                JSONObject headers = jsonObject.getJSONObject("requestHeaders");
                Iterator it = headers.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    headerMap.put(key, headers.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing fileName or url, or malformed JSON, ends here with true and no callback to
            // the page.
            return true;
        }
        //判断该文件是否是spx格式
        String url_extension = FileUtil.getExtentionName(fileName);
        String audioPath = FilePathUtil.getInstance().getAudioPath();
        File file = new File(audioPath, fileName);
        // A stored copy is reused only when the extension equals ".spx", the resolved path stays
        // inside the audio folder and the file exists. For example, "a.spx" already on disk
        // reports "1" and starts playback with no network call, while "a.amr" goes to
        // downloadFile.
        if (TextUtils.equals(url_extension, ".spx") && isInsideFolder(audioPath, file) && file.exists()) {
            loadSuccess(method, "1");
            VoiceManager.getInstance().startPlay(file.getPath());
        } else {
            downloadFile(url, headerMap, fileName, requestParam);
        }
        return true;
    }

    /**
     * Resolves both paths canonically and tests the prefix, so a name such as "../x.spx" under
     * folder /data/audio resolves to /data/x.spx and is rejected; an IOException while resolving
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, File file) {
        try {
            String base = new File(folder).getCanonicalPath();
            // The added separator stops a sibling such as /data/audio2/x.spx from matching the
            // base /data/audio.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void downloadFile(final String url, Map<String, String> headerMap, final String fileName, final String requestParam) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            FileDownloadRequst request = new FileDownloadRequst(url, requestParam);
            // Headers with an empty key or value are skipped rather than sent.
            for (String key : headerMap.keySet()) {
                String value = headerMap.get(key).toString();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    request.addHeader(key, value);
                }
            }
            NetWork.getInstance().sendDownloadRequest(request, new NetWorkCallback() {

                @Override
                public void success(final String responseString, Response response, final Object... args) {
                    // mContext is cast to Activity to reach the UI thread; any exception from that
                    // cast or from posting is caught here and only printed.
                    try {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                DialogUtil.getInstance().cancelProgressDialog();
                                // The callback's args are read by position: [0] the HTTP status as
                                // Integer, [1] the response InputStream and [2] a Long passed
                                // along with it to JqXmasDownloadHelper.download.
                                int statusCode = (Integer) args[0];
                                if (statusCode == 200) {//文件下载成功
                                    // Only .spx files are placed in the audio folder, which is
                                    // where execute looks for a stored copy; other files go to
                                    // FileUtil.DIRPATH_FILE.
                                    String destinationPath = FileUtil.DIRPATH_FILE;
                                    //判断该文件是否是spx格式
                                    String url_extension = FileUtil.getExtentionName(fileName);
                                    if (TextUtils.equals(url_extension, ".spx")) {
                                        destinationPath = FilePathUtil.getInstance().getAudioPath();
                                    }
                                    File destination = new File(destinationPath, fileName);
                                    // The same containment check as in execute guards the write,
                                    // so a fileName that climbs out of the destination folder
                                    // shows the failure toast and writes nothing.
                                    if (isInsideFolder(destinationPath, destination)) {
                                        JqXmasDownloadHelper.download( mContext,(InputStream) args[1], (Long) args[2],
                                                destination);
                                        // This path stores the file and reports "1" without
                                        // starting playback; only the stored-copy branch in
                                        // execute plays the file.
                                        if (method != null && method.getOncallback() != null) {
                                            loadSuccess(method, "1");
                                        }
                                    } else {
                                        Toast.makeText(mContext, mContext.getString(R.string.base_label_download_fail), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // For a non-200 status the server's response text is shown if
                                    // present, otherwise the generic failure message.
                                    Toast.makeText(mContext, TextUtils.isEmpty(responseString) ? mContext.getString(R.string.base_label_download_fail) :
                                            responseString, Toast.LENGTH_SHORT).show();
                                }
                                // Clearing the field ends this call, and the null check above then
                                // skips reporting for any callback that runs afterwards.
                                ICVoiceDownloadPlugin.this.method = null;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int statusCode, String msg, Object... args) {
                    try {
                        ((Activity)mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                // A transport failure only closes the dialog and shows a toast;
                                // the page gets no callback.
                                DialogUtil.getInstance().cancelProgressDialog();
                                Toast.makeText(mContext, mContext.getString(R.string.base_label_download_fail), Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ICVoiceDownloadPlugin.this.method = null;

                }
            });
        }else {
            ((Activity)mContext).runOnUiThread(new Runnable() {
                public void run() {
                    // Without a connection nothing is sent and the page receives no callback; only
                    // this toast is posted to the UI thread.
                    Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
