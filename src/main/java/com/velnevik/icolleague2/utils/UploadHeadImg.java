/*
 * Uploads one local file as a multipart/form-data POST and reports the outcome to a TaskResult.
 * The caller builds it with an id, a file path and a ReqType, calls setTaskResult and optionally
 * setUrl, then runs it. run opens the connection through buildConnection, and executeUpload
 * streams the file part followed by id and req text parts. run then hands back the response body,
 * status code and message. close clears the isRunning flag that the copy loop checks, which stops
 * the file copy between chunks.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadHeadImg implements Runnable{

	private boolean result;
	private TaskResult taskResult;
	private String chatId;
	private String filePath;
	/**
	 * Bytes copied per read; a close call only takes effect between these chunks.
	 */
	private int bufferSize=2048;
	private  HttpURLConnection httpURLConnection;
	private  String response;
	private boolean isRunning;
	private ReqType reqType;
	private String mUrl;

	/**
	 * Has effect only while run is in progress, since run sets isRunning back to true when it
	 * starts.
	 */
	public void close() {
		isRunning = false;
	}

	/**
	 * If this is null or empty, run builds the URL from ConfigUtil with the chat id, and that
	 * value stays for later runs.
	 */
	public void setUrl(String url) {
		mUrl = url;
	}

	/**
	 * Each constant's value is sent as the req form field, e.g. CHAT sends "cht".
	 */
	public static enum  ReqType{
		USER("usr"),
		CHAT("cht");

		private String value;

		ReqType(String value) {
			this.value = value;
		}

		public String getVlaue() {
			return value;
		}
	}




	public UploadHeadImg(String charId,String filePath,ReqType type){
		this.chatId=charId;
		this.filePath=filePath;
		this.reqType=type;
	}
	
	
	/**
	 * Opens a POST with 60000 ms connect and read timeouts. When CacheUtil reports a login, it
	 * sends the token under both the access-token and access_token header names; executeUpload
	 * sets Content-Type later.
	 */
	public HttpURLConnection buildConnection(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		/* 允许Input、Output，不使用Cache */
		conn.setReadTimeout(60000);
		conn.setConnectTimeout(60000);
		conn.setUseCaches(false);
		conn.setRequestProperty("Charset","UTF-8");
		conn.setRequestProperty("Connection", "Keep-Alive");
		if(CacheUtil.getInstance().isLogin()){
			conn.setRequestProperty("access-token", CacheUtil.getInstance().getToken());
			conn.setRequestProperty("access_token", CacheUtil.getInstance().getToken());
		}
		
		conn.setDoOutput(true);
		conn.setDoInput(true);
		return conn;
	}
	
  @Override
  public void run() {
    isRunning=true;
    try {
	  	int statusCode=0;
	  	String message="";
    	if(TextUtils.isEmpty(mUrl)){
    		mUrl = ConfigUtil.getInst().getUploadChatHeadUrl(chatId);
    	}
        try {
        	httpURLConnection = buildConnection(mUrl);
        	executeUpload(null);
        	statusCode = httpURLConnection.getResponseCode();
         	message=httpURLConnection.getResponseMessage();
        } catch (Exception e) {
          e.printStackTrace();
          // On failure the exception goes to taskResultFail, and the finally block still calls
          // taskResult. Status is 0 and the message is empty if the failure came before they were
          // read.
          taskResult.taskResultFail(e);
        }finally{
        	taskResult.taskResult(response,statusCode,message);
	    	try {
	          if (httpURLConnection != null) {
	            httpURLConnection.disconnect();
	          }
	        } catch (Exception e) {
	          e.printStackTrace();
	        }
        }

    } catch (Exception e1) {
      e1.printStackTrace();
    }
  }
	
/**
 * Writes the opening delimiter, the file part, the id part holding chatId, the req part holding
 * the ReqType value, and then the closing delimiter. Each part is its headers, a blank line, its
 * content and a CRLF.
 */
private void executeUpload(InputStream in) throws IOException{
	
	  	String fileName=FileUtil.getFileName(filePath);
	  	String end = "\r\n";
	    String twoHyphens = "--";
	    String boundary = "ERoSOfY8d8fvKD10Xg_nUJw0y8xmQqGavyAS";
	    // Must be set before getOutputStream, because opening the stream commits the request
	    // headers.
	    httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
	    DataOutputStream ds = new DataOutputStream(httpURLConnection.getOutputStream());
	    String headItemsStr=twoHyphens + boundary + end;
	    ds.writeBytes(headItemsStr);
	    
		String contentDispositionHeader="Content-Disposition: form-data; name=\""
	            + fileName
	            + "\";filename=\""+fileName+"\""
	            + end;
		String contentTypeHeader="Content-Type:"+FileUtil.getMIMEType(new File(filePath))
            + end;
	    String transferHeader="Content-Transfer-Encoding: binary"+ end;	 
	    ds.writeBytes(contentDispositionHeader);
	    ds.writeBytes(contentTypeHeader);
	    ds.writeBytes(transferHeader);
	    ds.writeBytes(end);
	    FileInputStream fStream = new FileInputStream(filePath);


	    // 从文件读取数据到缓冲区
	    fStream.available();
	    byte[] buffer = new byte[bufferSize];
	    int length = -1;
	    // 将文件内容写到流
	    while ((length = fStream.read(buffer)) != -1) {
	    	// After close, the rest of the file is skipped, but the id and req parts and the
	    	// closing delimiter are still written.
	    	if(!isRunning) break;
	        ds.write(buffer, 0, length);
	    }
	    ds.writeBytes(end);
	   // add id
	    headItemsStr=twoHyphens + boundary + end;
	    ds.writeBytes(headItemsStr);
	    headItemsStr="Content-Disposition: form-data; name=\"id\""+ end;
	    ds.writeBytes(headItemsStr);
	    headItemsStr="Content-Type: text/plain; charset=ISO-8859-1"+ end;
	    ds.writeBytes(headItemsStr);
	    headItemsStr="Content-Transfer-Encoding: 8bit"+ end;
	    ds.writeBytes(headItemsStr);
	    ds.writeBytes(end);
	    // writeBytes keeps only the low eight bits of each char, so chatId goes out as one byte
	    // per char.
	    ds.writeBytes(chatId);
	    ds.writeBytes(end);

	   // add req
	    headItemsStr=twoHyphens + boundary + end;
	    ds.writeBytes(headItemsStr);
	    headItemsStr="Content-Disposition: form-data; name=\"req\""+ end;
	    ds.writeBytes(headItemsStr);
	    headItemsStr="Content-Type: text/plain; charset=ISO-8859-1"+ end;
	    ds.writeBytes(headItemsStr);
	    headItemsStr="Content-Transfer-Encoding: 8bit"+ end;
	    ds.writeBytes(headItemsStr);
	    ds.writeBytes(end);
	    ds.writeBytes(reqType.getVlaue());
	    ds.writeBytes(end);


		// 写上结尾标识
	    headItemsStr =twoHyphens + boundary + twoHyphens + end;
	    ds.writeBytes(headItemsStr);

		fStream.close();
		ds.flush();
		// When cancelled, the response is not read and response stays null, so callbacks must
		// accept a null body.
		if(isRunning){
			InputStream is = httpURLConnection.getInputStream();
			int ch;
			StringBuilder b = new StringBuilder();
			// Each byte is cast straight to a char, one char per byte.
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			response=b.toString();
			ds.close();
		}
	}

	
	/**
	 * Must be called before run, which uses this callback in its finally block.
	 */
	public void setTaskResult(TaskResult taskResult) {
		this.taskResult = taskResult;
	}


}
