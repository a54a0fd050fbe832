/*
 * Keeps a chat screen's speaker/earpiece toggle in step with the audio mode that MediaPlayerUtil
 * reports, and shows a short notice in an overlay window whenever that mode changes. init() must
 * run first: it finds the toggle views on the Activity, seeds isLoudspeaker from the current mode,
 * builds the overlay, registers a local broadcast receiver and attaches the click listener. Taps
 * and matching broadcasts both update the icon and the notice text. They then post delayed
 * runnables on this Handler that hide the notice after 4 seconds, and for broadcasts also hide the
 * toggle. destoryVoiceModeManager() unregisters the receiver, removes the overlay and nulls the
 * view, window and context references, so the instance cannot be initialised again.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.Constants;

/**
 * Extending Handler lets removeCallbacks and postDelayed run the hide tasks on the Looper of the
 * thread that built this object, so it must be constructed on a thread with a Looper.
 */
public class VoiceModeManager extends Handler {
    private Context context;
    private LinearLayout speakLayout;
    private ImageView speakIcon;
    private TextView speakTv;

    private UpdateSpeakerRunnable speakerRunnable;
    private UpdateToastRunnable toastRunnable;

    private SpeakerReceiver speakerReceiver;
    /**
     * True means MODE_NORMAL (speaker). False means the earpiece modes MODE_IN_CALL or
     * MODE_IN_COMMUNICATION.
     */
    private boolean isLoudspeaker = true;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    private View toastLayout;
    private TextView toastTv;

    public VoiceModeManager(Context context) {
        this.context = context;
    }

    public void init() {
        // The context passed to the constructor must be an Activity, or this cast throws.
        initView((Activity) context);

        // Every mode other than MODE_NORMAL, including ringtone mode, is treated as earpiece here.
        if (MediaPlayerUtil.getMediaMode(context) == AudioManager.MODE_NORMAL) {
            isLoudspeaker = true;
        } else {
            isLoudspeaker = false;
        }

        // initData runs before initListeners because the click handler uses toastLayout, toastTv
        // and toastRunnable, which it creates.
        initData();
        initListeners();
    }

    private void initView(Activity activity) {
        this.speakLayout = (LinearLayout) activity.findViewById(R.id.speaker_phone_layout);
        this.speakIcon = (ImageView) activity.findViewById(R.id.speaker_phone_iv);
        this.speakTv = (TextView) activity.findViewById(R.id.speaker_phone_tv);
    }

    private void initData() {
        speakerRunnable = new UpdateSpeakerRunnable();
        toastRunnable = new UpdateToastRunnable();

        initWindow();
        registerSpeakerReceiver();
    }

