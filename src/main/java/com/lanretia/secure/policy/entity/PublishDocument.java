package com.lanretia.secure.policy.entity;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 下发文档（/emm-api/secpolicy/getAllFileUploadPolicy.json 的返回）
 */
public class PublishDocument implements Serializable {

    public List<Document> document;

    public static class Document implements Serializable {
        public String filetitle;
        public List<UploadFile> filecontent;

        public static class UploadFile implements Serializable {
            public String strfilename;
            public String strfilesize;
            public String struploadpath;
            public String strsecretkey;
            public String uploadtime;
            /** 失效时间 */
            public String expiretime;

            @Override
            public boolean equals(Object o) {
                if (this == o) {
                    return true;
                }
                if (!(o instanceof UploadFile)) {
                    return false;
                }
                UploadFile other = (UploadFile) o;
                return TextUtils.equals(strfilename, other.strfilename)
                        && TextUtils.equals(struploadpath, other.struploadpath);
            }

            @Override
            public int hashCode() {
                return (strfilename == null ? 0 : strfilename.hashCode()) * 31
                        + (struploadpath == null ? 0 : struploadpath.hashCode());
            }
        }
    }
}
