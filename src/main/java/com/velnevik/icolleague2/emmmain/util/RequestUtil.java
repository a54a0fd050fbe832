package com.velnevik.icolleague2.emmmain.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

//网络请求通用工具类
public class RequestUtil {
    /**
     * Both timeouts are in milliseconds, so 1000 * 120 is 120 seconds; init uses them only when it
     * is given a time of 0.
     */
    private static final int READ_TIME_OUT = 1000 * 120;
    private static final int CONNECT_TIME_OUT = 1000 * 120;

    /**
     * time sets both the connect and the read timeout in milliseconds, and 0 selects the
     * 120-second defaults. context and isBreakPoint are passed only to the https factory. The
     * connection is configured but not yet connected, so callers can still add headers or write a
     * body.
     */
    public static HttpURLConnection init(Context context, String urlPath, String method, int time, boolean isBreakPoint) throws Exception {
        // Building the URL first means a malformed path throws before either branch runs.
        URL url = new URL(urlPath);
        HttpURLConnection urc;
        //处理https请求
        if (urlPath.startsWith("https://")) {
            urc = HttpsConnectioFactory.getInstance().createHttpsConnection(context, urlPath, method, isBreakPoint);
        } else {
            urc = (HttpURLConnection) url.openConnection();

        }
        //设置连接超时间  120秒
        if (time == 0) {
            urc.setConnectTimeout(CONNECT_TIME_OUT);
            urc.setReadTimeout(READ_TIME_OUT);
        } else {
            urc.setConnectTimeout(time);
            urc.setReadTimeout(time);
        }

        // Only POST turns on output, which a caller needs before writing a body from
        // getRequestData; the check ignores case.
        if (method.toLowerCase().equals("post")) {
            urc.setDoInput(true);
            urc.setDoOutput(true);
        }
        urc.setRequestMethod(method);
        urc.setUseCaches(false);

        return urc;
    }

    //处理请求完成后返回的String类型的结果
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
            byteArrayOutputStream.flush();
            resultData = new String(byteArrayOutputStream.toByteArray());
        } catch (Exception e) {
            return "";
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
            }
        }
        return resultData;
    }

    //处理请求完成后返回的byte类型的结果
    public static byte[] dealResponseByte(InputStream inputStream) {
        byte[] resultByte = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
            byteArrayOutputStream.flush();
            resultByte = byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
            }
        }
        return resultByte;
    }

    // 把请求的参数拼接为请求体字符串(值按指定编码进行URL编码)
    public static StringBuffer getRequestData(
            Map<String, String> params, String encode) throws UnsupportedEncodingException {
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        // Keys are appended as given and values are URL-encoded with encode, with null values
        // taken as empty, in the map's iteration order. For example {a="x y", b=null} with UTF-8
        // gives a=x+y&b=. An unknown encoding name throws UnsupportedEncodingException.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuffer.append(entry.getKey())
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue()==null ? "" : entry.getValue(), encode))
                    .append("&");
        }
        // An empty map skips this step and returns an empty buffer.
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        }


        return stringBuffer;
    }

    // 把请求的参数拼接为请求体字符串(值不编码)
    public static StringBuffer getRequestData(
            Map<String, String> params) throws UnsupportedEncodingException {
        StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        // Values are appended without encoding, so an '&' or '=' inside a value is not escaped.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuffer.append(entry.getKey())
                    .append("=")
                    .append(entry.getValue()==null ? "" : entry.getValue())
                    .append("&");
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
        }


        return stringBuffer;
    }

    //获取文件名
    public static String getFileName(String path) {
        // With no '/' lastIndexOf returns -1 and the whole path comes back; a path ending in '/'
        // gives an empty name.
        int start = path.lastIndexOf("/");
        return path.substring(start + 1);
    }

}