    private void initListeners() {
        speakLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between speaker (MODE_NORMAL) and earpiece
                // (MODE_IN_COMMUNICATION), then updates the label, the icon and the notice to
                // match.
                if (isLoudspeaker) {
                    isLoudspeaker = false;
                    MediaPlayerUtil.setMediaMode(context, AudioManager.MODE_IN_COMMUNICATION);

                    speakTv.setText(R.string.message_label_chatfooter_ear_mode);
                    speakIcon.setImageResource(R.drawable.chat_speaker_phone_nor);
                    toastLayout.setVisibility(View.VISIBLE);
                    toastTv.setText(context.getString(R.string.message_label_str_ptt_ear_mode));
                } else {
                    isLoudspeaker = true;
                    MediaPlayerUtil.setMediaMode(context, AudioManager.MODE_NORMAL);

                    speakTv.setText(R.string.message_label_chatfooter_hands_free);
                    speakIcon.setImageResource(R.drawable.chat_speaker_phone_over);
                    toastLayout.setVisibility(View.VISIBLE);
                    toastTv.setText(context.getString(R.string.message_label_str_ptt_speaker_phone_mode));
                }

                // Removing the pending hide first restarts the 4 second timer, so after several
                // quick taps the notice stays up until 4 s after the last one.
                removeCallbacks(toastRunnable);
                postDelayed(toastRunnable, 4000L);
            }
        });
    }

    public void initWindow() {
        try {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            // These flags keep the overlay from taking focus or receiving touches, so taps reach
            // the activity underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.format = PixelFormat.RGBA_8888;
            // x and y are pixel offsets from the gravity anchor; y = 120 places the notice that
            // far below the top edge.
            layoutParams.x = 50;
            layoutParams.y = 120;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // The view is inflated with no parent because it goes straight into the WindowManager
            // rather than into a view tree.
            toastLayout = LayoutInflater.from(context).inflate(R.layout.base_custom_toast, null);
            toastTv = (TextView) toastLayout.findViewById(R.id.toast_msg);
            // The overlay is added once and then hidden; later notices only change its visibility
            // instead of adding and removing the window.
            windowManager.addView(toastLayout, layoutParams);
            toastLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isLoudspeaker() {
        return isLoudspeaker;
    }

    public void registerSpeakerReceiver() {
        speakerReceiver = new SpeakerReceiver();

        IntentFilter changeFilter = new IntentFilter();
        // The same action string is compared again in onReceive before any work is done.
        changeFilter.addAction(Constants.getStartPlayVoiceReceiverAction(context));
        LocalBroadcastManager.getInstance(context).registerReceiver(speakerReceiver, changeFilter);
    }


    /**
     * Does the same as the receiver but always hides the toggle after 2000 ms instead of using an
     * intent extra.
     */
    private void setMode() {
        // If the mode is none of the listed cases, the speaker text is shown and the icon and
        // isLoudspeaker are left as they were.
        String toastStr = context.getString(R.string.message_label_str_ptt_speaker_phone_mode);
        int mode = MediaPlayerUtil.getMediaMode(context);
        switch (mode) {
            case AudioManager.MODE_NORMAL:
                isLoudspeaker = true;
                toastStr = context.getString(R.string.message_label_str_ptt_speaker_phone_mode);
                speakIcon.setImageResource(R.drawable.chat_speaker_phone_over);
                break;
            case AudioManager.MODE_IN_CALL:
            case AudioManager.MODE_IN_COMMUNICATION:
                isLoudspeaker = false;
                toastStr = context.getString(R.string.message_label_str_ptt_ear_mode);
                speakIcon.setImageResource(R.drawable.chat_speaker_phone_nor);
                break;
        }

        toastLayout.setVisibility(View.VISIBLE);
        toastTv.setText(toastStr);
        removeCallbacks(speakerRunnable);
        removeCallbacks(toastRunnable);
        postDelayed(toastRunnable, 4000L);
        postDelayed(speakerRunnable, 2000);
    }


    class SpeakerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // Here context is the receiver's parameter, not the field, so this still works
            // whatever the field holds.
            if (TextUtils.equals(action, Constants.getStartPlayVoiceReceiverAction(context))) {
                String toastStr = context.getString(R.string.message_label_str_ptt_speaker_phone_mode);

                int mode = MediaPlayerUtil.getMediaMode(context);
                switch (mode) {
                    case AudioManager.MODE_NORMAL:
                        isLoudspeaker = true;
                        toastStr = context.getString(R.string.message_label_str_ptt_speaker_phone_mode);
                        speakIcon.setImageResource(R.drawable.chat_speaker_phone_over);
                        break;
                    case AudioManager.MODE_IN_CALL:
                    case AudioManager.MODE_IN_COMMUNICATION:
                        isLoudspeaker = false;
                        toastStr = context.getString(R.string.message_label_str_ptt_ear_mode);
                        speakIcon.setImageResource(R.drawable.chat_speaker_phone_nor);
                        break;
                }

                toastLayout.setVisibility(View.VISIBLE);
                toastTv.setText(toastStr);

                // The extra is read as seconds and multiplied below; for example, time = 3 hides
                // the toggle after 3000 ms.
                int second = intent.getIntExtra("time", 5000);
                removeCallbacks(speakerRunnable);
                removeCallbacks(toastRunnable);
                postDelayed(toastRunnable, 4000L);
                postDelayed(speakerRunnable, second * 1000);
            }
        }
    }

    /**
     * The null check covers a post that runs after destroy has cleared speakLayout, since destroy
     * does not remove pending callbacks.
     */
    class UpdateSpeakerRunnable implements Runnable {
        @Override
        public void run() {
            if (speakLayout != null) {
                speakLayout.setVisibility(View.GONE);
            }
        }
    }

    class UpdateToastRunnable implements Runnable {
        @Override
        public void run() {
            if (toastLayout != null) {
                toastLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * After destroy, context is null, so a second call does nothing.
     */
    private void unregisterSpeakerReceiver() {
        if (speakerReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(speakerReceiver);
        }
    }

    private void destoryWindowView() {
        try {
            // The view is removed only while it is still attached (it has a parent); any error
            // during removal is ignored.
            if (windowManager != null && toastLayout != null && toastLayout.getParent() != null)
                windowManager.removeView(toastLayout);
        } catch (Exception e) {
        }

        speakerRunnable = null;
        toastRunnable = null;
        speakLayout = null;
        speakIcon = null;
        speakTv = null;
        speakerReceiver = null;
        windowManager = null;
        layoutParams = null;
        toastLayout = null;
        toastTv = null;
        // Once context is null, init() and the click handler can no longer be used on this
        // instance.
        context = null;
    }

    public void destoryVoiceModeManager() {
        // Unregistering must come first because it needs context, which destoryWindowView clears.
        unregisterSpeakerReceiver();
        destoryWindowView();
    }


}
