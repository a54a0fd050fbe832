/*
 * Plays short chat videos in a VideoSurfaceView, first downloading the file when the local copy is
 * missing or too short. The public entry points only store settings and post a message; the
 * handler then does the file checks, playback and progress updates on the thread that created the
 * view. Downloads go through ICResourceControl, with this view registered on
 * ResourceMessageSubject. notifyMessage passes progress to the RoundProgressBar and, once a
 * download finishes, posts PLAY_VIDEO with the saved path. Successful uploads reported to the same
 * observer are completed by sending the video message and replacing the temporary attachment id
 * with the real one.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.velnevik.icolleague2.cmp.message.service.resource.ICResourceControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MessageServiceUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.view.RoundProgressBar;
import com.velnevik.icolleague2.view.VideoSurfaceView;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class LittleVideoView extends VideoSurfaceView implements IResourceObserver {
    public static final String TAG = "LittleVideoView";
    /**
     * Handler message codes. The two START codes begin playback, PLAY_VIDEO plays a finished
     * download, the progress code carries the progress value in arg1, and SET_VIDEO_BACKGROUND
     * clears the black backdrop.
     */
    public static final int VIDEO_DOWNLAOD_PROGRESS = 12;
    public static final int START_PLAY_VIDEO = 0;
    // 根据视频地址播放
    public static final int START_PLAY_VIDEO_BY_URL = 1;
    public static final int PLAY_VIDEO = 11;
    public static final int SET_VIDEO_BACKGROUND = 13;
    private RoundProgressBar mRoundProgressBar;
    /**
     * Passed to setVideoPath each time playback starts; both entry points set it.
     */
    private Boolean isSilence;
    private MessageUiVo messageUiVo;
    /**
     * Used only by the by-URL path. An empty name falls back to the id plus ".mp4", and a size of
     * 0 or less (the default is -1) never counts as a complete file.
     */
    private String videoFileName = "";
    private long videoFileSize = -1;


    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case START_PLAY_VIDEO:
                    messageUiVo = (MessageUiVo) msg.obj;
                    String fileName = messageUiVo.getFileName();
                    // A name that isPlainFileName rejects ends handling here, with no playback and
                    // no download.
                    if (!isPlainFileName(fileName)) {
                        break;
                    }
                    File f = new File(FilePathUtil.getInstance().getVideoPath() + fileName);
                    // The local file counts as complete once its length reaches the message's file
                    // size. For example, 2 MB expected and 1.5 MB on disk means the file is
                    // downloaded again.
                    if (f.exists() && f.length() >= messageUiVo.getFileSize()) {
                        if (mRoundProgressBar != null) {
                            mRoundProgressBar.setVisibility(View.GONE);
                        }
                        setVideoPath(f.getAbsolutePath(), isSilence);
                        requestFocus();
                        start();
                        handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);
                    } else {
                        // Black covers the view while downloading; the SET_VIDEO_BACKGROUND
                        // message posted after playback starts makes the background transparent
                        // again.
                        setBackgroundColor(Color.BLACK);
                        downloadVideo(messageUiVo);
                    }
                    break;
                case VIDEO_DOWNLAOD_PROGRESS:
                    if (mRoundProgressBar != null) {
                        mRoundProgressBar.setProgress(msg.arg1);
                    }
                    break;
                case PLAY_VIDEO:
                    if (mRoundProgressBar != null) {
                        mRoundProgressBar.setVisibility(View.GONE);
                    }
                    try {
                        setVideoPath((String) msg.obj, isSilence);
                        requestFocus();
                        start();
                        handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case START_PLAY_VIDEO_BY_URL:
                    // Holds the value passed as filePath to playVideoByUrl. It names the file only
                    // when no name was given, and it always serves as the download id.
                    String videoId = (String) msg.obj;
                    if (TextUtils.isEmpty(videoFileName)) {
                        videoFileName = videoId + ".mp4";
                    }
                    if (!isPlainFileName(videoFileName)) {
                        break;
                    }
                    final String filePath = FilePathUtil.getInstance().getVideoPath() + videoFileName;
                    File file = new File(filePath);
                    // Unlike START_PLAY_VIDEO, this check also requires a positive expected size,
                    // so an unknown size leads to a download.
                    if (file.exists() && videoFileSize > 0 && file.length() >= videoFileSize) {
                        if (mRoundProgressBar != null) {
                            mRoundProgressBar.setVisibility(View.GONE);
                        }
                        setVideoPath(file.getAbsolutePath(), isSilence);
                        requestFocus();
                        start();
                        handler.sendEmptyMessageDelayed(SET_VIDEO_BACKGROUND, 400);
                    } else {
                        try {
                            // Creates the empty target file before downloading; a failure here is
                            // only logged, and the download still starts.
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        setBackgroundColor(Color.BLACK);
                        downloadVideoById(videoId, filePath);
                    }
                    break;
                case SET_VIDEO_BACKGROUND:
                    setBackgroundColor(Color.TRANSPARENT);
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    public LittleVideoView(Context context) {
        super(context);
    }

    public LittleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LittleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRoundProgressBar(RoundProgressBar roundProgressBar) {
        mRoundProgressBar = roundProgressBar;
    }

    /**
     * Returns true for null, and for names that contain no slash or backslash and are not "." or
     * "..". For example, "a.mp4" passes, while "../a.mp4" and "x/y" fail.
     */
    private static boolean isPlainFileName(String name) {
        return name == null || (name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !name.equals(".") && !name.equals(".."));
    }

    @Override
    public void notifyMessage(ResourceMessage resourceMessage) {
        Log.i(TAG, "progress:" + resourceMessage.getProgress());
        ResourceTaskMethod resourceTaskMethod = resourceMessage.getMethod();
        android.os.Message msg = new android.os.Message();
        msg.what = VIDEO_DOWNLAOD_PROGRESS;
        msg.arg1 = (int) resourceMessage.getProgress();
        this.handler.sendMessage(msg);
        if (resourceMessage.isSuccess()) {
            if (resourceTaskMethod.equals(ResourceTaskMethod.DOWNLOAD)) {
                disposeDownloadMessage(resourceMessage);
            } else {
                disposeUploadMessage(resourceMessage);
            }

        }
    }

    /**
     * Completes a successful upload. The temporary attachment id finds the observer and the
     * attachment row, and the real id goes into the sent message and the stored records.
     */
    private void disposeUploadMessage(ResourceMessage resourceMessage) {
        String chatId = resourceMessage.getChatId();
        String messageId = resourceMessage.getMessageId();
        String attachId = resourceMessage.getAttachId();
        String tempAttached = resourceMessage.getTempAttachId();
        // 删除观察者
        ResourceMessageSubject.getInstance().removeObserver(tempAttached, messageId);
        // 发送消息
        MessageServiceUtil.sendVideoMessage(chatId, messageId, attachId);
        // 更新attachID
        MessageDBUtil.getInstance().updateAttachMessage(messageId, attachId);
        // 更新临时AttachID 为 真实的AttachID
        AttachDBUtil.getInstance().updateAttach(tempAttached, attachId);
    }

    /**
     * Plays the downloaded file by posting its source path as PLAY_VIDEO, so playback starts on
     * the handler's thread.
     */
    private void disposeDownloadMessage(ResourceMessage resourceMessage) {
        String messageId = resourceMessage.getMessageId();
        String tempAttached = resourceMessage.getTempAttachId();
        android.os.Message msg = new android.os.Message();
        msg.what = PLAY_VIDEO;
        msg.obj = resourceMessage.getSourceFilePath();
        this.handler.sendMessage(msg);
    }

    /**
     * Stores the message and the silence flag, then posts START_PLAY_VIDEO so the file check and
     * playback run in the handler.
     */
    public void playVideo(MessageUiVo messageUiVo, Boolean isSilence) {
        this.messageUiVo = messageUiVo;
        this.isSilence = isSilence;
        android.os.Message msg = new android.os.Message();
        msg.what = START_PLAY_VIDEO;
        msg.obj = messageUiVo;
        this.handler.sendMessage(msg);
    }

    /**
     * 根据视频地址播放
     */
    public void playVideoByUrl(String filePath, String videoFileName, long videoFileSize, Boolean isSilence) {
        // The name and size are stored before the message is sent, so the handler already sees
        // them when it runs.
        this.isSilence = isSilence;
        android.os.Message msg = new android.os.Message();
        msg.what = START_PLAY_VIDEO_BY_URL;
        msg.obj = filePath;
        this.videoFileName = videoFileName;
        this.videoFileSize = videoFileSize;
        this.handler.sendMessage(msg);
    }

    /**
     * Downloads into the video directory under the message's file name, using the attachment id
     * for the URL. The view registers with the same attachment and message ids so notifyMessage
     * receives this task's progress.
     */
    public void downloadVideo(MessageUiVo messageUiVo) {
        String messageId = messageUiVo.getMessageId();
        String tempAttachID = messageUiVo.getAttachId();
        String chatId = messageUiVo.getChatId();
        String fileName = messageUiVo.getFileName();
        if (!isPlainFileName(fileName)) {
            return;
        }
        String fullFileName = FilePathUtil.getInstance().getVideoPath() + fileName;
        ResourceTask resourceTask = new ResourceTask();
        resourceTask.setAdded(new Date());
        resourceTask.setMessageId(messageId);
        resourceTask.setChatId(chatId);
        resourceTask.setTempAttachId(tempAttachID);
        resourceTask.setSourceFilePath(fullFileName);
        resourceTask.setMethod(ResourceTaskMethod.DOWNLOAD);
        resourceTask.setUrl(ConfigUtil.getInst().getDownloadUrl(tempAttachID));
        ResourceMessageSubject.getInstance().addObserver(this, tempAttachID, messageId);
        ICResourceControl.getInstance().download(chatId, resourceTask);
        ICResourceControl.getInstance().setFirstTaskChatId(chatId);
    }

    /**
     * 根据视频ID下载
     */
    public void downloadVideoById(String videoId, String fullFileName) {
        ResourceTask resourceTask = new ResourceTask();
        resourceTask.setAdded(new Date());
        resourceTask.setMessageId(videoId);
        resourceTask.setChatId(videoId);
        resourceTask.setTempAttachId(videoId);
        resourceTask.setSourceFilePath(fullFileName);
        resourceTask.setMethod(ResourceTaskMethod.DOWNLOAD);
        resourceTask.setUrl(ConfigUtil.getInst().getDownloadUrl(videoId));
        ResourceMessageSubject.getInstance().addObserver(this, videoId, videoId);
        ICResourceControl.getInstance().download(videoId, resourceTask);
        ICResourceControl.getInstance().setFirstTaskChatId(videoId);
    }

}
