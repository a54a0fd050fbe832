package com.velnevik.icolleague2.emmmain.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 初始化配置有新版本时（api/xapp/init 返回 data 为新配置文件地址），下载新的 init-android.xml
 * 到 files 目录并重新解析
 */
public class DownLoadInitTask extends AsyncTask<String, Void, Boolean> {

    private static final String INIT_FILE_NAME = "init-android.xml";

    private final Context mContext;

    public DownLoadInitTask(Context context) {
        this.mContext = context.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        if (params == null || params.length == 0 || TextUtils.isEmpty(params[0])) {
            return false;
        }
        File tempFile = new File(mContext.getFilesDir(), INIT_FILE_NAME + ".temp");
        Response response = null;
        try {
            Request request = new Request.Builder().url(params[0]).get().build();
            response = ICHttpClient.getInstance().getClient().newCall(request).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            InputStream input = response.body().byteStream();
            OutputStream output = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = input.read(buffer)) != -1) {
                    output.write(buffer, 0, len);
                }
            } finally {
                output.close();
                input.close();
            }
            File initFile = new File(mContext.getFilesDir(), INIT_FILE_NAME);
            return tempFile.renameTo(initFile);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (response != null) {
                response.close();
            }
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success != null && success) {
            new ParseXmlFile().parseXml(mContext);
        }
    }
}
