/*
 * Builds the POST form that adds an item to the user's collection, with empty fields replaced by
 * defaults before the form is fixed. The builder is kept so addHeader can add headers later, and
 * each getRequest call builds a new Request from its current state.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

import okhttp3.FormBody;
import okhttp3.Request;

public class AddCollectionRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	/**
	 * Empty title, content and originatorName become a single space, while empty sourceUri and
	 * sourceName become an empty string. An empty originatorId falls back to the cached user id,
	 * and type is sent unchanged.
	 */
	public AddCollectionRequest(String type,String title,String content,String originatorId,String originatorName,String sourceUri,String sourceName) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("type",type);
		builder.add("content", TextUtils.isEmpty(content)?" ":content);
		builder.add("originatorId",TextUtils.isEmpty(originatorId)?CacheUtil.getInstance().getUserId():originatorId);
		builder.add("originatorName",TextUtils.isEmpty(originatorName)?" ":originatorName);
		builder.add("sourceUri",TextUtils.isEmpty(sourceUri)?"":sourceUri);
		builder.add("sourceName",TextUtils.isEmpty(sourceName)?"":sourceName);
		builder.add("title",TextUtils.isEmpty(title)?" ":title);
		// The class simple name is the tag, so every request of this kind shares one tag.
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getAddCollectionUrl()).post(builder.build()).tag(getClass().getSimpleName());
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
