package com.velnevik.icolleague.portal.encode;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.velnevik.icolleague.portal.recorder.SpeexPlayerListener;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 播放 Ogg Speex (.spx) 文件：逐页读取，跳过头和注释两个包，其余每个包解码成 PCM 送 AudioTrack 播放。
 * setPaused(true) 或线程被中断时停止。
 */
public class SpeexDecoder {

    private static final int SAMPLE_RATE = 8000;

    private final File srcFile;
    private volatile boolean paused = false;

    public SpeexDecoder(File srcFile) {
        this.srcFile = srcFile;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * 解码并播放，结束（播完、停止或出错）时回调 listener.stopPlay()
     */
    public void decode(SpeexPlayerListener listener) {
        Speex speex = null;
        AudioTrack track = null;
        DataInputStream in = null;
        try {
            speex = new Speex();
            speex.init();
            int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBuffer * 2, AudioTrack.MODE_STREAM);
            track.play();

            in = new DataInputStream(new FileInputStream(srcFile));
            short[] pcm = new short[1024];
            int packetNo = 0;
            byte[] header = new byte[27];
            byte[] pending = new byte[0];
            while (!paused && !Thread.currentThread().isInterrupted()) {
                try {
                    in.readFully(header);
                } catch (EOFException e) {
                    break;
                }
                if (header[0] != 'O' || header[1] != 'g' || header[2] != 'g' || header[3] != 'S') {
                    throw new IOException("not an ogg page");
                }
                int segments = header[26] & 0xFF;
                byte[] table = new byte[segments];
                in.readFully(table);
                for (int i = 0; i < segments; i++) {
                    int len = table[i] & 0xFF;
                    byte[] data = new byte[pending.length + len];
                    System.arraycopy(pending, 0, data, 0, pending.length);
                    in.readFully(data, pending.length, len);
                    if (len == 255) {
                        // 包跨段，继续累积
                        pending = data;
                        continue;
                    }
                    pending = new byte[0];
                    packetNo++;
                    if (packetNo <= 2) {
                        // 第一个包是 Speex 头，第二个包是注释
                        continue;
                    }
                    if (paused || Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    int decoded = speex.decode(data, pcm, data.length);
                    if (decoded > 0) {
                        track.write(pcm, 0, decoded);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (track != null) {
                try {
                    track.stop();
                } catch (IllegalStateException e) {
                    // not playing
                }
                track.release();
            }
            if (speex != null) {
                try {
                    speex.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (listener != null) {
                listener.stopPlay();
            }
        }
    }
}
