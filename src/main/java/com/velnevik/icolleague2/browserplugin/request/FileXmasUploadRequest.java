package com.velnevik.icolleague2.browserplugin.request;

import com.velnevik.base.xmasnet.XmasRequest;

import java.io.File;
import java.util.List;

/**
 * xmas 文件上传请求：文件放在 upload-filenames 中，参数由 setRequestParam 以 xmas-json= 形式给出
 */
public class FileXmasUploadRequest extends XmasRequest {

    public FileXmasUploadRequest(String url, List<String> filePaths) {
        super(url, null);
        File[] files = new File[filePaths == null ? 0 : filePaths.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(filePaths.get(i));
        }
        addCustomsEntity("upload-filenames", files);
    }
}
