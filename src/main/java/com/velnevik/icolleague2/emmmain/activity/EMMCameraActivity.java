/*
 * Runs a full-screen camera that takes photos or records videos through a MediaManager bound to
 * the preview SurfaceView, saving into a MediaApp folder under the app's files directory. The
 * buttons and the next/pre handlers drive the manager. The manager reports back through an
 * IMediaCallback that stores the result's path and name and shows a thumbnail. Pinch gestures on
 * the preview go through a ScaleGestureDetector to step the zoom, mirrored on a seek bar that is
 * visible only during the gesture. Views must be bound before the manager is built, and the
 * manager must exist before listeners are attached.
 */
package com.velnevik.icolleague2.emmmain.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lanretia.sandbox.EMMInternalUtil;
import com.velnevik.base.ui.util.JQBaseOpenFileUtil;
import com.velnevik.icolleague2.emmmain.R;
import com.velnevik.icolleague2.emmmain.camera.IMediaCallback;
import com.velnevik.icolleague2.emmmain.camera.MediaErrorCode;
import com.velnevik.icolleague2.emmmain.camera.MediaManager;
import com.velnevik.icolleague2.emmmain.camera.MediaTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照/录像
 *
 */
public class EMMCameraActivity extends DetectorActivity implements ScaleGestureDetector.OnScaleGestureListener {

    private SurfaceView surfaceView;
    private ImageView iv_pic;
    private Button bt_operation, bt_front, bt_flash;
    private TextView tv_title;
    private SeekBar sb_zoom;
    private ScaleGestureDetector scaleGestureDetector;



