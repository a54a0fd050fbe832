package com.velnevik.icolleague.portal.recorder;

/**
 * 播放结束回调（播放完毕或被停止时，在播放线程中调用）
 */
public interface SpeexPlayerListener {

    void stopPlay();
}
