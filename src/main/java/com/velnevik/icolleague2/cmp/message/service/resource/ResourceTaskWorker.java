/*
 * Runs one HTTP file transfer for a ResourceTask. run builds a connection from the task's URL and
 * method. It then either streams the response body into the task's local file path, or writes a
 * multipart/form-data body and reads the server's JSON reply. The connection lives in a field, so
 * run, both execute methods and the finally block share it. Progress reaches the ICResourceClient
 * through notifyProgress, and once the try block starts, run stores the result on the task and
 * calls the client's taskFinishedListen with this worker, whether the transfer succeeds or throws.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.UploadResponseBean;
import com.velnevik.icolleague2.cmp.message.service.bean.UploadV1ResponseBean;
import com.velnevik.icolleague2.cmp.message.service.bean.UploadV3ResponseBean;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ResourceTaskWorker implements Runnable{

	
	/**
	 * Set by run from buildConnection before either execute method runs, and disconnected in run's
	 * finally block.
	 */
	private HttpURLConnection httpURLConnection;
	/**
	 * Must be set through setResourceTask before run, because run reads it before entering its try
	 * block.
	 */
	private ResourceTask resourceTask;

	private String sessionKey;
	
	/**
	 * Read/write chunk size for both directions; run replaces this default only when the task
	 * gives a positive size.
	 */
	private int bufferSize = 2048;
	/**
	 * Must be supplied through the constructor or setter before run, since progress and the
	 * finished callback both go through it.
	 */
	private ICResourceClient iCResourceClient;
	
	
	public ResourceTaskWorker() {
	}
	public ResourceTaskWorker(ICResourceClient iCResourceClient) {
		this.iCResourceClient=iCResourceClient;
	}
	public void setICResourceClient(ICResourceClient iCResourceClient){
		this.iCResourceClient=iCResourceClient;
	}
	
	public void setResourceTask(ResourceTask resourceTask){
		this.resourceTask=resourceTask;
	}
	
	@Override
	public void run() {
		// The task's own result object is filled in and stored back on the task in the finally
		// block.
		ResourceTaskResult result = resourceTask.getResult();
		ResourceTaskMethod method = resourceTask.getMethod();
		OutputStream out = null;
		FileOutputStream fout = null;
		InputStream in=null;
		String url = resourceTask.getUrl();
		if(resourceTask.getBufferSize()>0){
			bufferSize=resourceTask.getBufferSize();
		}
		
		// Any exception from connecting, writing or reading lands in the catch, which marks the
		// result failed and keeps the exception message.
		try {
			// 建立连接
			
			httpURLConnection = this.buildConnection(url, method);
			
			
			// 分别处理下载和上传
			if(ResourceTaskMethod.DOWNLOAD.equals(method)){
				executeDownload(out,fout,in, result);
			}else if(ResourceTaskMethod.UPLOAD.equals(method)){
				executeUpload(in, result);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			result.setResult(false);
			result.setExceptionInfo(e.getMessage());
			
		}finally{
			if(httpURLConnection!=null)
				httpURLConnection.disconnect();
			// Runs on success and on failure, so the client is told about every task that reaches
			// the try block.
			resourceTask.setResult(result);
			iCResourceClient.taskFinishedListen(this, resourceTask);
		}
	}

	/**
	 * Writes a multipart body whose parts depend on the task's attachment type, then reads and
	 * parses the reply unless the upload was cancelled. If the type is null, only the opening
	 * boundary line is sent before the reply is read. Each part is a boundary line, its headers, a
	 * blank line, the value and CRLF; "--BOUNDARY--" closes the body.
	 */
	private void executeUpload(InputStream realin,ResourceTaskResult result) throws IOException{
		
		String BOUNDARY = "ERoSOfY8d8fvKD10Xg_nUJw0y8xmQqGavyAS";
		
		// Replaces the form-urlencoded Content-Type set in buildConnection, so the server splits
		// the body on this boundary.
		httpURLConnection.setRequestProperty("Content-Type", ("multipart/form-data;boundary="+BOUNDARY));

		DataOutputStream out = null;
		out = new DataOutputStream(httpURLConnection.getOutputStream());
		StringBuffer sb = new StringBuffer();
		sb.append("--");
		sb.append(BOUNDARY);
		sb.append("\r\n");
		byte[] data = sb.toString().getBytes();
		out.write(data);
		String fileName = resourceTask.getSourceFileName();
		String mFilePath = resourceTask.getSourceFilePath();
		IcolleagueProtocol.AttachmmentType type = resourceTask.getMimeType();


		// Stays empty unless the reply is parsed under one of the three known URL suffixes.
		String attachId = "";

		if (type != null) {
			// Rich text sends only two text parts: "type" with the attachment type number, and
			// "cont" with the task's content.
			if (resourceTask.getMimeType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {
				sb = new StringBuffer();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Disposition: form-data; name=\"type\"");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Type: text/plain; charset=ISO-8859-1");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Transfer-Encoding: 8bit");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				out.write("\r\n".getBytes());

				//消息类型
				out.write((resourceTask.getMimeType().getNumber() + "").getBytes());
				out.write("\r\n".getBytes());


				sb = new StringBuffer();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Disposition: form-data; name=\"cont\"");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Type: text/plain; charset=UTF-8");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Transfer-Encoding: 8bit");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				out.write("\r\n".getBytes());

				out.write(resourceTask.getCont().getBytes());
				out.write("\r\n".getBytes());



				sb = new StringBuffer();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("--");
				sb.append("\r\n");
				data = sb.toString().getBytes();
				out.write(data);
			} else if (!resourceTask.getMimeType().equals(IcolleagueProtocol.AttachmmentType.Location)) {

				// URL-encoding with UTF-8 keeps a non-ASCII file name within the ASCII header; the
				// encoded name is used for both the part name and filename.
				fileName = URLEncoder.encode(fileName, "utf-8");


				// 上传文件
				sb = new StringBuffer();
				sb.append("Content-Disposition: form-data; name=\"" + fileName + "\";filename=\"" + fileName + "\"\r\n");

				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Type:application/octet-stream");
				sb.append("\r\n");

				sb.append("Content-Transfer-Encoding: binary");
				sb.append("\r\n");

				out.write(sb.toString().getBytes());
				out.write("\r\n".getBytes());
				FileInputStream fis = new FileInputStream(mFilePath);
				// available() gives the byte count the stream reports for the local file, used as
				// the progress denominator.
				float total = fis.available();
				float count = 0;
				byte[] buff = new byte[bufferSize];
				int len = 0;
				int step=0;
				while (true) {
					len = fis.read(buff);
					if (len == -1) {
						break;
					}
					out.write(buff, 0, len);
					count += len;
					// The percentage is computed on every chunk, but it is only reported when it
					// moves more than one point past the last report. For example, with step at 0,
					// progress 1 is skipped and progress 2 is reported, setting step to 2.
					int progress=(int) ((count / total) * 100);
					//如果取消上传
					if(resourceTask.isUploadCancel()){
						break;
					}
					if(progress-step>1){
						notifyProgress(count, total);
						step=progress;
					}

				}
				out.write("\r\n".getBytes());

				sb = new StringBuffer();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Disposition: form-data; name=\"type\"");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Type: text/plain; charset=ISO-8859-1");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Transfer-Encoding: 8bit");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				out.write("\r\n".getBytes());

				//消息类型
				out.write((resourceTask.getMimeType().getNumber() + "").getBytes());
				out.write("\r\n".getBytes());

				// Non-audio files end after the "type" part; audio adds a "time" part holding the
				// task's audio length before the closing boundary.
				if (!resourceTask.getMimeType().equals(IcolleagueProtocol.AttachmmentType.AUDIO)) {
					sb = new StringBuffer();
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("--");
					sb.append("\r\n");
					data = sb.toString().getBytes();
					out.write(data);
				} else {
					//如果是语音文件，附带时长
					sb = new StringBuffer();
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					sb = new StringBuffer();
					sb.append("Content-Disposition: form-data; name=\"time\"");
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					sb = new StringBuffer();
					sb.append("Content-Type: text/plain; charset=ISO-8859-1");
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					sb = new StringBuffer();
					sb.append("Content-Transfer-Encoding: 8bit");
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					out.write("\r\n".getBytes());

					out.write(resourceTask.getAudioLenght().getBytes());
					out.write("\r\n".getBytes());


					sb = new StringBuffer();
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("--");
					sb.append("\r\n");
					data = sb.toString().getBytes();
					out.write(data);
				}


				fis.close();

			} else {
				//param "type"
				sb = new StringBuffer();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Disposition: form-data; name=\"type\"");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Type: text/plain; charset=ISO-8859-1");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Transfer-Encoding: 8bit");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				out.write("\r\n".getBytes());

				//消息类型
				out.write((resourceTask.getMimeType().getNumber() + "").getBytes());
				out.write("\r\n".getBytes());
				//param "cont"
				sb = new StringBuffer();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Disposition: form-data; name=\"cont\"");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Type: text/plain; charset=UTF-8");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				sb = new StringBuffer();
				sb.append("Content-Transfer-Encoding: 8bit");
				sb.append("\r\n");
				out.write(sb.toString().getBytes());
				out.write("\r\n".getBytes());

				out.write(resourceTask.getCont().getBytes());
				out.write("\r\n".getBytes());

				sb = new StringBuffer();
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				out.write(sb.toString().getBytes());

				// If cont is not a JSON object or lacks lat or lng, the exception is only printed.
				// The body then ends after the boundary line written just above, with no lat, lng
				// or closing boundary.
				try {
					JSONObject jsonObject = new JSONObject(resourceTask.getCont());
					String lat = jsonObject.getString("lat");
					String lng = jsonObject.getString("lng");

					//param "lat"
					sb = new StringBuffer();
					sb.append("Content-Disposition: form-data; name=\"lat\"");
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					sb = new StringBuffer();
					sb.append("Content-Type: text/plain; charset=UTF-8");
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					sb = new StringBuffer();
					sb.append("Content-Transfer-Encoding: 8bit");
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					out.write("\r\n".getBytes());

					out.write((lat + "").getBytes());
					out.write("\r\n".getBytes());

					sb = new StringBuffer();
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("\r\n");
					out.write(sb.toString().getBytes());

					//param "lng"
					sb = new StringBuffer();
					sb.append("Content-Disposition: form-data; name=\"lng\"");
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					sb = new StringBuffer();
					sb.append("Content-Type: text/plain; charset=UTF-8");
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					sb = new StringBuffer();
					sb.append("Content-Transfer-Encoding: 8bit");
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
					out.write("\r\n".getBytes());

					out.write((lng + "").getBytes());
					out.write("\r\n".getBytes());



					//param end
					sb = new StringBuffer();
					sb.append("--");
					sb.append(BOUNDARY);
					sb.append("--");
					sb.append("\r\n");
					data = sb.toString().getBytes();
					out.write(data);

				} catch (Exception e) {
					e.printStackTrace();
				}




			}

		}

		out.flush();

		String msg = "";
		boolean isSuccess = false;

		// After a cancel no reply is read, so isSuccess stays false and msg stays empty.
		if (!resourceTask.isUploadCancel()) {
			InputStream in = httpURLConnection.getInputStream();
			StringBuilder sb2 = new StringBuilder();
			int ch;
			// Reads the reply one byte at a time and turns each byte into one char.
			while ((ch = in.read()) != -1) {
				sb2.append((char) ch);
			}

			// The reply layout is chosen by the URL's ending. Because "upload-v1" and "upload-v3"
			// do not end with "upload", each URL matches at most one branch. With any other
			// ending, the result stays false.
			if (resourceTask.getUrl().endsWith("upload")) {
				try {
					UploadResponseBean responseBean = new Gson().fromJson(sb2.toString(), UploadResponseBean.class);
					// The plain upload reply counts as success if either its success flag is set
					// or its code is "1000".
					isSuccess = responseBean.success || TextUtils.equals(responseBean.code, "1000");
					attachId = responseBean.data;
					msg = responseBean.message;
				} catch (Exception  e) {
					e.printStackTrace();
				}
			} else if (resourceTask.getUrl().endsWith("upload-v1")){
				try {
					UploadV1ResponseBean responseBean = new Gson().fromJson(sb2.toString(), UploadV1ResponseBean.class);
					isSuccess = TextUtils.equals(responseBean.code, "1000");
					attachId = responseBean.data.attachId;
					msg = responseBean.message;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (resourceTask.getUrl().endsWith("upload-v3")) {
				try {
					UploadV3ResponseBean responseBean = new Gson().fromJson(sb2.toString(), UploadV3ResponseBean.class);
					isSuccess = TextUtils.equals(responseBean.code, "1000");
					// The v3 reply carries an array of ids; only the first is kept. For example,
					// data ["a","b"] gives attachId "a", and a null or empty array gives "".
					attachId = responseBean.data != null && responseBean.data.length > 0 ? responseBean.data[0] : "";
					msg = responseBean.message;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			result.setInfo(sb2.toString());
		}

		// The info set from the raw body above is replaced here by the parsed message, which is
		// empty if parsing failed.
		result.setResult(isSuccess);
		result.setInfo(msg);

		resourceTask.setSourceFilePath(mFilePath);
		// The attach id from the reply is handed back on the task, so the client can read it in
		// taskFinishedListen.
		resourceTask.setAttachId(attachId);
		out.close();

	}
	/**
	 * Only the in parameter is read and the fout parameter written; the out parameter goes unused.
	 * Both in and fout are assigned locally, so the caller's variables are not changed. A 200
	 * reply is streamed into the task's source file path, and any other code marks the result
	 * failed without reading the body.
	 */
	private void executeDownload(OutputStream out,FileOutputStream fout,InputStream in,ResourceTaskResult result) throws IOException{

		// Asking for an uncompressed body keeps the reported content length equal to the bytes
		// actually read.
		httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
		httpURLConnection.getOutputStream().flush();
		// getResponseCode sends the request and waits for the status line; any I/O error
		// propagates to run's catch.
		int code = httpURLConnection.getResponseCode();
		if(code == 200) {        // 正常响应

			String type = httpURLConnection.getContentType();
			in = httpURLConnection.getInputStream();
			fout = new FileOutputStream(this.resourceTask.getSourceFilePath());
			// getContentLength is -1 when the server sends no length; progress is then negative,
			// so no progress is reported during the download.
			float total = httpURLConnection.getContentLength();
			float count = 0;
			byte[] buff = new byte[bufferSize];
			int len = 0;
			int step=0;
			while (true) {
				len = in.read(buff);
				
				if (len == -1) {
					break;
				}
				fout.write(buff, 0, len);
				count += len;

				int progress=(int) ((count / total) * 100);
				if(progress-step>1){
					notifyProgress(count, total);
					step=progress;
				}
			}

			// A finished 200 download is marked successful with a fixed info string.
			StringBuffer sb = new StringBuffer();
			sb.append("upload success");
			result.setResult(true);
			result.setInfo(sb.toString());
			resourceTask.setSourceFilePath(resourceTask.getSourceFilePath());

		}else{
			StringBuffer sb = new StringBuffer();
			sb.append("download fail");
			result.setResult(false);
			result.setInfo(sb.toString());
		}

	}


	/**
	 *
	 * <br>方法说明：建立一个Http连接，并返回
	 * <br>输入参数：String url
	 * <br>返回类型：HttpURLConnection
	 */
	public HttpURLConnection buildConnection(String url,ResourceTaskMethod method) throws IOException {

		// The method's attr string becomes the HTTP verb. Both timeouts are 60 seconds, and when
		// the cache reports a login, the token is sent under two header spellings.
		URL uri = new URL(url);

		HttpURLConnection httpURLConnection  = (HttpURLConnection)uri.openConnection();
		//http method
		httpURLConnection.setRequestMethod(method.getAttr());

		//timeout
		httpURLConnection.setReadTimeout(60000);
		httpURLConnection.setConnectTimeout(60000);

		// Turning caches off makes each request go to the server.
		httpURLConnection.setUseCaches(false);
		httpURLConnection.setRequestProperty("Charset", "UTF-8");
		httpURLConnection.setRequestProperty("Connection", "Keep-Alive");

		if (CacheUtil.getInstance().isLogin()) {
			httpURLConnection.setRequestProperty("access-token", CacheUtil.getInstance().getToken());
			httpURLConnection.setRequestProperty("access_token", CacheUtil.getInstance().getToken());

		}

		// Upload later overrides this Content-Type with its multipart value; download keeps it.
		httpURLConnection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		// Both flags are set because download flushes the output stream before reading, and upload
		// writes a body and then reads the reply.
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setDoInput(true);

		return httpURLConnection;

	}

	private void notifyProgress(float count,float total){
		// Progress is forwarded only while the client reports a non-null first task chat id;
		// otherwise it is dropped. The percentage is recomputed here from the raw counts, so 512
		// of 2048 bytes is sent as 25.
		if(iCResourceClient.getFirstTaskChatId()!=null){
			iCResourceClient.notifyProgress(resourceTask,(int) ((count / total) * 100));
		}
	}
	public void finalize() throws Throwable {

	}

}
