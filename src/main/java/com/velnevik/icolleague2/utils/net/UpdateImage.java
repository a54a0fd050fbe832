/*
 * Assembles a multipart form POST from an ordered parameter map. String values become text fields,
 * ArrayList values are read as lists of File with one file part per file, and values of any other
 * type are dropped. The request is tagged with the class's simple name, and headers added later
 * through addHeader add to any existing values instead of replacing them.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UpdateImage implements NetWorkRequest{
    private  Request.Builder rqtBuilder;
    //构造方法
    public UpdateImage(LinkedHashMap<String, Object> params, String url) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            if(value instanceof String) {
                builder.addFormDataPart(entry.getKey(),
                        (String) entry.getValue());
            } else if(value instanceof ArrayList) {
                for(int i = 0; i < ((ArrayList)value).size() ; i++) {
                    // Every element of the list must be a File; any other element makes this cast
                    // throw ClassCastException.
                    File file = (File) ((ArrayList)value).get(i);
                    RequestBody requestFile = RequestBody.create(MediaType.parse(FileUtil.getMIMEType(file)), file);
                    // The file's own name is used as both the field name and the filename, so the
                    // map entry's key is never sent for file lists.
                    builder.addFormDataPart(file.getName(), file.getName(),requestFile);
                }
            }
        }
        MultipartBody mbody = builder.build();
        rqtBuilder = new Request.Builder().tag(getClass().getSimpleName()).url(url).post(mbody);
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }


    @Override
    public void addHeader(String name, String value) {
        rqtBuilder.addHeader(name,value);
    }

    /**
     * Pairs each constant with a short code string, which getVlaue returns.
     */
    public enum ReqType{
        USER("usr"), CHAT("cht");

        private String value;
        private ReqType(String value){
            this.value = value;
        }
        public String getVlaue() {
            return value;
        }
    };
}
