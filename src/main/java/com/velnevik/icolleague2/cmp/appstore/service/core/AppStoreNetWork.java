package com.velnevik.icolleague2.cmp.appstore.service.core;

import com.velnevik.icolleague2.utils.net.NetWork;
import com.lanretia.https.callback.NetWorkRequest;

/**
 * 应用商店网络请求：返回结果先交给 NetWorkProcesser 写入缓存和本地数据库，再回调调用方
 */
public class AppStoreNetWork extends NetWork {
	protected static AppStoreNetWork instance;

	private AppStoreNetWork() {
	}

	public static synchronized AppStoreNetWork getInstance() {
		if (AppStoreNetWork.instance == null) {
			AppStoreNetWork.instance = new AppStoreNetWork();
		}
		return AppStoreNetWork.instance;
	}

	@Override
	public void progressData(NetWorkRequest baseRequest, String responseString) {
		NetWorkProcesser.getInstance().process(baseRequest, responseString);
	}
}
