/*
 * Downloads a file over HTTP on a background thread into "<path>/<filename>.temp", renames it to
 * ".apk" when the read completes, and reports start, byte progress and either the final path or an
 * error to an optional callback. The execute arguments are url, directory and base name, in that
 * order. The public downloading flag is true while the response is being read.
 */
package com.velnevik.icolleague2.baseutil;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadApkTask extends AsyncTask<String, Integer, String> {

	private DownLoadService.ICDownloadCallback downloadCallback;
	public boolean downloading;
	private Context context;

	public DownLoadApkTask(Context context, DownLoadService.ICDownloadCallback downloadCallback) {
		this.downloadCallback = downloadCallback;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if(downloadCallback != null) {
			downloadCallback.onStart();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection httpcon = null;
		BufferedInputStream reader = null;
		FileOutputStream fo = null;
		File tempFile = null;
		try {
			// Fewer than three params throws here; the catch below turns that into a null result.
			String url = params[0];
			String path = params[1];
			String filename = params[2];

			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// Writing under a .temp name keeps the .apk path from existing until the whole body
			// has been read.
			tempFile = new File(path + "/"+ filename + ".temp");

			httpcon = (HttpURLConnection) new URL(url).openConnection();
			httpcon.setDoInput(true);
			if(isCancelled()){
				return null;
			}
			downloading = true;
			// The status code is awaited with downloading already set to true, so the flag covers
			// the blocking connect.
			int responseCode = httpcon.getResponseCode();
			if (responseCode == 200) {
				reader = new BufferedInputStream(httpcon.getInputStream());
				fo = new FileOutputStream(tempFile);
				// This is -1 when the server sends no length, and it is passed to onProcessing
				// unchanged; a 20000-byte body read in 8192-byte chunks publishes 8192, 16384 and
				// 20000 against 20000.
				int fileLen = httpcon.getContentLength();
				int loadLen = 0;
				int tmpLen = 0;
				byte[] tmpBuf = new byte[8192];
				while (true) {
					tmpLen = reader.read(tmpBuf);
					if (tmpLen == -1) {
						break;
					}
					loadLen += tmpLen;
					publishProgress(loadLen, fileLen);
					fo.write(tmpBuf, 0, tmpLen);
					// Cancellation is checked after each chunk is written, so a partial .temp file
					// can remain.
					if(isCancelled()){
						downloading = false;
						return null;
					}
				}
				fo.flush();
			}else{
				downloading = false;
				return null;
			}
			FileUtil.renameFile(tempFile.getAbsolutePath(),path + "/"+ filename + ".apk");
			return path + "/"+ filename + ".apk";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(httpcon!=null){
				httpcon.disconnect();
			}
			try {
				if (reader!=null) {
	            	reader.close();
	            }
				if (fo!= null) {
					fo.close();
				}
			} catch (IOException e) {
	            e.printStackTrace();
	        }
		}
		// Reached only after an exception, since every other path returns inside the try.
		downloading = false;
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(downloadCallback != null) {
			downloadCallback.onProcessing(values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		downloading = false;
		// Every null result is reported with the same time-out message, whatever the actual cause.
		if(TextUtils.isEmpty(result)) {
			if(downloadCallback != null) {
				downloadCallback.onError(context.getResources().getString(R.string.base_toast_request_time_out));
			}
		} else {
			if(downloadCallback != null) {
				downloadCallback.onFinish(result);
			}
		}
	}

}
