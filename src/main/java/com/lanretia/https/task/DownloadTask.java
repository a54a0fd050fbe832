/*
 * Downloads one URL on a background thread into a local file, resuming from a given byte offset
 * when range mode is set, and reports start, progress, success or failure through a
 * DownloadCallback. onPreExecute checks connectivity and picks the target folder, doInBackground
 * streams the response into a RandomAccessFile, and onPostExecute passes either the saved path or
 * httpCode and exception to the callback. When four parameters mark a file as encrypted, it is
 * saved under the upload storage path, DES-decrypted into a second file, stored in the sandbox
 * FileContainer under the document id, and both files are deleted. A requestCode is taken from the
 * shared EMMSessionManager list before the request, and any requestCode in the response header is
 * added back.
 */
package com.lanretia.https.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.lanretia.base.util.VirtualAppContants;
import com.lanretia.https.callback.DownloadCallback;
import com.lanretia.https.util.EMMSessionManager;
import com.lanretia.https.util.ExceptionHandlerUtil;
import com.lanretia.https.util.NetWorkUtil;
import com.lanretia.https.util.RequestUtil;
import com.lanretia.sandbox.EMMSandboxUtil;
import com.lanretia.sandbox.container.FileContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 文件下载异步任务  支持断点续传
 *
 */
public class DownloadTask extends AsyncTask<String, Long, Boolean> {

    /**
     * Stays 0 when the request fails before a response arrives; on failure it is passed with
     * exception to ExceptionHandlerUtil.
     */
    private int httpCode = 0;
    private String fileName;
    private String downloadUrl;
    /**
     * Set only after a complete, uncancelled download, and then handed to onSuccess.
     */
    private String result = "";
    private Exception exception = null;
    private long startPos;
    /**
     * Zero means the total is unknown, and doInBackground then fills it from the response
     * Content-Length.
     */
    private long fileSize;
    private long currentSize = 0;
    /**
     * Content-Length of this response, which is -1 when the server sends none.
     */
    private long currentStreamSize = 0;
    private boolean isSupportRange;  //是否支持断点续传
    private File apkDir;  //下载apk路径
    private Context context;
    private DownloadCallback callback;
    private Map<String, String> header;
    private String username;
    private String tokenid;
    //上传入口文件保存文件夹
    private String UPLOAD_FILE_MANAGE_FOLDER = "/upload_file_manage/";
    /**
     * apk文件夹名
     */
    public static final String FOLDER_APK = "apk";

    /**
     * Evaluated once per instance, when the task is constructed.
     */
    private String DIRPATH = Environment.getExternalStorageDirectory().getPath() + "/emm";
    /**
     * emm文件夹名
     */
    public static final String FOLDER_EMM = "emm";

    public DownloadTask(Context context, String username, String tokenid, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.username = username;
        this.tokenid = tokenid;
    }

    /**
     * Resuming form: for example, startPos 1000 and fileSize 5000 send "Range: bytes=1000-", and
     * progress starts counting at 1000.
     */
    public DownloadTask(Context context, String username, String tokenid, boolean isSupportRange, long startPos,
                        long fileSize, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.username = username;
        this.tokenid = tokenid;
        this.isSupportRange = isSupportRange;
        this.startPos = startPos;
        this.fileSize = fileSize;
    }

