/*
 * Handles two JavaScript calls: downloading a file and opening it in the in-app reader, and
 * opening a detail page for an id. Both use the raw param string, as the download URL or as the
 * id. Exceptions are printed, and execute returns true regardless.
 */
package com.velnevik.icolleague2.emm.browser.plugins;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.lanretia.browser.entity.EMMJSMethod;
import com.lanretia.browser.plugin.EMMJSPlugin;
import com.velnevik.base.ui.util.JQBaseOpenFileUtil;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.emm.browser.R;
import com.velnevik.icolleague2.utils.net.BaseCallback;
import com.velnevik.icolleague2.utils.net.HttpUrlConnectDownload;
import com.velnevik.sdktools.util.JQFileUtil;

import okhttp3.Response;

public class ICJQMethodPlugin extends EMMJSPlugin {

    @Override
    public boolean execute(EMMJSMethod jsMethod) {
        String param = jsMethod.getParam();

        try {
            switch (jsMethod.getApiname()) {
                case "jqdownloadfile": // 下载文件
                    downloadFile(param);
                    break;
                case "jqenterofficilaccount": // 弹出公众号详情页面
                    Intent intent = new Intent();
                    // This is an implicit intent on packageName +
                    // ".action.BUSINESS_NUM_DETAIL_ACTION". If no activity handles it,
                    // startActivity throws and the catch below prints it.
                    intent.setAction(mContext.getPackageName() + ".action.BUSINESS_NUM_DETAIL_ACTION");
                    intent.putExtra("id", param);
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 下载文件并打开
     * @param url 文件下载地址
     */
    private void downloadFile(String url) {
        // The success string is treated as the saved file's local path. It is passed to the reader
        // and also supplies the file name it shows.
        HttpUrlConnectDownload download = new HttpUrlConnectDownload(url, new BaseCallback() {
            @Override
            public void success(final String responseString, Response response, Object[] args) {
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            JQBaseOpenFileUtil.openFileByJQReader(mContext, responseString, JQFileUtil.getFileName(responseString),
                                    true);
                        }
                    });
                }
            }

            @Override
            public void fail() {

                try {
                    if (mContext != null) {
                        // Unlike success, fail does not post to the UI thread. It dismisses the
                        // dialog and shows the toast directly.
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(mContext, R.string.base_toast_download_file_fail, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The dialog is shown before download() starts, so both callbacks always have a dialog to
        // dismiss.
        DialogUtil.getInstance().showProgressDialog(mContext);
        download.download();
    }

}
