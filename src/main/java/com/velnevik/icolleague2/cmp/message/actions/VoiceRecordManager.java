/*
 * Runs push-to-talk voice recording. start() shows the recording overlay and writes a Speex
 * recording to a randomly named file under the audio path on a background thread, then starts a
 * one-second timer measured from that moment. The timer thread and the recorder's volume callback
 * pass work to handleMessage on this Handler with message codes: 17 for volume, 1 for countdown
 * text in the last ten seconds, and 256 when 60 seconds are reached. At that limit the recording
 * is stopped and, when a network is connected, handed to the RecordOperate given to start().
 * init() must run first to look up the views; stop(), stopRecordCountDown() and
 * showRecordShortLayout() let the caller end or abandon a recording.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague.portal.recorder.SpeexListener;
import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague.portal.recorder.SpeexRecorder;
import com.velnevik.icolleague2.baseutil.DialogUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.view.AudioRecordingAnimationView;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音控制类
 *
 */
public class VoiceRecordManager extends Handler {
    /**
     * Null while no countdown is running; startRecordCountDown cancels any earlier timer before
     * setting a new one.
     */
    private Timer recordTimer;
    private Context context;
    private long startRecord;
    private long overRecord;
    /**
     * Whole seconds since the countdown started, written on the timer's thread.
     */
    private int recordSecond;
    private View voiceView;
    private LinearLayout tooShortLayout;
    private FrameLayout recordAudioLayout;
    private TextView cancelRecordTv;
    private LinearLayout loadingLayout;
    private AudioRecordingAnimationView volumeAnimView;//录音动画
    private ImageView volumeIv;
    private RelativeLayout animAreaLayout;
    private RelativeLayout cancelAreaLayout;
    /**
     * Points to the file of the latest start(); it is replaced on every start and is null before
     * the first one.
     */
    private File voiceFile;
    private String recordFileName;
    /**
     * Set by start(); only the 60-second limit path in handleMessage calls it.
     */
    public RecordOperate mRecordOperate;

    private Runnable mSleepTask = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    private SpeexRecorder recorderInstance;

    /**
     * The two area layouts are passed in here, while every other view is looked up in initView.
     */
    public VoiceRecordManager(Context context, RelativeLayout animAreaLayout, RelativeLayout cancelAreaLayout) {
        this.context = context;
        this.animAreaLayout = animAreaLayout;
        this.cancelAreaLayout = cancelAreaLayout;
    }

    public void init() {
        // The context must be an Activity, or this cast throws.
        initView((Activity) context);
    }

    private void initView(Activity activity) {
        this.volumeAnimView = (AudioRecordingAnimationView) activity.findViewById(R.id.voice_rcd_hint_anim2);
        this.cancelRecordTv = (TextView) activity.findViewById(R.id.cancel_rcd_tv);
        this.voiceView = activity.findViewById(R.id.void_rcd_hint_window);
        this.volumeIv = (ImageView) activity.findViewById(R.id.voice_rcd_hint_anim);
        this.tooShortLayout = (LinearLayout) activity.findViewById(R.id.voice_rcd_hint_tooshort);
        this.loadingLayout = (LinearLayout) activity.findViewById(R.id.voice_rcd_hint_loading);
        this.recordAudioLayout = (FrameLayout) activity.findViewById(R.id.voice_rcd_hint_rcding);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 256:
                // The timer is cancelled first so that no further 1 or 256 messages arrive. The
                // recording is then stopped before its path is reported.
                stopRecordCountDown();
                CacheUtil.getInstance().setCountDown(true);
                recordAudioLayout.setVisibility(View.GONE);
                stop();
                MediaPlayerUtil.playSendOverRecordVoice(this.context);

                if (NetWorkUtil.isNetworkConnected(context)) {
                    String voiceFileStr = voiceFile.getPath();
                    String fileName = FilePathUtil.getInstance().getFileName(voiceFileStr);
                    if (mRecordOperate != null) {
                        // The duration is fixed at "60" because this branch runs only when the
                        // 60-second limit is reached.
                        mRecordOperate.recordFinish(fileName, voiceFileStr, "60");
                    }
                } else {
                    // With no network, the file is not passed on and only a toast is shown; the
                    // overlay is hidden in both cases.
                    DialogUtil.showCustomToast(context, context.getString(R.string.base_toast_check_network), Gravity.CENTER);
                }

                voiceView.setVisibility(View.GONE);
                break;
            case 1:
                // arg1 carries the elapsed second, so the cue sound plays only once, at second 50.
                if (msg.arg1 == 50) {
                    MediaPlayerUtil.playPlayFinishRecordVoice(context);
                }

                String countDown = msg.obj.toString();

                if (countDown != null && !"".equals(countDown)) {
                    cancelRecordTv.setText(countDown);
                }
                break;
            case 17:
                // obj is the boxed Integer volume from the recorder listener; it is turned into a
                // string and parsed back to an int.
                String voiceVolumeValue = msg.obj.toString();
                if (voiceVolumeValue != null && !"".equals(voiceVolumeValue)) {
                    int voiceVolume = Integer.parseInt(msg.obj.toString());
                    volumeAnimView.updateAnim(voiceVolume);
                }
                break;
        }