    @Override
    protected void onPreExecute() {
        // Without a network it reports -1 and cancels without interrupting, so AsyncTask calls
        // onCancelled instead of onPostExecute.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            if (callback != null) callback.onError(-1);
            this.cancel(false);
        } else {
            if (callback != null) callback.onStart();
            //判断SDcard是否存在，如果存在药放在SDcard中
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                apkDir = new File(DIRPATH, FOLDER_APK);
            } else {
                apkDir = context.getCacheDir();
            }
            if (!apkDir.exists()) apkDir.mkdirs();
        }
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // params[0] is the URL; only exactly four params supply the encryption flag, document id
        // and key, and any other count leaves encryption off.
        downloadUrl = params[0];
        String isEncryptionStr = null;
        String key = null;
        String documentId = null;
        if (params.length == 4) {
            isEncryptionStr = params[1];
            documentId = params[2];
            key = params[3];
        }
        HttpURLConnection conn = null;
        InputStream stream = null;
        RandomAccessFile raf = null;
        FileInputStream fileInputStream = null;
        try {
            // A name given through setFileName wins; otherwise the name is derived from the URL.
            if (TextUtils.isEmpty(fileName))
                fileName = RequestUtil.getFileName(downloadUrl);
            conn = RequestUtil.init(context, downloadUrl, "GET", 0);
            if (isSupportRange) {
                conn.setRequestProperty("Range", "bytes=" + startPos + "-");
            }
            if (header != null) {
                for (String key1 : header.keySet())
                    conn.setRequestProperty(key1, header.get(key1));
            }
            // Takes the first shared requestCode and removes it, so each code is sent with only
            // one request.
            List<String> requestCodeList = EMMSessionManager.getInstance().getCodeList();
            if (requestCodeList != null && requestCodeList.size() > 0) {
                String requestCode = requestCodeList.get(0);
                conn.setRequestProperty("requestCode", requestCode);
                EMMSessionManager.getInstance().removeCodeFromList(0);
            }


            conn.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            conn.setRequestProperty("Cookie", EMMSessionManager.getInstance().getSessionId());

            conn.connect();
            httpCode = conn.getResponseCode();

            currentStreamSize = conn.getContentLength();
            // Keeps a caller-supplied total and falls back to this response's length only when
            // none was given.
            if (fileSize == 0) fileSize = currentStreamSize;

            if (httpCode == HttpURLConnection.HTTP_OK || httpCode == HttpURLConnection.HTTP_PARTIAL) {
                // A 200 means the server ignored the range and sent the whole body, so writing
                // restarts at offset 0.
                if (httpCode == HttpURLConnection.HTTP_OK) isSupportRange = false;
                stream = conn.getInputStream();
                File file;
                boolean isEncryption = "1".equals(isEncryptionStr);
                if (isEncryption) {
                    //是否加密

                    String path = VirtualAppContants.VP_STORAGE_UPLOAD_FILE_PATH + File.separator + fileName;
                    file = new File(path);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                    }
                } else {
                    file = new File(apkDir, fileName);
                }
                // An existing file is kept only when resuming from a nonzero offset; otherwise it
                // is recreated empty so no bytes from an older download remain.
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    if (!isSupportRange || startPos == 0) {
                        file.delete();
                        file.createNewFile();
                    }
                }
                // Mode "rwd" writes file content through to storage on every write.
                raf = new RandomAccessFile(file, "rwd");
                if (!isSupportRange) {
                    raf.seek(0);
                } else {
                    raf.seek(startPos);
                    currentSize = startPos;
                }
                int len;
                byte[] bytes = new byte[2048];

                // Stops at end of stream or on cancellation. For example, resuming at 1000, one
                // full 2048-byte read reports 3048 of fileSize.
                while ((len = stream.read(bytes, 0, bytes.length)) > 0 && !isCancelled()) {
                    raf.write(bytes, 0, len);
                    currentSize += len;
                    publishProgress(currentSize, fileSize);
                }

                // A cancelled task returns false and leaves the partial file on disk.
                if (!isCancelled()) {
                    if (file.exists()) {
                        fileInputStream = new FileInputStream(file);
                        fileInputStream.available();
                    }
                    result = file.getPath();
                    if (isEncryption && documentId != null) {
                        //文件进行解密
                        fileName = fileName.replace("enc", "");
                        FileContainer fileContainer = EMMSandboxUtil.getFileContainer(context);
                        String filePath = VirtualAppContants.VP_STORAGE_UPLOAD_FILE_PATH + File.separator + fileName;
                        File jmFile = new File(filePath);
                        // The container key is the upload folder followed by documentId.
                        String jmFileName = UPLOAD_FILE_MANAGE_FOLDER + documentId;
                        //解密掉enc扩展名
                        decrypt(file.getPath(), jmFile.getPath(), key);

                        fileContainer.putFile(jmFile.getPath(), jmFileName);
                        file.delete();
                        jmFile.delete();
                    }
                    // A requestCode returned by the server is queued for the next request.
                    String requestCode = conn.getHeaderField("requestCode");
                    if (!TextUtils.isEmpty(requestCode))
                        EMMSessionManager.getInstance().addCodeToList(requestCode);
                    return true;
                }


            }
        } catch (Exception e) {
            // The stored exception reaches onPostExecute through the false result; a response code
            // other than 200 or 206 also ends in false, but with no exception.
            exception = e;
        } finally {
            try {
                if (stream != null)
                    stream.close();
                if (raf != null)
                    raf.close();
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (Exception e) {
                // A failure while closing replaces any exception stored earlier.
                exception = e;
            }

            if (conn != null)
                conn.disconnect();
        }
        return false;
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        // values holds currentSize and fileSize, in the order publishProgress sends them.
        if (callback != null) callback.onLoading(values[0], values[1]);
    }

    @Override
    protected void onCancelled(Boolean aBoolean) {
        super.onCancelled(aBoolean);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            if (callback != null) callback.onSuccess(result);
        } else {
            // Errors are reported only when a callback is set, and the reporting goes through
            // ExceptionHandlerUtil.
            if (callback != null)
                ExceptionHandlerUtil.handle(context, httpCode, exception, callback);
        }
    }


    /**
     * Decrypts a whole file with DES using the key's UTF-8 bytes; DESKeySpec reads the first 8
     * bytes and throws if there are fewer. Closing the CipherOutputStream writes the final block,
     * so it is closed before the underlying stream.
     */
    public void decrypt(String inputFilePath, String outputFilePath, String key) throws Exception
    {
        Cipher cipher = Cipher.getInstance("DES");
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("utf-8"));
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        InputStream in = new FileInputStream(inputFilePath);
        OutputStream out = new FileOutputStream(outputFilePath);
        CipherOutputStream cout = new CipherOutputStream(out, cipher);
        byte[] buf = new byte[1024];
        int num = -1;
        while ((num = in.read(buf)) >= 0) {
            System.out.println();
            cout.write(buf, 0, num);
        }
        cout.close();
        out.close();
        in.close();
    }


    public long getSize() {
        // Falls back to the last response length while no total is known.
        return fileSize == 0 ? currentStreamSize : fileSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Must be set before execute; the headers are applied after Range, so they can replace it.
     */
    public void setHeader(Map<String, String> header) {
        this.header = header;
    }
}
