/*
 * Routes audio between the loudspeaker and the earpiece from proximity-sensor readings, but only
 * while the cached speaker preference is on. register stores the AudioManager and subscribes the
 * inner listener to the default proximity sensor. Each reading calls setSpeakerPhoneOn to change
 * speakerphone state, audio mode and volume, then reports the new route to an optional
 * onSpeakerListener. register must run first, since setSpeakerPhoneOn uses the stored
 * AudioManager; unregister stops the readings.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;

import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

public class AudioModeManger {
    private SensorManager sensorManager;
    private Sensor mProximiny;
    private AudioManager audioManager;

    private onSpeakerListener mOnSpeakerListener;

    private SensorEventListener mDistanceSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // A reading at or beyond the sensor's maximum range is taken as nothing near the
            // device, so output goes to the loudspeaker; anything closer selects the earpiece.
            if (event.values[0] >= mProximiny.getMaximumRange()) {// 扬声器
                if (CacheUtil.getInstance().getSpeakerPhoneOn()) {
                    int mediaMode = MediaPlayerUtil.getMediaMode(ICContext.getInstance().getAndroidContext());
                    // Acts only when the mode is not already normal, so repeated far readings do
                    // not notify again: after a near reading sets communication mode, the first
                    // far reading restores normal mode and reports true, and the next far reading
                    // finds normal mode and does nothing.
                    if (mediaMode != AudioManager.MODE_NORMAL) {
                        MediaPlayerUtil.setMediaMode(ICContext.getInstance().getAndroidContext(), AudioManager.MODE_NORMAL);
                        setSpeakerPhoneOn(true);
                        if (mOnSpeakerListener != null) {
                            mOnSpeakerListener.onSpeakerChanged(true);
                        }
                    }
                }
            } else {// 听筒
                // Unlike the far branch there is no mode check here, so every near reading
                // reapplies the earpiece settings and reports false again.
                if (CacheUtil.getInstance().getSpeakerPhoneOn()) {
                    setSpeakerPhoneOn(false);
                    if (mOnSpeakerListener != null) {
                        mOnSpeakerListener.onSpeakerChanged(false);
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void setOnSpeakerListener(onSpeakerListener mOnSpeakerListener) {
        // A null argument is ignored, so a listener already set cannot be cleared this way.
        if (mOnSpeakerListener != null) {
            this.mOnSpeakerListener = mOnSpeakerListener;
        }
    }

    public interface onSpeakerListener {
        public void onSpeakerChanged(boolean flag);
    }

    public AudioModeManger() {
    }

    public void register(Context mContext) {
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null && mDistanceSensorListener != null) {
            mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            sensorManager.registerListener(mDistanceSensorListener, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        // Does nothing if register never ran, since sensorManager is still null then.
        if (sensorManager != null && mDistanceSensorListener != null) {
            sensorManager.unregisterListener(mDistanceSensorListener);
        }
    }

    // 切换扬声器和听筒
    private void setSpeakerPhoneOn(boolean speakeron) {
        if (speakeron) {// 扬声器
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
        } else {// 听筒
            audioManager.setSpeakerphoneOn(false);
            // API 21 and later use communication mode and older releases in-call mode; both then
            // raise the voice-call stream to its maximum, with flag 0 showing no volume UI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //5.0+
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);

            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
                        0);
            }
        }
    }
}
