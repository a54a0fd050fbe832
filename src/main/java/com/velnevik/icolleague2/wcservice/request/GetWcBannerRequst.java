/*
 * Builds the request that fetches the wc banner. The URL is taken from a template in InitConfig
 * and filled in with the contact domain and a user/md5 path segment. When no template is
 * configured, no builder is made, addHeader does nothing and getRequest returns null.
 */
package com.velnevik.icolleague2.wcservice.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.lanretia.https.callback.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 获取微窗banner request
 */

public class GetWcBannerRequst implements NetWorkRequest {
    private Request.Builder requestBuilder;
    /**
     * An opaque callback that is only stored and returned for callers. Nothing in this class reads
     * it.
     */
    private Object  webCallBack;

    public GetWcBannerRequst() {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // The cached banner md5 decides the path segment filled in below.
        String md5 = CacheUtil.getInstance().getWCBannerMd5Data();
        String bannerUrl = "";
        try {
            if(InitConfig.getInstance().wcDisplayBoard != null && InitConfig.getInstance().wcDisplayBoard.requstUrl != null){
                // The {?} placeholder is replaced with the contact domain. If the board or its URL
                // is missing, bannerUrl stays empty.
                bannerUrl = InitConfig.getInstance().wcDisplayBoard.requstUrl.replace("{?}", ConfigUtil.getInst().getContactDomain());
            }
            // The literal text "null" is placed in the path as is, while any other value is hashed
            // with MD5Util first. For example, user u with a cached value v gives u/ followed by
            // the hash of v in place of {md5}.
            if(md5.equals("null"))
                bannerUrl = bannerUrl.replace("{md5}",   CacheUtil.getInstance().getUserName() + "/" + md5);
            else
                bannerUrl = bannerUrl.replace("{md5}",  CacheUtil.getInstance().getUserName() + "/" + MD5Util.encryptMD5(md5).toString());
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
            } catch (Exception e2) {

            }
        }
        // An empty URL, whether from a missing template or an exception caught above, leaves
        // requestBuilder null.
        if (!TextUtils.isEmpty(bannerUrl)) {
            // The POST carries an empty form body.
            requestBuilder = new Request.Builder().url(bannerUrl).tag(this.getClass().getSimpleName()).post(bodyBuilder.build());
        }
    }

    @Override
    public void addHeader(String name, String value) {
        if (requestBuilder != null)
            requestBuilder.addHeader(name, value);
    }

    @Override
    public Request getRequest() {
        return requestBuilder == null ? null : requestBuilder.build();
    }

    public void setWebCallBack(Object webCallBack) {
        this.webCallBack = webCallBack;
    }

    public Object getWebCallBack() {
        return webCallBack;
    }
}
