package com.velnevik.icolleague.portal.recorder;

/**
 * 录音音量回调（录音线程中调用）
 */
public interface SpeexListener {

    /**
     * @param volume 当前一帧的音量，0-100
     */
    void recordingVolume(int volume);
}
