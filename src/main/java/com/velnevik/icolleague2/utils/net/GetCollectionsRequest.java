/*
 * Builds the POST that fetches one page of collection items, filtered by type and keyword. Headers
 * can still be added through addHeader until getRequest builds the Request.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetCollectionsRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	public GetCollectionsRequest(String type,String keyWord,int pageNum,int pageSize) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("type",type);
		builder.add("keyword",keyWord);
		// Page number and size are sent as decimal strings. For example, pageNum 2 and pageSize 20
		// are sent as "2" and "20".
		builder.add("pageNum",pageNum+"");
		builder.add("pageSize",pageSize+"");
		// The URL comes from ConfigUtil when the request is constructed.
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getCollectionListUrl()).post(builder.build()).tag(getClass().getSimpleName());
	}
	@Override
	public Request getRequest() {
		return rqtBuilder.build();
	}

	@Override
	public void addHeader(String name, String value) {
		rqtBuilder.addHeader(name, value);
	}

}