    /**
     * Owns the camera session; it is created in initData and released in onDestroy and onRestart,
     * so every handler below depends on initData having run.
     */
    private MediaManager photoManager;
    private String photoVideoPath;// 拍摄存储路径
    private String name;// 存储名
    private int mediaType;// 0：拍照，1：录像
    /**
     * Path and name of the latest capture, set by both callback methods and passed to the file
     * reader when the thumbnail is tapped; both stay null until the first capture.
     */
    private String photopath;// 存储路径
    private String photoname;// 存储名
    //加密文件的临时文件
    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emm_activity_camera);
        // Order matters: initData needs the SurfaceView bound in initView, and initListener needs
        // the MediaManager created in initData.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        surfaceView = (SurfaceView) findViewById(R.id.media_preview);
        iv_pic = (ImageView) findViewById(R.id.media_pic);
        bt_operation = (Button) findViewById(R.id.media_operation);
        bt_front = (Button) findViewById(R.id.media_front);
        bt_flash = (Button) findViewById(R.id.media_flash);
        tv_title = (TextView) findViewById(R.id.media_title);
        sb_zoom = (SeekBar) findViewById(R.id.media_zoom);

    }

    private void initData() {
        scaleGestureDetector = new ScaleGestureDetector(this, this);

        photoManager = new MediaManager(getApplicationContext(), surfaceView);
        // Capture folder, filesDir + "/MediaApp", passed with each generated file name to the
        // manager.
        photoVideoPath = getFilesDir().getPath() + File.separator + "MediaApp";
    }

    private void initListener() {

        photoManager.setMediaCallback(new IMediaCallback() {

            @Override
            public void recordStop(String path, String name) {
                // A finished recording's path is read through EMMInternalUtil's file container, so
                // the video is copied out to a plain file that Glide can load by Uri.
                mediaType = 1;
                photopath = path;
                photoname = name;
                // Refreshes the buttons from the manager's recording flag now that recording has
                // stopped.
                setViewIsVisible();
                // The copy target is filesDir + "/MediaApp" + the reported path, so a reported
                // path "/x.mp4" is copied to filesDir/MediaApp/x.mp4.
                String decetyPath = getFilesDir().getPath() + File.separator + "MediaApp" + path;
                //复制到临时文件中才可以显示
                tempFile = new File(decetyPath);
                EMMInternalUtil.getFileContainer(EMMCameraActivity.this).copyFileOut(path,decetyPath);
                Glide.with(EMMCameraActivity.this).load(Uri.fromFile(tempFile)).into(iv_pic);

            }

            @Override
            public void takePicture(String path, String name) {
                mediaType = 0;
                photopath = path;
                photoname = name;
                // Photos are not copied out: their bytes are read from the container and passed
                // straight to Glide, so no temporary file is created.
                byte[] bytes = EMMInternalUtil.getFileContainer(EMMCameraActivity.this).getBytes(path);
                Glide.with(EMMCameraActivity.this).load(bytes).into(iv_pic);
            }

            @Override
            public void Error(MediaErrorCode errorCode) {
                switch (errorCode) {
                    case TAKEPICTURE_FAIL:
                        Toast.makeText(EMMCameraActivity.this, "拍照失败", Toast.LENGTH_SHORT).show();
                        break;
                    case OPEN_CAMERA_FAIL:
                        Toast.makeText(EMMCameraActivity.this, "打开摄像头失败", Toast.LENGTH_SHORT).show();
                        break;
                    case NO_FRONT_CAMERA:
                        Toast.makeText(EMMCameraActivity.this, "没有前置摄像头", Toast.LENGTH_SHORT).show();
                        break;
                    case OPEN_PREVIEW_FAIL:
                        Toast.makeText(EMMCameraActivity.this, "打开预览界面失败", Toast.LENGTH_SHORT).show();
                        break;
                    case START_RECORD_FAIL:
                        Toast.makeText(EMMCameraActivity.this, "启动录制视频失败", Toast.LENGTH_SHORT).show();
                        // A failed start also resets the buttons, since the operation handler may
                        // already have hidden them.
                        setViewIsVisible();
                        break;
                    case NO_CAMERA:
                        Toast.makeText(EMMCameraActivity.this, "没有摄像头", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });

        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the latest capture by path and name; before any capture both values are
                // null.
                JQBaseOpenFileUtil.openFileByJQReader(EMMCameraActivity.this,photopath,photoname);
            }
        });

        surfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the preview goes only to the pinch detector, and its result
                // decides whether the touch is consumed.
                return scaleGestureDetector.onTouchEvent(event);
            }
        });


        bt_operation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In video mode one button both starts and stops recording; in photo mode each
                // press takes one picture.
                if (photoManager.isVideo()) {
                    if (photoManager.isRecording()) {
                        photoManager.stopRecord();
                    } else {
                        // Names are VID_ or IMG_ plus a yyyyMMdd_HHmmss timestamp, so two captures
                        // in the same second get the same name.
                        name = "VID_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4";
                        photoManager.startRecord(photoVideoPath, name);
                    }
                    // Updates the buttons right after the start or stop request, using the
                    // manager's current recording flag.
                    setViewIsVisible();
                } else {
                    name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
                    photoManager.tackPicture(photoVideoPath, name);
                }

            }
        });

        bt_front.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoManager.setIsFront(!photoManager.isFront());
            }
        });

        bt_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a flash the device gets a toast and the flash state is left unchanged.
                if (!MediaTools.checkFlash(EMMCameraActivity.this)) {
                    Toast.makeText(EMMCameraActivity.this, "没有闪光灯", Toast.LENGTH_SHORT).show();
                    return;
                }
                photoManager.setIsFlash(!photoManager.isFlash());
                // The icon reads the flag after the toggle, so it shows the new state.
                bt_flash.setBackgroundDrawable(getResources().getDrawable(photoManager.isFlash() ? R.drawable.media_flash_on : R.drawable.media_flash_off));
            }
        });
    }


    @Override
    public void next(View v) {
        // Toggles between photo and video; pre does exactly the same, so either handler switches
        // mode. In video mode the button gets camera_btn_record, and in photo mode it gets
        // video_btn_record.
        photoManager.setIsVideo(!photoManager.isVideo());
        if (photoManager.isVideo()) {
            bt_operation.setBackgroundDrawable(getResources().getDrawable(R.drawable.camera_btn_record));
        } else {
            bt_operation.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_btn_record));
        }
        tv_title.setText(photoManager.isVideo() ? "录像" : "拍照");
    }

    @Override
    public void pre(View v) {
        photoManager.setIsVideo(!photoManager.isVideo());
        if (photoManager.isVideo()) {
            bt_operation.setBackgroundDrawable(getResources().getDrawable(R.drawable.camera_btn_record));
        } else {
            bt_operation.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_btn_record));
        }
        tv_title.setText(photoManager.isVideo() ? "录像" : "拍照");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera and deletes the copied-out video, if a recording has finished.
        photoManager.release();
        if (tempFile != null) {
            tempFile.delete();
        }
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        // Releases the camera when the activity returns from being stopped; this method does not
        // reopen it.
        photoManager.release();
    }


    private void setViewIsVisible() {
        // Only video mode changes anything: while recording, flash and camera switching are hidden
        // and the button shows stop; otherwise they reappear and it shows record.
        if (photoManager.isVideo()) {
            if (photoManager.isRecording()) {
                bt_flash.setVisibility(View.INVISIBLE);
                bt_front.setVisibility(View.INVISIBLE);
            } else {
                bt_flash.setVisibility(View.VISIBLE);
                bt_front.setVisibility(View.VISIBLE);
            }
            bt_operation.setBackgroundDrawable(getResources().getDrawable(photoManager.isRecording() ? R.drawable.camera_btn_stop : R.drawable.camera_btn_record));
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Steps are whole numbers taken from the scale factor. A factor of 1.3 zooms in by
        // (int)(2*1.3)=2, and 0.8 zooms out by (int)(2/0.8)=2. A factor of exactly 1 falls to the
        // zoom-out branch with a step of 2.
        if (detector.getScaleFactor() > 1) {
            int zoom = (int) (2 * detector.getScaleFactor());
            if (photoManager.getZoom() < photoManager.getMaxZoom()) {
                // Clamped to getMaxZoom; for example, current 28, step 3 and max 30 give 30.
                zoom = (photoManager.getZoom() + zoom) > photoManager.getMaxZoom() ? photoManager.getMaxZoom() : (zoom + photoManager.getZoom());
                photoManager.setZoom(zoom);
                sb_zoom.setProgress(zoom);
            }
        } else {
            int zoom = (int) (2 / detector.getScaleFactor());
            if (photoManager.getZoom() > 0) {
                // Clamped at 0; current 1 with step 2 gives 0.
                zoom = (photoManager.getZoom() - zoom) < 0 ? 0 : (photoManager.getZoom() - zoom);
                photoManager.setZoom(zoom);
                sb_zoom.setProgress(zoom);
            }
        }
        // Returning false tells the detector the event was not handled, so it keeps accumulating
        // movement and the factor grows as the pinch continues.
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // The seek bar range is synced to the manager's maximum zoom at each gesture start.
        if (sb_zoom.getMax() != photoManager.getMaxZoom()) {
            sb_zoom.setMax(photoManager.getMaxZoom());
        }
        sb_zoom.setVisibility(View.VISIBLE);
        // Returning true lets the gesture continue into onScale and onScaleEnd.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        sb_zoom.setVisibility(View.GONE);
    }

}
