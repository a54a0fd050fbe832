/*
 * Plays a video in place, keyed by its URL string rather than an attachment object. The local
 * file, the download task id and the task's file name all come from MD5Util.MD5 of the URL, with
 * ".mp4" added for the file. playVideo and the download callbacks post messages that handler turns
 * into view changes on its own thread. The single progress bar is only shown or hidden and never
 * given a value. isPlayDelay is read when each message is handled, so checkTaskStatuVideo and
 * resumeTask can switch a pending load between starting on its own and being prepared only.
 * initDownloadManager must be called before any method that uses mDownloadManager.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velnevik.icolleague.downloadmanager.DownloadManager;
import com.velnevik.icolleague.downloadmanager.DownloadTask;
import com.velnevik.icolleague.downloadmanager.DownloadTaskListener;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.MD5Util;

import java.io.File;

public class VideoImageView2 extends VideoSurfaceView implements DownloadTaskListener {

	public static final int START_PLAY_VIDEO = 0;//开始播放视频

	public static final int VIDEO_DOWNLAOD_PROGRESS = 12;//视频下载进度

	public static final int SET_VIDEO_BACKGROUND = 13;//设置播放器背景

	public static final int PLAY_DOWN_VIDEO = 14;//下载完视频后开始播放视频

	public static final String TAG = "VideoImageView";// log描述

	/**
	 * 视频下载对象
	 */
	private DownloadManager mDownloadManager;

	private ProgressBar mProgressBar;

	private long videoFileSize = -1;

	private boolean havePlay;

	private boolean isPlayDelay = false;

	private Boolean isSilence;

	public VideoImageView2(Context context) {
		super(context);
	}

	public VideoImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This Handler is built without a Looper, so it runs on the thread that creates the view.
	 * Exceptions inside the switch are swallowed by the outer catch.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			try {

				switch (msg.what) {
				case START_PLAY_VIDEO://开始加载视频
					String attachInfo = (String)msg.obj;
					// This is the same key downloadVideo uses for the task's file. A finished
					// download is therefore found here on the next playVideo and played without
					// downloading again.
					String fileNameString = MD5Util.MD5(attachInfo)+".mp4";
					File filePath = new File(FilePathUtil.getInstance().getVideoPath()+fileNameString);
					if(filePath.exists()){
						//播放本地视频
						if(mProgressBar != null){
							mProgressBar.setVisibility(View.GONE);
						}
						VideoImageView2.this.setVideoPath(filePath.getAbsolutePath(), isSilence);
						VideoImageView2.this.requestFocus();
						// With the delay on, the source is prepared, but the view is neither made
						// visible nor started, and havePlay stays false.
						if(!isPlayDelay){
							havePlay = true;
							VideoImageView2.this.setVisibility(View.VISIBLE);
							VideoImageView2.this.start();
						}
						//设置视频播放器背景
						handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);

					}else{
						//开始加载网络视频
						downloadVideo(attachInfo);
					}

					break;
				case VIDEO_DOWNLAOD_PROGRESS://视频加载中

					// arg1 carries the rounded percentage from onDownloading but is ignored here;
					// the bar is only made visible.
					if(mProgressBar != null){
						mProgressBar.setVisibility(View.VISIBLE);
					}

					break;

				case PLAY_DOWN_VIDEO://视频加载完成后开始播放视频

					if(mProgressBar != null){
						mProgressBar.setVisibility(View.GONE);
					}

					//播放器设置背景透明处理
					VideoImageView2.this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
					try {
						VideoImageView2.this.setVideoPath((String)msg.obj, isSilence);
						VideoImageView2.this.requestFocus();
						// If checkTaskStatuVideo runs between the download completing and this
						// message being handled, the video is left prepared but not started.
						if(!isPlayDelay){
							havePlay = true;
							VideoImageView2.this.setVisibility(View.VISIBLE);
							VideoImageView2.this.start();
						}
						//设置视频播放器背景
						handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getContext(), R.string.base_toast_play_video_fail, Toast.LENGTH_SHORT).show();
					}

					break;

				default:
					break;
				}
			} catch (Exception e) {}
			super.handleMessage(msg);
		}
	};

	public boolean isPlayDelay() {
		return isPlayDelay;
	}

	public void setIsPlayDelay(boolean isPlayDelay) {
		this.isPlayDelay = isPlayDelay;
	}

	public void setProgressBar(ProgressBar progressBar){
		this.mProgressBar = progressBar;
	}

	public void initDownloadManager(Context context){
		if(mDownloadManager == null){
			mDownloadManager = DownloadManager.getInstance(context);
		}
	}

	public void playVideo(String attachInfo, Boolean isSilence, boolean isDelay){
		isPlayDelay = isDelay;
		this.isSilence = isSilence;
		Message msg = new Message();
		msg.what = START_PLAY_VIDEO;
		msg.obj = attachInfo;
		handler.sendMessage(msg);
	}

	public void checkTaskStatuVideo(String attachInfo){

		// After playback has started, scrolling away no longer changes the download or the flags.
		if(havePlay){
			return;
		}
		// Any start or completion message still queued will now prepare the video without starting
		// it.
		isPlayDelay = true;
		//清除下载
		String fileNameString = MD5Util.MD5(attachInfo)+".mp4";
		File filePath = new File(FilePathUtil.getInstance().getVideoPath()+fileNameString);
		// If the file exists, the task with this id is cancelled. Otherwise the task is kept and
		// only removeDownloadListener(null) is called on it.
		if(filePath.exists()){
			//本地有视频，取消下载
			mDownloadManager.cancel(MD5Util.MD5(attachInfo));
		}else{
			//本地没有视频，清除任务状态,下载暂停
			DownloadTask task = mDownloadManager.getTaskById(MD5Util.MD5(attachInfo));
			if(task != null){
				task.removeDownloadListener(null);
			}
		}
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
		}
	}

	public void downloadVideo(String attachInfo){

		if(mProgressBar != null){
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// An existing task for this URL's id is reused. A new one is configured only when the
		// manager has none.
		DownloadTask task = mDownloadManager.getTaskById(MD5Util.MD5(attachInfo));
		if(task == null){
			task = new DownloadTask();
			task.setUrl(attachInfo);
			task.setId(MD5Util.MD5(attachInfo));
			task.setSaveDirPath(FilePathUtil.getInstance().getVideoPath());
			task.setExt(".mp4");
			// The base name and the ".mp4" extension are stored separately. For a task created
			// here, onCompleted rejoins them into the same path that START_PLAY_VIDEO checks.
			task.setFileName(MD5Util.MD5(attachInfo));
			try {
				task.setTotalSize(videoFileSize);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// The task goes to the manager first. Then, after removeDownloadListener(null), this view
		// is registered on the task itself.
		mDownloadManager.addDownloadTask(task,this,0);
		task.removeDownloadListener(null);
		task.addDownloadListener(VideoImageView2.this);

	}

	public void resumeTask(String attachInfo){
		// Cleared so that a download completing afterwards starts playing automatically.
		isPlayDelay = false;//已经点击过
		String fileNameString = MD5Util.MD5(attachInfo)+".mp4";
		if(mProgressBar != null){
			mProgressBar.setVisibility(View.GONE);
		}
		File filePath = new File(FilePathUtil.getInstance().getVideoPath()+fileNameString);
		if(filePath.exists()){
			//本地已有视频，取消下载
			mDownloadManager.cancel(MD5Util.MD5(attachInfo));
		}else{
			//本地没有视频，清除任务状态,重新下载
			DownloadTask task = mDownloadManager.getTaskById(MD5Util.MD5(attachInfo));
			// Only an existing task gets this view reattached. With no task, nothing here starts a
			// download.
			if(task != null){
				task.removeDownloadListener(null);
				task.addDownloadListener(VideoImageView2.this);
			}
		}
	}

	@Override
	public void onCancel(DownloadTask downloadTask) {
		//如果task缓存还在，但任务取消了，所以移除指定任务,只有进入下载列表的任务才会取消
		if(mDownloadManager != null){
			mDownloadManager.removeDownloadListener(downloadTask, this);
		}
	}

	@Override
	public void onCompleted(DownloadTask downloadTask) {
		Message msg = new Message();
		msg.what = PLAY_DOWN_VIDEO;
		msg.obj = downloadTask.getSaveDirPath() + downloadTask.getFileName() + downloadTask.getExt();
		handler.sendMessage(msg);
	}


	@Override
	public void onDownloading(final DownloadTask downloadTask) {

		long completedSize;
		double completedSizeDouble;
		double zongDouble;
		double percetDouble;
		int fileSize;
		int percetInt = 0;
		try {
			completedSize = downloadTask.getCompletedSize();
			completedSizeDouble = (double)completedSize;
			completedSizeDouble = completedSizeDouble*1;
			// Percent is completed / total × 100, rounded half up. For example, 3,000,000 of
			// 8,000,000 bytes gives 37.5, plus 0.5 is 38. A total beyond int range makes parseInt
			// throw, and that update is dropped.
			fileSize = Integer.parseInt(downloadTask.getToolSize()+"");
			zongDouble = (double)fileSize;
			percetDouble = (completedSizeDouble/zongDouble)*100;
			percetInt =(int)(percetDouble + 0.5);
			Message msg = new Message();
			msg.what = VIDEO_DOWNLAOD_PROGRESS;
			msg.arg1 = percetInt;
			handler.sendMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onError(DownloadTask arg0, int arg1) {
		//如果task缓存还在，但任务取消了，所以移除指定任务 ,只有进入下载列表的任务才会出错误
		if(mDownloadManager != null){
			mDownloadManager.removeDownloadListener(arg0, this);
		}

		try {
			((Activity)getContext()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onPause(DownloadTask arg0) {

	}


	@Override
	public void onPrepare(DownloadTask arg0) {

	}

	@Override
	public void onStart(DownloadTask downloadTask) {

	}

}
