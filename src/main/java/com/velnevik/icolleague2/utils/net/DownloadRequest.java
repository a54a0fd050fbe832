/*
 * Builds plain GET requests for downloading a file. One form adds a Range header so a partial
 * download can continue from a byte offset, and the request is tagged with the URL instead of the
 * class name.
 */
package com.velnevik.icolleague2.utils.net;

import com.lanretia.https.callback.NetWorkRequest;
import okhttp3.Request;

/**
 * Description: 下载请求Request
 */
public class DownloadRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;


	/**
	 * The RANGE value asks for the bytes from currentLength to the end. For example, 2048 gives
	 * "bytes=2048-". The identity encoding keeps the body uncompressed, so the byte offsets match
	 * the file.
	 */
	public DownloadRequest(String downUrl, long currentLength) {
		rqtBuilder = new Request.Builder()
				.url(downUrl)
				.header("Accept-Encoding", "identity")
				.header("Charset", "UTF-8")
				.header("Accept-Language", "UTF-8")
				.header("RANGE", "bytes=" + currentLength + "-").tag(downUrl);
	}

	/**
	 * This form has no Range header, so the whole file is requested.
	 */
	public DownloadRequest(String downUrl) {
		rqtBuilder = new Request.Builder()
				.url(downUrl)
				.header("Accept-Encoding", "identity")
				.header("Charset", "UTF-8")
				.header("Accept-Language", "UTF-8").tag(downUrl);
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
