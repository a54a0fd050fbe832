/*
 * Plays a video attachment in place. It uses a local file when one exists under the video
 * directory; otherwise it first downloads the video through DownloadManager. playVideo and the
 * download callbacks do no view work themselves. Instead they post messages to handler, which
 * shows or hides the optional progress bar, play button and preview image, and starts playback.
 * isPlayDelay is read when each message is handled, so checkTaskStatuVideo and resumeTask can
 * switch a pending load between starting on its own and waiting behind the play button.
 * initDownloadManager must run before any method that downloads, cancels or looks up a task.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague.downloadmanager.DownloadManager;
import com.velnevik.icolleague.downloadmanager.DownloadTask;
import com.velnevik.icolleague.downloadmanager.DownloadTaskListener;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;

public class VideoImageView extends VideoSurfaceView implements DownloadTaskListener {

	public static final int START_PLAY_VIDEO = 0;//开始播放视频

	public static final int VIDEO_DOWNLAOD_PROGRESS = 12;//视频下载进度

	public static final int SET_VIDEO_BACKGROUND = 13;//设置播放器背景

	public static final int PLAY_DOWN_VIDEO = 14;//下载完视频后开始播放视频

	public static final String TAG = "VideoImageView";// log描述

	/**
	 * 视频下载对象
	 */
	private DownloadManager mDownloadManager;

	/**
	 * 视频下载进度条
	 */
	private RoundProgressBar mRoundProgressBar;

	/**
	 * 开始播放视频按钮
	 */
	private ImageView playImage;

	private ImageView scaleImage;

	/**
	 * 视频大小
	 */
	private long videoFileSize = -1;

	private boolean havePlay;

	private boolean isPlayDelay = false;

	private Boolean isSilence;

	public VideoImageView(Context context) {
		super(context);
	}

	public VideoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This Handler is built without a Looper, so it runs on the thread that constructs the view.
	 * Download callbacks post here instead of touching views from whatever thread calls them. Any
	 * exception inside the switch is swallowed by the outer catch.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			try {

				switch (msg.what) {
					case START_PLAY_VIDEO://开始加载视频
						BasePhotoBean attachInfo = (BasePhotoBean)msg.obj;
						String name = attachInfo.name;
						// The local name is the attachment's name, or attachId plus ".mp4" when
						// the name is empty. downloadVideo, checkTaskStatuVideo and resumeTask
						// derive the name the same way, so they all look at the same file.
						String fileNameString = TextUtils.isEmpty(name) ? (attachInfo.attachId+".mp4") : name;
						File filePath = new File(FilePathUtil.getInstance().getVideoPath()+fileNameString);
						if(filePath.exists()){
							//播放本地视频
							if(mRoundProgressBar != null){
								mRoundProgressBar.setVisibility(View.GONE);
							}
							VideoImageView.this.setVideoPath(filePath.getAbsolutePath(), isSilence);
							VideoImageView.this.requestFocus();
							// With the delay on, the source is prepared but not started and only
							// the play button is shown. havePlay stays false, so
							// checkTaskStatuVideo still acts on this attachment later.
							if(!isPlayDelay){
								VideoImageView.this.setVisibility(View.VISIBLE);
								if(scaleImage != null){
									scaleImage.setVisibility(View.GONE);
								}
								havePlay = true;
								VideoImageView.this.start();
							}else{
								if(playImage != null)
									playImage.setVisibility(View.VISIBLE);
							}
							//设置视频播放器背景
							handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);

						}else{
							//开始加载网络视频
							downloadVideo(attachInfo);
						}

						break;

					case VIDEO_DOWNLAOD_PROGRESS://视频加载中

						if(mRoundProgressBar != null){
							// arg1 is the rounded percentage computed in onDownloading. The play
							// button stays hidden while bytes arrive.
							mRoundProgressBar.setProgress(msg.arg1);
						}
						if(playImage != null){
							playImage.setVisibility(View.GONE);
						}
						break;

					case PLAY_DOWN_VIDEO://视频加载完成后开始播放视频

						if(mRoundProgressBar != null){
							mRoundProgressBar.setVisibility(View.GONE);
						}

						//播放器设置背景透明处理
						VideoImageView.this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
						try {
							VideoImageView.this.setVideoPath((String)msg.obj, isSilence);
							VideoImageView.this.requestFocus();
							if(!isPlayDelay){
								VideoImageView.this.setVisibility(View.VISIBLE);
								if(scaleImage != null){
									scaleImage.setVisibility(View.GONE);
								}
								havePlay = true;
								VideoImageView.this.start();
							}else{
								if(playImage != null)
									playImage.setVisibility(View.VISIBLE);
							}
							//设置视频播放器背景
							handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);
						} catch (Exception e) {
							// A failure to open the downloaded file is reported to the user here
							// instead of being dropped by the outer catch.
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


	/**
	 *视频加载暂停或结束时的开关，true，点击，不立即加载，回调执行视频加载，false,点击立即加载
	 * @param isPlayDelay 默认false
	 */
	public void setIsPlayDelay(boolean isPlayDelay) {
		this.isPlayDelay = isPlayDelay;
	}

	/**
	 *初始化控件
	 * @param mRoundProgressBar   进度条控件
	 * @param playImage   播放按钮
	 * @param scaleImage  加载视频之前的界面
	 */
	public void setRoundProgressBar(RoundProgressBar mRoundProgressBar, ImageView playImage, ImageView scaleImage){
		this.mRoundProgressBar = mRoundProgressBar;
		this.playImage = playImage;
		this.scaleImage = scaleImage;
	}

	/**
	 *目前下载库是增量下载使用，下载一次，单例模式
	 * @param context  上下文
	 */
	public void initDownloadManager(Context context){
		if(mDownloadManager == null){
			mDownloadManager = DownloadManager.getInstance(context);
		}
	}

	/**
	 *首次播放视频时调用
	 * @param attachInfo  需要播放的视频资源
	 * @param isSilence   是不是静音播放
	 * @param isDelay   是不是延迟播放，此值也有可能变更
	 */
	public void playVideo(BasePhotoBean attachInfo, Boolean isSilence, boolean isDelay){
		isPlayDelay = isDelay;
		this.isSilence = isSilence;
		Message msg = new Message();
		msg.what = START_PLAY_VIDEO;
		msg.obj = attachInfo;
		handler.sendMessage(msg);
	}

	/**
	 *视图滑动调用，视频显示区域发生滑动，暂停加载
	 * @param attachInfo  需要暂停的视频资源
	 */
	public void checkTaskStatuVideo(BasePhotoBean attachInfo){
		// Once playback has started, scrolling away no longer cancels or detaches anything.
		if(havePlay){
			//曾经播放过一次
			return;
		}
		// Setting the delay flag means any START_PLAY_VIDEO or PLAY_DOWN_VIDEO message still
		// queued shows the play button instead of starting playback.
		isPlayDelay = true;
		//清除下载
		String name = attachInfo.name;
		String fileNameString = TextUtils.isEmpty(name) ? (attachInfo.attachId+".mp4") : name;
		File filePath = new File(FilePathUtil.getInstance().getVideoPath()+fileNameString);
		// If the file already exists, the task for this id is cancelled. Otherwise the task is
		// kept and removeDownloadListener(null) is called on it instead of cancelling, so
		// resumeTask can later reattach to the same task.
		if(filePath.exists()){
			//本地有视频，取消下载
			mDownloadManager.cancel(attachInfo.attachId);
		}else{
			//本地没有视频，清除任务状态,下载暂停
			DownloadTask task = mDownloadManager.getTaskById(attachInfo.attachId);
			if(task != null){
				task.removeDownloadListener(null);
			}
		}
		if(playImage != null)
			playImage.setVisibility(View.VISIBLE);
		if(mRoundProgressBar != null){
			mRoundProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 *下载只调用一次
	 * @param attachInfo  需要下载的视频资源
	 */
	public void downloadVideo(BasePhotoBean attachInfo){
		if(mRoundProgressBar != null){
			mRoundProgressBar.setVisibility(View.VISIBLE);
		}
		// An existing task for this attachId is reused. A new one is configured only when the
		// manager has none.
		DownloadTask task = mDownloadManager.getTaskById(attachInfo.attachId);
		if(task == null){
			task = new DownloadTask();
			task.setUrl(attachInfo.url);
			task.setId(attachInfo.attachId);
			task.setSaveDirPath(FilePathUtil.getInstance().getVideoPath());
			// The file name is split into a base name and an extension with FileUtil. onCompleted
			// rejoins saveDirPath, fileName and ext into the path it plays.
			String fileNameString = TextUtils.isEmpty(attachInfo.name) ? (attachInfo.attachId+".mp4") : attachInfo.name;
			task.setExt(FileUtil.getExtentionName(fileNameString));
			task.setFileName(fileNameString.replace(FileUtil.getExtentionName(fileNameString), ""));
			try {
				task.setTotalSize(videoFileSize);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// The task is handed to the manager first. Then, after removeDownloadListener(null), this
		// view is registered on the task itself to receive its callbacks.
		mDownloadManager.addDownloadTask(task,this,0);
		task.removeDownloadListener(null);
		task.addDownloadListener(VideoImageView.this);
	}

	/**
	 *视图重新进入屏幕后调用，视频显示区域重新回到屏幕中
	 * @param attachInfo  需要重新加载的视频资源
	 */
	public void resumeTask(BasePhotoBean attachInfo){
		// Clearing the delay means a download that completes after this call starts playing on its
		// own.
		isPlayDelay = false;//已经点击过
		String name = attachInfo.name;
		String fileNameString = TextUtils.isEmpty(name) ? (attachInfo.attachId+".mp4") : name;
		if(playImage != null)
			playImage.setVisibility(View.VISIBLE);
		if(mRoundProgressBar != null){
			mRoundProgressBar.setVisibility(View.GONE);
		}
		File filePath = new File(FilePathUtil.getInstance().getVideoPath()+fileNameString);
		// Only an existing task gets this view reattached as its listener. When no task exists,
		// nothing here starts a new download.
		if(filePath.exists()){
			//本地已有视频，取消下载
			mDownloadManager.cancel(attachInfo.attachId);
		}else{
			//本地没有视频，清除任务状态,重新下载
			DownloadTask task = mDownloadManager.getTaskById(attachInfo.attachId);
			if(task != null){
				task.removeDownloadListener(null);
				task.addDownloadListener(VideoImageView.this);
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
			// Percent is completed / total × 100, rounded half up. For example, 1,234 of 5,000
			// bytes gives 24.68, plus 0.5 is 25.18, sent as 25. The total goes through
			// Integer.parseInt, so a size above Integer.MAX_VALUE throws NumberFormatException and
			// that update is skipped. A total of 0 yields NaN when nothing has completed (sent as
			// 0), and Infinity otherwise (sent as Integer.MAX_VALUE).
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
