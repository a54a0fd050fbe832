/*
 * Low-level HTTP helpers. init opens and configures an HttpURLConnection, using the HTTPS factory
 * for https URLs. The dealResponse methods drain a response stream into a String or a byte array,
 * and getRequestData builds key=value&… form bodies. parseData turns JSON into a JQBaseResponse
 * subclass with Gson. None of these methods closes the input stream it receives.
 */
package com.velnevik.sdktools.net.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velnevik.sdktools.log.JQLogUtil;
import com.velnevik.sdktools.net.entity.JQBaseResponse;
import com.velnevik.sdktools.net.entity.JQNetScheme;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

/**
 * 网络请求工具类
 */
public class JQRequestUtil {

    /**
     * Both timeouts are in milliseconds, so 120 * 1000 is 120 seconds. They are used only when
     * init receives 0.
     */
    private static final int READ_TIME_OUT = 120 * 1000;//读取超时
    private static final int CONNECT_TIME_OUT = 120 * 1000;//连接超时

    /**
     * 网络请求 初始化类
     *
     * @param context   网络请求时的 上下文
     * @param urlstr    请求的url
     * @param type      请求的类型 :get / post
     * @param timeunout 请求的超时时间（为 0 时默认120秒）
     * @return
     * @throws Exception
     */
    public static HttpURLConnection init(Context context, String urlstr, String type, int timeunout) throws Exception {
        HttpURLConnection urlConn = null;

        URL url = new URL(urlstr);

        // The check is a case-sensitive startsWith, so only URLs that begin with lower-case
        // "https" go through JQHttpsConnectioFactory and its pinned trust store.
        if (getNetType(urlstr) == JQNetScheme.HTTPS) {
            urlConn = JQHttpsConnectioFactory.getInstance().createHttpsConnection(context, urlstr, type);
        } else {
            urlConn = (HttpURLConnection) url.openConnection();
        }

        // A nonzero timeunout is used for both the connect and the read timeout, so 30000 gives 30
        // seconds each. A negative value makes setConnectTimeout throw IllegalArgumentException.
        if (timeunout == 0) {
            urlConn.setConnectTimeout(CONNECT_TIME_OUT);
            urlConn.setReadTimeout(READ_TIME_OUT);
        } else {
            urlConn.setConnectTimeout(timeunout);
            urlConn.setReadTimeout(timeunout);
        }

        // The method is compared case-insensitively here, and setRequestMethod receives it
        // in upper case, so "post" and "POST" are both accepted.
        if (type.toLowerCase().equals("post")) {
            // 发送POST请求必须设置如下两行
            urlConn.setDoInput(true); //从服务器读取数据
            urlConn.setDoOutput(true); //向服务器写入数据
        }
        urlConn.setRequestMethod(type.toUpperCase(Locale.US));
        urlConn.setUseCaches(false);

        return urlConn;
    }

    /**
     * 根据url判断请求类型
     * @param url
     * @return
     */
    private static JQNetScheme getNetType(String url) {
        if (url.startsWith("https")) {
            return JQNetScheme.HTTPS;
        }
        return JQNetScheme.HTTP;
    }

    /**
     * 将响应流读取为字符串
     * @param inputStream
     * @return
     */
    public static String dealResponseResult(InputStream inputStream) {
        // Bytes are decoded with the platform default charset, which is UTF-8 on Android. Any read
        // error returns an empty string instead of partial text.
        String resultData = "";
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len=0;
        try {
            while ((len=inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data,0,len);
            }
            byteArrayOutputStream.flush();
            resultData = new String(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            JQLogUtil.log(Log.DEBUG, JQRequestUtil.class.getSimpleName(), "dealResponseResult has a error", e);
            return "";
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                JQLogUtil.log(Log.DEBUG, JQRequestUtil.class.getSimpleName(), "dealResponseResult has a error", e);
            }
        }
        return resultData;
    }

    /**
     * 将响应流读取为 byte[]
     * @param inputStream
     * @return
     */
    public static byte[] dealResponseByte(InputStream inputStream) {
        // A read error returns null instead of a partial array. An empty stream gives a
        // zero-length array.
        byte[] resultData=null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len=0;
        try {
            while ((len=inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data,0,len);
            }
            byteArrayOutputStream.flush();
            resultData = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            JQLogUtil.log(Log.DEBUG, JQRequestUtil.class.getSimpleName(), "dealResponseResult has a error", e);
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                JQLogUtil.log(Log.DEBUG, JQRequestUtil.class.getSimpleName(), "dealResponseResult has a error", e);
            }
        }
        return resultData;
    }

    /**
     * 封装请求参数
     *
     * @param params
     * @param encode
     * @return
     * @throws UnsupportedEncodingException StringBuffer
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) throws UnsupportedEncodingException {
        // Values are URL-encoded with the given charset and null values become empty, while keys
        // are appended unchanged. For example, {a="1 2", b=null} with UTF-8 gives "a=1+2&b=", in
        // the map's iteration order.
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuffer.append(entry.getKey())
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), encode))
                    .append("&");
        }
        // This removes the trailing '&'. An empty map returns an empty buffer.
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        return stringBuffer;
    }

    /**
     * 封装请求参数
     *
     * @param params
     * @return
     * @throws UnsupportedEncodingException StringBuffer
     */
    public static StringBuffer getRequestData(Map<String, String> params) throws UnsupportedEncodingException {
        // Values are appended raw here, so an '&' or '=' inside a value changes how the receiver
        // splits the body.
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuffer.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue() == null ? "" : entry.getValue())
                    .append("&");
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }

        return stringBuffer;
    }

    /**
     * 获取文件名字，去掉路径
     *
     * @param path
     * @return
     */
    public static String getFileName(String path) {
        // With no '/' in the path, lastIndexOf returns -1 and the whole string is kept.
        // "a/b/c.txt" gives "c.txt".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 网络请求解析
     *
     * @param clazz
     * @param jsondata
     * @param <T>
     * @return
     */
    public static <T extends JQBaseResponse> T parseData(Class<?> clazz, String jsondata) {
        // The cast to T is unchecked, so a clazz that does not match T only fails later, with
        // ClassCastException, where the caller uses the result. A null or empty jsondata makes
        // Gson return null.
        Gson gson = new Gson();
        return (T) gson.fromJson(jsondata, clazz);
    }

    public static HttpURLConnection initForWebView(Context context, String urlstr, String type) throws Exception {
        return null;
    }
}
