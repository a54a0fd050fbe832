/*
 * Plays a chat voice message inside an image view, downloading the audio file first when it is not
 * yet on disk. startPlayVoice stores the message and sender flag, then posts message 3 to the
 * handler, which either plays a local .spx file or starts a download. When the download reports
 * success, notifyMessage drops the observer and posts message 3 again, so the file check runs a
 * second time. Playing swaps in an animated drawable, starts the shared SpeexPlayer and sends a
 * local broadcast; the player's stop callback posts 1 or 0 to restore the static icon.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague.portal.recorder.SpeexPlayerListener;
import com.velnevik.icolleague2.cmp.message.service.resource.ICResourceControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FilePathUtil;

import java.io.File;
import java.util.Date;

public class AudioImageView extends ImageView implements IResourceObserver {

    public static final String TAG = "AudioImageView";
    /**
     * Kept from whichever constructor ran, so playVoice has a context for the broadcast and the
     * finish sound.
     */
    private Context context;

    public void setmChatAdapterOperate(ChatAdapterOperate mChatAdapterOperate) {
        this.mChatAdapterOperate = mChatAdapterOperate;
    }

    protected ChatAdapterOperate mChatAdapterOperate;
    /**
     * Set by startPlayVoice together with messageUiVo and read when message 3 is handled; true
     * selects the self-side animation and icon.
     */
    private boolean isSelf;
    private MessageUiVo messageUiVo;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the view, so messages
     * posted from the download callback or the player's stop listener are handled there. Codes 1
     * and 0 restore the static own or other-party icon, 3 plays or downloads the current message,
     * and anything else redraws.
     */
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 1:
                    AudioImageView.this.setImageResource(R.drawable.skin_aio_ptt_record_user_nor);
                    break;

                case 0:
                    AudioImageView.this.setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
                    break;

                case 3:

                    String fileName = messageUiVo.getFileName();
                    String recordTime = messageUiVo.getVoiceTime();
                    String path = FilePathUtil.getInstance().getAudioPath() + fileName;
                    File files = new File(path);
                    // An empty file counts as missing and is downloaded again; an existing file
                    // whose name lacks .spx is neither played nor downloaded.
                    if (files.exists() && files.length() > 0) {
                        if (fileName.contains(".spx")) {
                            playVoice(fileName, isSelf, context, recordTime);
                        }
                    } else {  // 文件不存在
                        downloadVoiceFile(messageUiVo);
                    }

                    break;
                default:
                    AudioImageView.this.invalidate();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public AudioImageView(Context context, AttributeSet attrs, int defStyle,
                          int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
    }

    public AudioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public AudioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AudioImageView(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Progress is logged for every update, but only a successful download leads to playback;
     * failures and other methods are ignored and the observer stays registered.
     */
    @Override
    public void notifyMessage(ResourceMessage resourceMessage) {

        Log.i("AudioImageView", "progress:" + resourceMessage.getProgress());
        ResourceTaskMethod method = resourceMessage.getMethod();

        if (resourceMessage.isSuccess() && method.equals(ResourceTaskMethod.DOWNLOAD)) {
            disposeDownloadMessage(resourceMessage);
        }
    }

    /**
     * 处理下载的通知消息
     *
     * @param resourceMessage
     */
    private void disposeDownloadMessage(ResourceMessage resourceMessage) {
        String messageId = resourceMessage.getMessageId();
        String tempAttachId = resourceMessage.getTempAttachId();
        // Unregisters with the attachment and message ids that downloadVoiceFile stored in the
        // task, so this view gets no further updates for that download.
        ResourceMessageSubject.getInstance().removeObserver(tempAttachId, messageId);
        //确定语音文件下载完成，在通知调用播放语音的功能
        android.os.Message handlerMessage = new android.os.Message();
        handlerMessage.what = 3;
        handler.sendMessage(handlerMessage);
    }

    /**
     * The work is posted to the handler instead of done inline, so the file check, download and
     * playback start on the handler's thread.
     */
    public void startPlayVoice(MessageUiVo curMessageUiVo, boolean isSelf) {
        this.messageUiVo = curMessageUiVo;
        this.isSelf = isSelf;
        android.os.Message handlerMessage = new android.os.Message();
        handlerMessage.what = 3;
        handler.sendMessage(handlerMessage);
    }

    /**
     * 未下载的情况下，需要先进行下载文件
     *
     * @param messageUiVo
     */
    private void downloadVoiceFile(MessageUiVo messageUiVo) {
        String messageId = messageUiVo.getMessageId();
        String attachId = messageUiVo.getAttachId();
        String chatId = messageUiVo.getChatId();
        // 下载语音
        String fileName = messageUiVo.getFileName();
        String dest = FilePathUtil.getInstance().getAudioPath() + fileName;

        // The task downloads into the same audio directory path that message 3 checks, so a
        // finished download is found on the next check.
        ResourceTask resourceTask = new ResourceTask();
        resourceTask.setAdded(new Date());
        resourceTask.setMessageId(messageId);
        resourceTask.setChatId(chatId);
        resourceTask.setTempAttachId(attachId);
        resourceTask.setSourceFilePath(dest);
        resourceTask.setMethod(ResourceTaskMethod.DOWNLOAD);
        String downloadUrl = ConfigUtil.getInst().getDownloadUrl(attachId);
        resourceTask.setUrl(downloadUrl);
        // Registered under the attachment and message ids that disposeDownloadMessage later
        // removes.
        ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
        ICResourceControl.getInstance().download(chatId, resourceTask);
    }

    private void playVoice(String fileName, final boolean isSelf, Context ctx, String lenth) {
        // Without a stored length the broadcast carries 3000; otherwise double quotes are stripped
        // before parsing, so a value of 12" becomes 12.
        int recordTime = 3000;
        if (!TextUtils.isEmpty(lenth)) {
            recordTime = Integer.parseInt(lenth.replaceAll("\"", ""));
        }

        //设置动画
        if (isSelf) {
            setImageResource(R.drawable.self_record_animation_list);
        } else {
            setImageResource(R.drawable.other_record_animation_list);
        }
        // The drawables set just above must be animation lists, because getDrawable is cast to
        // AnimationDrawable here.
        final AnimationDrawable animation = (AnimationDrawable) getDrawable();
        // Looping is turned on so the animation keeps running until stopPlay stops it, instead of
        // playing through once.
        animation.setOneShot(false);
        if (animation.isRunning()) {
            animation.stop();
        }
        animation.start();
        try {
            final Context context = ctx;
            SpeexPlayerListener speexPlayerListener = new SpeexPlayerListener() {

                @Override
                public void stopPlay() {
                    // Called by SpeexPlayer when playback ends: plays the finish sound, stops the
                    // loop, and posts 1 or 0 so the handler swaps the animation for the matching
                    // static icon.
                    MediaPlayerUtil.playPlayFinishRecordVoice(context);
                    if (animation.isRunning()) {
                        animation.stop();
                    }
                    android.os.Message handlerMessage = new android.os.Message();
                    // 其中1表示自己说的,0表示对方
                    if (isSelf) {
                        handlerMessage.what = 1;
                    } else {
                        handlerMessage.what = 0;
                    }
                    handler.sendMessage(handlerMessage);
                }
            };
            // Set before playback starts so the end of this play reaches this view's stopPlay.
            SpeexPlayer.getIntance().setSpeexPlayerListener(speexPlayerListener);
            String lastPlayVoicePath = CacheUtil.getInstance()
                    .getLasgSpx();
            String fullFileName = FilePathUtil.getInstance().getAudioPath() + fileName;
            // The last played path is cached; the same file again goes to startReplay, and any
            // other file is saved as the new last path before startPlay.
            if (lastPlayVoicePath.equals(fullFileName)) {
                SpeexPlayer.getIntance().startReplay(fullFileName);
            } else {
                CacheUtil.getInstance().saveLastSpx(fullFileName);
                SpeexPlayer.getIntance().startPlay(fullFileName);
            }

            //开始播放语音，需要通知
            Intent startVoiceIntent = new Intent();
            // The local broadcast announces the start of playback, with the length found above as
            // the "time" extra.
            startVoiceIntent.setAction(Constants.getStartPlayVoiceReceiverAction(context));
            startVoiceIntent.putExtra("time", recordTime);
            LocalBroadcastManager.getInstance(context).sendBroadcast(startVoiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