        super.handleMessage(msg);
    }

    //实时提示录制时间
    public void startRecordCountDown() {
        stopRecordCountDown();

        recordTimer = new Timer();
        startRecord = System.currentTimeMillis();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                overRecord = System.currentTimeMillis();
                // Integer division truncates, so 50,999 ms counts as 50.
                recordSecond = (int) ((overRecord - startRecord) / 1000);
                // Exactly 60 sends the limit message, 50 to 59 sends countdown text, and below 50
                // nothing is sent. For example, second 57 formats 60 - 57 = 3 into the text.
                if (recordSecond == 60) {
                    Message msg = new Message();
                    msg.what = 256;
                    // sendMessage queues the work onto this Handler's thread, so the views are not
                    // touched from the timer thread.
                    sendMessage(msg);
                } else if (recordSecond >= 50) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = recordSecond;
                    msg.obj = String.format(context.getString(R.string.message_label_audio_time), 60 - recordSecond);
                    sendMessage(msg);
                }
            }
        };

        // schedule参数说明：TimerTask定时器要执行的任务；delay（long型）：开始执行之后，要延迟多少毫秒才开始执行；period（long型）：执行完一次任务后，要经过多少毫秒才开始执行下一次任务。
        recordTimer.schedule(task, 0l, 1000l);// 1000毫秒执行一次task
    }

    public void stopRecordCountDown() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        // Resetting the hint text clears any countdown text left from seconds 50 to 59.
        setCancelRecordText();
    }

    //录制结束关闭录制器
    public void stopSpeexRecord() {
        if (recorderInstance != null) {
            // Recording is switched off before stopRecord is called on the recorder.
            recorderInstance.setRecording(false);
            recorderInstance.stopRecord();
        }
    }

    //结束语音播放
    public void stopPlay() {
        try {
            SpeexPlayer.getIntance().stopPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //开始录制
    public void start(RecordOperate mRecordOperate) {
        this.mRecordOperate = mRecordOperate;

        recordAudioLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        voiceView.setVisibility(View.VISIBLE);
        tooShortLayout.setVisibility(View.GONE);

        // After 300 ms this swaps the loading view for the recording view, unless the shared
        // too-short flag that showRecordShortLayout clears is still set.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!CacheUtil.getInstance().isVoiceTooShort()) {
                    loadingLayout.setVisibility(View.GONE);

                    cancelRecordTv.setText(context.getResources().getString(R.string.message_label_chatfooter_cancel_rcd));
                    animAreaLayout.setVisibility(View.VISIBLE);
                    cancelAreaLayout.setVisibility(View.GONE);
                    recordAudioLayout.setVisibility(View.VISIBLE);
                }
            }
        }, 300);

        // 生成录制文件路径
        recordFileName = FileUtil.getRandomFileName();
        // voiceFile and the recorder below are built from the same path, so getVoiceFile() names
        // the file being written.
        voiceFile = new File(FilePathUtil.getInstance().getAudioPath() + recordFileName);

        // 开始录音
        if (recorderInstance != null) {
            // Any previous recorder is stopped and dropped, so only one writes at a time.
            recorderInstance.stopRecord();
            recorderInstance = null;
        }

        recorderInstance = new SpeexRecorder(FilePathUtil.getInstance().getAudioPath() + recordFileName);
        recorderInstance.setSpeechListener(new SpeexListener() {
            @Override
            public void recordingVolume(int volume) {
                Message msg = new Message();
                msg.what = 17;
                msg.obj = volume;
                sendMessage(msg);
            }
        });

        // The recorder runs as a Runnable on its own thread; recording is switched on and the
        // countdown starts after that thread is started.
        new Thread(recorderInstance).start();
        recorderInstance.setRecording(true);
        startRecordCountDown();
    }

    public void stop() {
        // This does not cancel the countdown timer; callers that end recording early must also
        // call stopRecordCountDown().
        recordAudioLayout.setVisibility(View.GONE);
        voiceView.setVisibility(View.GONE);
        removeCallbacks(mSleepTask);
        stopSpeexRecord();
        // Resets the volume image to its first frame for the next recording.
        volumeIv.setImageResource(R.drawable.amp1);
    }

    public void setCancelRecordText() {
        if (cancelRecordTv != null) {
            cancelRecordTv.setText(context.getResources().getString(R.string.message_label_chatfooter_cancel_rcd));
        }
    }

    //录制时间太短提示
    public void showRecordShortLayout() {
        loadingLayout.setVisibility(View.GONE);
        tooShortLayout.setVisibility(View.VISIBLE);

        // After 500 ms the notice and overlay are hidden, the recorder is stopped and the
        // too-short flag read by start() is cleared.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                tooShortLayout.setVisibility(View.GONE);

                voiceView.setVisibility(View.GONE);
                stopSpeexRecord();
                CacheUtil.getInstance().setVoiceTooShort(false);
            }
        }, 500);
    }

    public File getVoiceFile() {
        return voiceFile;
    }

    /**
     * Receives the file name, full path and duration text of a finished recording.
     */
    public interface RecordOperate {
        public void recordFinish(String fileName, String voiceFileStr, String voiceTime);
    }
}
