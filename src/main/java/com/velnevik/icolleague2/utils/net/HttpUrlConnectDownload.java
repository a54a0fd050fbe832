/*
 * Downloads a file on a new background thread with HttpURLConnection, saves it in
 * FileUtil.DIRPATH_FILE and reports the result through the callback. The file name comes from the
 * "filename" response header, or from the end of the URL if that header is empty. A name whose
 * resolved path would fall outside the download directory is rejected. The callback runs on the
 * worker thread, not the caller's thread. It gets success with the saved path after a 200
 * response, or fail for any other status or an IOException.
 */
package com.velnevik.icolleague2.utils.net;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * desc : HttpUrlConnect 下载文件
 */

public class HttpUrlConnectDownload {

    private String url;//下载文件的路径

    /**
     * The callback may be null, and then results are dropped.
     */
    private BaseCallback mBaseCallback;

    public HttpUrlConnectDownload(String url, BaseCallback baseCallback) {
        this.url = url;
        this.mBaseCallback = baseCallback;
    }

    /**
     * 下载文件操作
     */
    public void download() {
        // Each call starts its own thread, so two calls for one URL download in parallel into the
        // same target path.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    HttpURLConnection mConnection = buildConnection(url);

                    // Opening the output stream, which setDoOutput(true) allows, makes the
                    // connection send a POST. Nothing is written, so the request body is empty.
                    OutputStream os = mConnection.getOutputStream();
                    os.flush();

                    //2、查看HttpUrlConnection是否返回正常ResponseCode
                    if (mConnection.getResponseCode() == 200) {
                        //3、获取文件数据的输入流
                        InputStream is = mConnection.getInputStream();
                        //获取文件头信息
                        String fileName = mConnection.getHeaderField("filename");
                        // With no header name the text after the last "/" is used. For example,
                        // ".../docs/report.pdf" gives "report.pdf", and a URL with no slash is
                        // used whole.
                        if (TextUtils.isEmpty(fileName)){
                            try {
                                fileName = url.substring(url.lastIndexOf("/") + 1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else {
                            // The header value is URL-decoded. For example, "a%20b.pdf" becomes "a
                            // b.pdf".
                            fileName = URLDecoder.decode(fileName, "utf-8");
                        }
                        //4、得到文件在手机中的全路径名称
                        String filePath = FileUtil.DIRPATH_FILE + fileName;//文件夹名称
                        File dir = new File(FileUtil.DIRPATH_FILE);
                        if (!dir.exists()) {//如果下载的父目录不存在，则新建
                            dir.mkdirs();
                        }
                        // A separator is added to the end of the directory path so a sibling such
                        // as "files2" cannot pass the prefix test for "files".
                        String dirPath = dir.getCanonicalPath();
                        if (!dirPath.endsWith(File.separator)) {
                            dirPath = dirPath + File.separator;
                        }
                        // A name like "../x" resolves outside the directory, so it throws here.
                        // The catch below then reports fail, and no file is written.
                        if (!new File(filePath).getCanonicalPath().startsWith(dirPath)) {
                            throw new IOException("Invalid file name: " + fileName);
                        }

                        //5、创建文件输出流
                        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                        //6、1K的数据缓冲
                        byte[] bt = new byte[1024];
                        //7、每次读取到的数据长度
                        int temp = 0;

                        //8、从网络流中读取数据到数据缓冲中，当前数据长度为temp，当temp=-1时数据读取完毕
                        while ((temp = is.read(bt)) != -1) {
                            //9、将bt中的数据写入到文件中
                            fileOutputStream.write(bt, 0, temp);
                        }

                        // The streams and the connection are closed only on this success path.
                        if (os != null) {
                            os.close();
                        }
                        fileOutputStream.close();
                        if (is != null) {
                            is.close();
                        }
                        if (mConnection != null) {
                            mConnection.disconnect();
                        }
                        // The second argument is always null on success.
                        if (mBaseCallback != null) {
                            mBaseCallback.success(filePath, null);
                        }
                        return;
                    }
                    // Reached for any status other than 200, without reading the body.
                    if (mBaseCallback != null) {
                        mBaseCallback.fail();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mBaseCallback != null) {
                        mBaseCallback.fail();
                    }
                }
            }
        }.start();
    }

    /**
     * 1.建立与服务器的连接
     */
    public HttpURLConnection buildConnection(String requestUrl) throws IOException {
        URL url = new URL(requestUrl); //url
        HttpURLConnection con = (HttpURLConnection) (url.openConnection());

        // The read and connect timeouts are each 60000 ms, which is 60 seconds.
        con.setReadTimeout(60000);
        con.setConnectTimeout(60000);
        con.setUseCaches(false);
        con.setRequestProperty("Charset", "UTF-8");
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        // setDoOutput(true) must be set before getOutputStream is called in download, or that call
        // fails.
        con.setDoOutput(true); //必须设置参数，表示提交过去的
        con.setDoInput(true);
        return con;
    }
}
