package com.velnevik.icolleague2.emmmain.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lanretia.sandbox.EMMInternalUtil;
import com.lanretia.sandbox.container.SharedPreFile;
import com.lanretia.sandbox.listener.ProgressListenner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * EMM 安全相机：在 SurfaceView 上预览，拍照或录像后把文件存入沙箱文件容器，
 * 并把容器路径追加到安全相册列表（SharedPreFile "emm_album" 中逗号分隔的路径）
 */
public class MediaManager implements SurfaceHolder.Callback {

    private static final String ALBUM_KEY = "emm_album";

    private final Context mContext;
    private final SurfaceView mSurfaceView;
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private IMediaCallback mCallback;
    private boolean isVideo = false;
    private boolean isRecording = false;
    private boolean isFront = false;
    private boolean isFlash = false;
    private boolean isSurfaceReady = false;
    private String mRecordDir;
    private String mRecordName;

    public MediaManager(Context context, SurfaceView surfaceView) {
        this.mContext = context;
        this.mSurfaceView = surfaceView;
        mSurfaceView.getHolder().addCallback(this);
    }

    public void setMediaCallback(IMediaCallback callback) {
        this.mCallback = callback;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean video) {
        if (isRecording) {
            return;
        }
        this.isVideo = video;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isFront() {
        return isFront;
    }

    /** 切换前后摄像头 */
    public void setIsFront(boolean front) {
        if (isRecording || front == isFront) {
            return;
        }
        if (front && findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) < 0) {
            error(MediaErrorCode.NO_FRONT_CAMERA);
            return;
        }
        this.isFront = front;
        releaseCamera();
        startPreview();
    }

    public boolean isFlash() {
        return isFlash;
    }

    public void setIsFlash(boolean flash) {
        this.isFlash = flash;
        applyFlash();
    }

    public int getZoom() {
        try {
            return mCamera == null ? 0 : mCamera.getParameters().getZoom();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getMaxZoom() {
        try {
            return mCamera == null ? 0 : mCamera.getParameters().getMaxZoom();
        } catch (Exception e) {
            return 0;
        }
    }

    public void setZoom(int zoom) {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.isZoomSupported()) {
                parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照
     *
     * @param dir  本地目录（未使用沙箱时的保存位置）
     * @param name 文件名
     */
    public void tackPicture(String dir, final String name) {
        if (mCamera == null) {
            error(MediaErrorCode.TAKEPICTURE_FAIL);
            return;
        }
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    String path = saveToContainer(new ByteArrayInputStream(data), name);
                    if (path == null) {
                        error(MediaErrorCode.TAKEPICTURE_FAIL);
                    } else if (mCallback != null) {
                        mCallback.takePicture(path, name);
                    }
                    try {
                        camera.startPreview();
                    } catch (Exception e) {
                        error(MediaErrorCode.OPEN_PREVIEW_FAIL);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            error(MediaErrorCode.TAKEPICTURE_FAIL);
        }
    }

    /**
     * 开始录像，先录到本地目录，结束后存入沙箱并删除本地文件
     */
    public void startRecord(String dir, String name) {
        if (mCamera == null) {
            error(MediaErrorCode.START_RECORD_FAIL);
            return;
        }
        try {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            mRecordDir = dir;
            mRecordName = name;
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setProfile(CamcorderProfile.get(isFront ? findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
                    : findCamera(Camera.CameraInfo.CAMERA_FACING_BACK), CamcorderProfile.QUALITY_HIGH));
            mMediaRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
            mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            error(MediaErrorCode.START_RECORD_FAIL);
        }
    }

    /**
     * 停止录像并保存
     */
    public void stopRecord() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        try {
            mMediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseRecorder();
        File file = new File(mRecordDir, mRecordName);
        String path = null;
        try {
            InputStream input = new FileInputStream(file);
            try {
                path = saveToContainer(input, mRecordName);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file.delete();
        if (path == null) {
            error(MediaErrorCode.START_RECORD_FAIL);
        } else if (mCallback != null) {
            mCallback.recordStop(path, mRecordName);
        }
    }

    /** 释放摄像头和录像 */
    public void release() {
        if (isRecording) {
            stopRecord();
        }
        releaseRecorder();
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceReady = false;
        release();
    }

    private void startPreview() {
        if (!isSurfaceReady || mCamera != null) {
            return;
        }
        if (Camera.getNumberOfCameras() <= 0) {
            error(MediaErrorCode.NO_CAMERA);
            return;
        }
        int cameraId = findCamera(isFront ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        try {
            mCamera = Camera.open(cameraId < 0 ? 0 : cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            mCamera = null;
            error(MediaErrorCode.OPEN_CAMERA_FAIL);
            return;
        }
        try {
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            applyFlash();
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            error(MediaErrorCode.OPEN_PREVIEW_FAIL);
        }
    }

    private void applyFlash() {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            String mode = isFlash ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
            if (parameters.getSupportedFlashModes() != null && parameters.getSupportedFlashModes().contains(mode)) {
                parameters.setFlashMode(mode);
                mCamera.setParameters(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 存入沙箱文件容器，并加入安全相册列表
     *
     * @return 容器中的路径，失败为 null
     */
    private String saveToContainer(InputStream input, String name) {
        String path = File.separator + name;
        try {
            EMMInternalUtil.getFileContainer(mContext).putFile(input, path, new ProgressListenner() {
                @Override
                public void onProgress(long progress) {
                }
            });
            SharedPreFile album = EMMInternalUtil.getShareFileContainer(mContext, ALBUM_KEY);
            String list = album.getString(ALBUM_KEY, "");
            album.edit().putString(ALBUM_KEY, TextUtils.isEmpty(list) ? path : list + "," + path);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void error(MediaErrorCode code) {
        if (mCallback != null) {
            mCallback.Error(code);
        }
    }
}
