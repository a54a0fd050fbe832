/*
 * Records a short video from the device camera into a timestamped MP4 file, plays it back on the
 * same surface, and returns RESULT_OK after the file name is stored in the cache. One image button
 * drives a small state machine through its tag: "record" starts the MediaRecorder, "stopRecord"
 * stops it, and "startPlay" and "stopPlay" control a MediaPlayer. The camera, recorder and player
 * live in shared fields. They are opened when the surface is created or a recording restarts, and
 * released on the stop, remake and destroy paths. A handler-posted runnable refreshes elapsed time
 * and file size and ends recording when the shown time reaches ten seconds.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener
{

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private TextView tvTime;
	private TextView tvSize;

	private TextView mLeftOperateTv;
	private TextView mRightOperateTv;

	private ImageView mOperateIv;

	private ImageView mChangeIv;
	private ImageView mFlashIv;

	private MediaRecorder recorder;

	private MediaPlayer mediaPlayer1;

	private Handler handler;
	private Camera camera;

	/**
	 * Elapsed recording time shown in tvTime. It is reset to zero wherever the recorder is
	 * released by startRecorder, stopRecord or the confirm button.
	 */
	private int minute = 0;
	private int second = 0;

	private String time = "";
	private String size = "";
	/**
	 * name holds only the generated file name, which is saved to the cache on confirm; fileName is
	 * the full path used by both the recorder and the player.
	 */
	private String name = "";
	private String fileName;

	/**
	 * Created on the first recording and then kept, so later recordings write to the same path;
	 * the timer reads its length for the size label.
	 */
	private File myRecVideoFile;

	/**
	 * True from a successful recorder.start until the next release.
	 */
	private boolean recording;

	/**
	 * 是否用前置摄像头
	 */
	private boolean isForntCamera = false;

	/**
	 * Runs on the main thread through handler. It is first posted 10 ms after recording starts and
	 * then reposts itself every 1000 ms until recording stops.
	 */
	private Runnable timeRun = new Runnable()
	{
		// run方法运行在UI线程上，所以，可以更新ui控件
		@Override
		public void run()
		{
			try
			{
				if (myRecVideoFile != null)
				{
					long fileSize = myRecVideoFile.length();
					// Integer division truncates: 1500 bytes shows "1K/10M", and 2,500,000 bytes
					// gives 2,500,000/1024/1024 = 2, shown as "2M/10M". An empty file leaves the
					// previous label unchanged.
					if (fileSize < 1024 && fileSize > 0)
					{
						size = String.format("%dB/10M", fileSize);
					}
					else if (fileSize >= 1024 && fileSize < 1024 * 1024)
					{
						long fileSizeK = fileSize / 1024;

						size = String.format("%dK/10M", fileSizeK);
					}
					else if (fileSize >= 1024 * 1024)
					{
						long fileSizeM = fileSize / 1024 / 1024;
						size = String.format("%dM/10M", fileSizeM);

					}
				}

				// The label shows the counters before they are incremented, so the first tick
				// reads "00:00" and the next reads "00:01".
				time = String.format("%02d:%02d", minute, second);
				tvSize.setText(size);
				tvTime.setText(time);
				// 录制达到10秒后停止
				if (second == 10)
				{
					// Once the label shown reads 00:10, recording stops and a dialog offers a
					// remake. Returning here skips the repost, which ends the tick loop.
					stopRecord();
					showWarnning();
					return;
				}
				else
				{
					if (handler != null)
						handler.postDelayed(timeRun, 1000);
				}

				// The counter advances after the repost, so the next run shows the new value.
				second++;
				if (second == 60)
				{
					minute++;
					second = 0;
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Builds the controls, routes all five clickable views to onClick, and registers this activity
	 * as the surface callback, so the camera opens in surfaceCreated once the surface exists. The
	 * "record" tag makes the first tap on the main button call startRecorder.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		handler = new Handler();
		mSurfaceView = (SurfaceView) findViewById(R.id.videoView);
		tvTime = (TextView) findViewById(R.id.tv_video_time);
		tvSize = (TextView) findViewById(R.id.tv_video_size);

		mLeftOperateTv = (TextView) findViewById(R.id.message_vedio_left_operate_tv);
		mRightOperateTv = (TextView) findViewById(R.id.message_vedio_right_operate_tv);

		mOperateIv = (ImageView) findViewById(R.id.message_vedio_operate_iv);

		mChangeIv = (ImageView) findViewById(R.id.message_vedio_change_iv);
		mFlashIv = (ImageView) findViewById(R.id.message_vedio_touch_mode_iv);

		mOperateIv.setTag("record");
		mLeftOperateTv.setOnClickListener(this);
		mRightOperateTv.setOnClickListener(this);
		mOperateIv.setOnClickListener(this);
		mChangeIv.setOnClickListener(this);
		mFlashIv.setOnClickListener(this);

		try
		{
			mSurfaceHolder = mSurfaceView.getHolder();// 获取holder
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mSurfaceHolder.setKeepScreenOn(true);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// After 800 ms the control bar appears, and the switch button is shown only when a
		// front-facing camera index is found.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					findViewById(R.id.operate_layout).setVisibility(View.VISIBLE);
					if (FindFrontCamera() > -1)
					{
						mChangeIv.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}, 800);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.message_vedio_operate_iv)
		{
			String tag = "";
			if (v.getTag() != null)
			{
				tag = v.getTag().toString();
			}
			// The action depends on the tag set by the previous step. A view with no tag maps to
			// an empty string and falls through to default.
			switch (tag)
			{
				case "record":
					startRecorder();
					break;
				case "stopRecord":
					stopRecord();
					break;
				case "startPlay":
					startPlay();
					break;
				case "stopPlay":
					stopPlay();
					break;
				default:
					break;
			}

		}
		else if (v.getId() == R.id.message_vedio_left_operate_tv)
		{
			// The left text reads "remake" only after stopRecord sets it; otherwise it acts as
			// cancel and finishes without setting a result.
			if (TextUtils.equals(mLeftOperateTv.getText().toString(), getString(R.string.message_label_vedio_remake)))
			{
				recordAgain();
			}
			else
			{
				finish();
			}
		}
		else if (v.getId() == R.id.message_vedio_right_operate_tv)
		{
			// Confirm stops any running recorder and timer, stores the file name only if one was
			// generated, and returns RESULT_OK with an empty intent.
			if (recorder != null)
			{
				releaseMediaRecorder();
				// 录制时间和大小界面恢复
				minute = 0;
				second = 0;
				recording = false;
			}
			if (handler != null)
			{
				handler.removeCallbacks(timeRun);
			}
			if (!TextUtils.isEmpty(name))
			{
				CacheUtil.getInstance().saveVideoFileName(name);
			}
			Intent i = new Intent();
			setResult(RESULT_OK, i);
			finish();
		}
		else if (v.getId() == R.id.message_vedio_change_iv)
		{
			try
			{
				// Flips the facing flag first, so recordAgain reopens the camera with the other
				// index and starts a new recording at once.
				isForntCamera = !isForntCamera;

				recordAgain();

			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
		else if (v.getId() == R.id.message_vedio_touch_mode_iv)
		{
			// 闪光灯
			try
			{
				// When no camera is held, Camera.open() opens the default camera just to change
				// flash. Only the off branch releases a camera opened here; otherwise it stays in
				// the field. The modes cycle auto → on → off → auto. Any exception, such as a null
				// flash mode on a camera without flash, is ignored and the icon is left unchanged.
				boolean openedHere = camera == null;
				if (openedHere)
					camera = Camera.open();
				Camera.Parameters parameters = camera.getParameters();
				if (parameters.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO))
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					mFlashIv.setImageResource(R.drawable.camera_btn_flash_on);
					camera.setParameters(parameters);

				}
				else if (parameters.getFlashMode().equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON))
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
					if (openedHere)
					{
						camera.release();
						camera = null;
					}
					mFlashIv.setImageResource(R.drawable.camera_btn_flash_off);

				}
				else
				{
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
					camera.setParameters(parameters);
					mFlashIv.setImageResource(R.drawable.camera_btn_flash_auto);
				}
			}
			catch (Exception e)
			{
			}

		}
	}

	/**
	 * Resets the controls to the recording state, discards any player, reopens the selected camera
	 * with a 90-degree preview, and starts recording immediately. Only the back camera requests
	 * autofocus; on success initCamera switches to continuous focus. Because myRecVideoFile is
	 * kept, the new clip overwrites the same path.
	 */
	private void recordAgain()
	{
		mOperateIv.setVisibility(View.VISIBLE);
		mOperateIv.setImageResource(R.drawable.camera_btn_record);
		mOperateIv.setTag("record");
		mChangeIv.setVisibility(View.VISIBLE);
		mRightOperateTv.setVisibility(View.INVISIBLE);
		mLeftOperateTv.setText(R.string.base_label_cancel);
		releaseMediaPlayer();
		if (camera != null)
		{
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		camera = Camera.open(getCameraIndex());
		try
		{
			camera.setPreviewDisplay(mSurfaceHolder);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		camera.setDisplayOrientation(90);
		camera.startPreview();

		if (!isForntCamera)
			camera.autoFocus(new Camera.AutoFocusCallback()
			{
				@Override
				public void onAutoFocus(boolean success, Camera camera)
				{
					if (success)
					{
						initCamera();
						camera.cancelAutoFocus();
					}
				}
			});

		startRecorder();
	}

	/**
	 * Releases the recorder, then the camera, and switches the controls to play, remake and
	 * confirm.
	 */
	private void stopRecord()
	{
		if (recorder != null)
		{
			releaseMediaRecorder();
			// 录制时间和大小界面恢复
			minute = 0;
			second = 0;
			recording = false;
		}
		freeCameraResource();
		mOperateIv.setTag("startPlay");
		mOperateIv.setImageResource(R.drawable.base_play_resume_icon);
		mLeftOperateTv.setText(R.string.message_label_vedio_remake);
		mRightOperateTv.setVisibility(View.VISIBLE);
		if (handler != null)
		{
			handler.removeCallbacks(timeRun);
		}
		// An empty or "00:00" label means recording stopped before the first full second, so the
		// user gets a toast and recording restarts.
		if (TextUtils.isEmpty(tvTime.getText().toString()) || TextUtils.equals("00:00", tvTime.getText().toString()))
		{
			Toast.makeText(VideoActivity.this, R.string.message_label_chatvideo_too_short, Toast.LENGTH_SHORT).show();
			// 如果录制时间不超过1秒，回到录制页面
			recordAgain();
		}

	}

	/**
	 * Plays fileName on the same holder used for preview; stopRecord has already freed the camera.
	 * Calling reset before setDataSource lets a reused player accept a new source. On completion
	 * the play state returns and the player is released, so the next tap builds a new one. If
	 * prepare throws, the tag stays "stopPlay".
	 */
	private void startPlay()
	{
		try
		{
			mOperateIv.setTag("stopPlay");
			mOperateIv.setImageResource(R.drawable.base_play_pause_icon);

			if (mediaPlayer1 == null)
			{
				mediaPlayer1 = new MediaPlayer();
				mediaPlayer1.seekTo(0);
			}
			mediaPlayer1.reset();
			mediaPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer1.setDataSource(fileName);
			mediaPlayer1.setDisplay(mSurfaceHolder);
			mediaPlayer1.prepare();
			mediaPlayer1.start();
			mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					tvTime.setVisibility(View.VISIBLE);
					mOperateIv.setImageResource(R.drawable.base_play_resume_icon);

					mOperateIv.setTag("startPlay");
					releaseMediaPlayer();
				}
			});
			tvTime.setVisibility(View.INVISIBLE);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Requires a non-null player. Only the "stopPlay" tag leads here, and startPlay sets it just
	 * before creating the player. After pausing or starting, the player is released anyway, so the
	 * next tap replays from the beginning.
	 */
	private void stopPlay()
	{
		mOperateIv.setTag("startPlay");
		mOperateIv.setImageResource(R.drawable.base_play_resume_icon);
		if (mediaPlayer1.isPlaying())
		{
			mediaPlayer1.pause();
			tvTime.setVisibility(View.VISIBLE);
		}
		else
		{
			mediaPlayer1.start();
			tvTime.setVisibility(View.INVISIBLE);
		}
		if (handler != null)
		{
			handler.removeCallbacks(timeRun);
		}
		releaseMediaPlayer();
	}

	/**
	 * Opens the camera for the current facing once the surface exists. A camera already held, for
	 * example one opened by the flash toggle, is reused as it is. Any exception other than
	 * IOException, such as Camera.open failing to connect, hides the surface and shows the
	 * open-camera-failure dialog.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{

		try
		{
			if (camera == null)
			{
				try
				{
					camera = Camera.open(getCameraIndex());
					camera.setPreviewDisplay(mSurfaceHolder);// 摄像机绑定surface
					if (!isForntCamera)
					{
						initCamera();
					}
					camera.startPreview();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					camera.release();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (mSurfaceView != null)
			{
				mSurfaceView.setVisibility(View.GONE);
			}
			showMissingPermissionDialog(getString(R.string.base_dialog_open_camera_fail), true);
		}
	}

	/**
	 * Restarts the preview and, for the back camera, requests one autofocus; on success initCamera
	 * applies continuous focus. A null camera throws here and the exception is only printed.
	 */
	@Override
	public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height)
	{
		try
		{
			camera.startPreview();
			if (!isForntCamera)
			{
				camera.autoFocus(new Camera.AutoFocusCallback()
				{
					@Override
					public void onAutoFocus(boolean success, Camera camera)
					{
						if (success)
						{
							try
							{
								initCamera();
								camera.cancelAutoFocus();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Sets JPEG picture format and continuous-picture focus, applies the 90-degree rotation, then
	 * reapplies the parameters and restarts the preview. Parameters the device rejects make
	 * setParameters throw, which is only printed.
	 */
	private void initCamera()
	{
		try
		{
			Camera.Parameters parameters = camera.getParameters();
			parameters = camera.getParameters();
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			setDispaly(parameters, camera);
			camera.setParameters(parameters);
			camera.startPreview();
			camera.cancelAutoFocus();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Build.VERSION.SDK is a string parsed to an API level. From level 8 the preview display is
	 * rotated; below it, only the picture rotation in the parameters is set.
	 */
	private void setDispaly(Camera.Parameters parameters, Camera camera)
	{
		try
		{
			if (Integer.parseInt(Build.VERSION.SDK) >= 8)
			{
				setDisplayOrientation(camera, 90);
			}
			else
			{
				parameters.setRotation(90);
			}

		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Looks up setDisplayOrientation(int) by reflection and invokes it with the angle. Any lookup
	 * or invoke failure is ignored, leaving the orientation unchanged.
	 */
	private void setDisplayOrientation(Camera camera, int angle)
	{
		Method downPolymorphic;
		try
		{
			downPolymorphic = camera.getClass().getMethod("setDisplayOrientation", new Class[]
			{ int.class });
			if (downPolymorphic != null)
			{
				downPolymorphic.invoke(camera, new Object[]
				{ angle });
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Releases the camera when the surface goes away; surfaceCreated reopens it when the surface
	 * returns.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		try
		{
			if (camera != null)
			{
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shown when the ten-second limit is reached. Remake calls recordAgain; the positive button
	 * only closes the dialog, leaving the stopped state so the user can play or confirm.
	 */
	private void showWarnning()
	{

		CustomDialog.Builder builder = new CustomDialog.Builder(VideoActivity.this);

		builder.setTitle(R.string.base_dialog_warnning);
		builder.setMessage(R.string.message_label_record_too_long);
		builder.setNegativeButton(R.string.message_label_vedio_remake, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				recordAgain();
			}
		});

		builder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Returns the index of the first front-facing camera, or -1 if there is none or the query
	 * throws.
	 */
	private int FindFrontCamera()
	{
		try
		{
			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras(); // get cameras number

			for (int camIdx = 0; camIdx < cameraCount; camIdx++)
			{
				Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					return camIdx;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Same search as FindFrontCamera, but for the first back-facing camera.
	 */
	private int FindBackCamera()
	{
		try
		{
			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras(); // get cameras number

			for (int camIdx = 0; camIdx < cameraCount; camIdx++)
			{
				Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
				{
					return camIdx;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Picks the camera index for the current facing. A missing camera yields -1, which is passed
	 * unchanged to Camera.open.
	 */
	private int getCameraIndex()
	{
		if (isForntCamera)
		{
			return FindFrontCamera();
		}
		else
		{
			return FindBackCamera();
		}
	}

	/**
	 * 释放播放器资源
	 */
	private void releaseMediaPlayer()
	{
		// Stops only a playing player before release. If an exception occurs, the field is not
		// cleared.
		if (mediaPlayer1 != null)
		{
			try
			{
				if (mediaPlayer1.isPlaying())
				{
					mediaPlayer1.stop();
				}
				mediaPlayer1.release();
				mediaPlayer1 = null;
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 释放MediaRecorder
	 */
	private void releaseMediaRecorder()
	{
		// MediaRecorder.stop throws a RuntimeException when no valid data was recorded. The
		// exception is swallowed here, release is skipped, and recorder stays non-null.
		if (recorder != null)
		{
			try
			{
				recorder.stop();
				recorder.release();
				recorder = null;
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 释放相机资源
	 */
	private void freeCameraResource()
	{
		// lock takes back the camera that startRecorder unlocked for the recorder, then the camera
		// is released.
		try
		{
			if (camera != null)
			{
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.lock();
				camera.release();
				camera = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * MediaRecorder needs its calls in this order: camera, sources, then format or profile,
	 * encoders, size, output file, prepare, start. The camera must be unlocked before setCamera. A
	 * null camera throws, and the exception is only logged.
	 */
	public void startRecorder()
	{
		if (recorder != null)
		{
			releaseMediaRecorder();
			// 录制时间和大小界面恢复
			minute = 0;
			second = 0;
			recording = false;
		}
		if (!recording)
		{
			try
			{
				mChangeIv.setVisibility(View.GONE);
				if (recorder == null)
				{
					recorder = new MediaRecorder();
				}
				else
				{
					recorder.reset();
				}
				camera.unlock();
				recorder.setCamera(camera);
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				// An orientation hint of 90 for the back camera and 270 for the front camera makes
				// portrait clips play back upright.
				if (!isForntCamera)
				{
					recorder.setOrientationHint(90);
				}
				else
				{
					recorder.setOrientationHint(270);
				}
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

				// 根据厂商来设置录制视频质量
				String model = Build.MANUFACTURER;
				// Uses the 480p profile, or QVGA when no 480p profile is returned.
				CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
				if (mProfile == null)
				{
					mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
				}
				// For one manufacturer string, the whole profile is applied with AMR-NB audio.
				// Otherwise the clip is MP4, AAC and H.264 at the profile size, with bit rate
				// capped at 1,048,576: a 2,000,000 profile becomes 1,048,576, while 800,000 is
				// kept.
				if (model.equals("samsung"))
				{
					mProfile.audioCodec = MediaRecorder.AudioEncoder.AMR_NB;
					recorder.setProfile(mProfile);

				}
				else
				{
					recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
					recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
					recorder.setVideoSize(mProfile.videoFrameWidth, mProfile.videoFrameHeight);
					if (mProfile.videoBitRate > 1024 * 1024)
					{
						recorder.setVideoEncodingBitRate(1024 * 1024);
					}
					else
					{
						recorder.setVideoEncodingBitRate(mProfile.videoBitRate);
					}
				}
				recorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
				// The file name is generated once as "VID_" plus a yyyyMMdd_HHmmss timestamp plus
				// ".mp4", placed under the video path.
				if (myRecVideoFile == null)
				{
					Date date = new Date();
					SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
					name = "VID_" + df.format(date) + ".mp4";
					fileName = FilePathUtil.getInstance().getVideoPath() + name;
					myRecVideoFile = new File(fileName);
				}
				recorder.setOutputFile(fileName);
				recorder.prepare();
				recorder.start();
				recording = true;
				mOperateIv.setTag("stopRecord");
				mOperateIv.setImageResource(R.drawable.camera_btn_stop);
				mLeftOperateTv.setText(R.string.base_label_cancel);
				mRightOperateTv.setVisibility(View.INVISIBLE);
				tvTime.setVisibility(View.VISIBLE);
				// A 10 ms delay makes the time label refresh almost immediately after start.
				if (handler != null)
					handler.postDelayed(timeRun, 10);

			}
			catch (Exception e)
			{
				Log.i("info", "camar = " + e.getMessage());
			}
		}
	}

	/**
	 * Releases the player, then the recorder, then the camera, so the recorder has already let go
	 * of the camera before freeCameraResource locks and releases it. Pending ticks are then
	 * cancelled and every reference is dropped.
	 */
	@Override
	protected void onDestroy()
	{
		releaseMediaPlayer();
		releaseMediaRecorder();
		freeCameraResource();
		try
		{
			if (handler != null)
				handler.removeCallbacks(timeRun);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		myRecVideoFile = null;
		mSurfaceView = null;
		mSurfaceHolder = null;
		tvTime = null;
		tvSize = null;
		mLeftOperateTv = null;
		mRightOperateTv = null;
		mOperateIv = null;
		mChangeIv = null;
		mFlashIv = null;
		recorder = null;
		handler = null;
		camera = null;
		timeRun = null;
		mediaPlayer1 = null;
		super.onDestroy();
	}
}
