package com.velnevik.icolleague2.cmp.appstore.service.request;

import android.text.TextUtils;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 工作台轮播图（跑马灯）请求，地址取自配置 displayBoard.requstUrl：
 * "{?}" 替换为通讯录域名，"{md5}" 替换为 用户名/上次返回数据的md5
 */
public class GetPmdRequst implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	public GetPmdRequst() {
		FormBody.Builder builder = new FormBody.Builder();
		String bannerUrl = "";
		try {
			if (InitConfig.getInstance().displayBoard != null && InitConfig.getInstance().displayBoard.requstUrl != null) {
				bannerUrl = InitConfig.getInstance().displayBoard.requstUrl.replace("{?}", ConfigUtil.getInst().getContactDomain());
			}
			String data = CacheUtil.getInstance().getPmdMd5Data();
			String md5 = TextUtils.isEmpty(data) ? "null" : MD5Util.encryptMD5Str(data);
			bannerUrl = bannerUrl.replace("{md5}", CacheUtil.getInstance().getUserName() + "/" + md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(bannerUrl)) {
			rqtBuilder = new Request.Builder().url(bannerUrl)
					.tag(this.getClass().getSimpleName())
					.post(builder.build());
		}
	}

	@Override
	public Request getRequest() {
		return rqtBuilder == null ? null : rqtBuilder.build();
	}

	@Override
	public void addHeader(String key, String value) {
		if (rqtBuilder != null) {
			rqtBuilder.addHeader(key, value);
		}
	}
}
