/*
 * Handles two page calls: jqdownloadfile hands the raw parameter to HttpUrlConnectDownload and
 * opens the saved file, while jqenterofficilaccount starts an activity by action name with the
 * parameter as its id.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.utils.net.BaseCallback;
import com.velnevik.icolleague2.utils.net.HttpUrlConnectDownload;

import java.io.File;

import okhttp3.Response;

/**
 * <Pre>
 * 不规则的接口 创建类处理
 */
public class ICJQMethodPlugin extends EMMJSPlugin {

    @Override
    public boolean execute(EMMJSMethod method) {
        String param = method.getParam();
        try {
            // A null apiname makes the string switch throw, which the catch below absorbs, so
            // execute still returns true.
            switch (method.getApiname()) {
                case "jqdownloadfile":
                    downloadFile(param);
                    break;
                case "jqenterofficilaccount"://打开公众号
                    Intent intent = new Intent();
                    // The action is prefixed with this app's package name, so it targets an
                    // activity registered under that name.
                    intent.setAction(mContext.getPackageName() + ".action.BUSINESS_NUM_DETAIL_ACTION");
                    intent.putExtra("id", param);
                    mContext.startActivity(intent);
                    break;
                // Unknown names are ignored and still count as handled.
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * <Pre>
     * 下载文件并打开
     */
    private void downloadFile(String param) {
        // The parameter string is passed unparsed to the downloader.
        HttpUrlConnectDownload httpUrlConnectDownload = new HttpUrlConnectDownload(param, new BaseCallback() {
            @Override
            public void success(final String responseString, Response response, final Object... objects) {
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            try {
                                // 下载成功 打开对应格式的文件
                                JQFileOpenHelper.open(mContext, new File(responseString));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void fail() {
                try {
                    if (mContext != null) {
                        // The failure path cancels the progress dialog and shows a toast, with no
                        // result sent back to the page.
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(mContext, R.string.base_toast_download_file_fail, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The progress dialog is shown before the download starts, and both callbacks cancel it.
        DialogUtil.getInstance().showProgressDialog(mContext);
        httpUrlConnectDownload.download();
    }
}
