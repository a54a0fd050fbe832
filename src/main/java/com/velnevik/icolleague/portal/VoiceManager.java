/*
 * Wraps recording and playback of Speex voice files behind one shared instance. start stops any
 * recorder it still holds, then runs a new SpeexRecorder on its own thread that writes to a file
 * under the audio directory, and stop ends that recording. startPlay and stopPlay hand off to the
 * shared SpeexPlayer, installing a listener first so that playback can run.
 */
package com.velnevik.icolleague.portal;

import com.velnevik.icolleague.portal.recorder.SpeexListener;
import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague.portal.recorder.SpeexPlayerListener;
import com.velnevik.icolleague.portal.recorder.SpeexRecorder;
import com.velnevik.icolleague2.utils.FilePathUtil;

public class VoiceManager {
    private static VoiceManager instance;

    private SpeexRecorder recorderInstance;

    /**
     * Lazily creates the one shared instance; it is synchronized so that two concurrent first
     * calls cannot build two managers.
     */
    public static synchronized VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }

        return instance;
    }

    public void init() {

    }

    /**
     * amrFileIndex is appended as-is to the audio directory path, so it has to carry the whole
     * file name.
     */
    public void start(String amrFileIndex) {
        if (recorderInstance != null) {
            recorderInstance.stopRecord();
            recorderInstance = null;
        }

        String filePath = FilePathUtil.getInstance().getAudioPath() + amrFileIndex;
        recorderInstance = new SpeexRecorder(filePath);

        recorderInstance.setSpeechListener(new SpeexListener() {
            @Override
            public void recordingVolume(int volume) {
            }
        });
        // The recorder runs on its own thread, and recording is switched on only after that thread
        // has been started.
        new Thread(recorderInstance).start();
        recorderInstance.setRecording(true);
    }

    public void startPlay(String speechPath) {

        // SpeexPlayer's thread decodes only when a listener is set, so a no-op listener is
        // installed before playback starts.
        SpeexPlayer.getIntance().setSpeexPlayerListener(new SpeexPlayerListener() {
            @Override
            public void stopPlay() {
            }
        });
        try {
            SpeexPlayer.getIntance().startReplay(speechPath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void stopPlay() {
        SpeexPlayer.getIntance().setSpeexPlayerListener(new SpeexPlayerListener() {
            @Override
            public void stopPlay() {
            }
        });
        try {
            SpeexPlayer.getIntance().stopPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void stop() {
        if (recorderInstance != null) {
            recorderInstance.setRecording(false);
            recorderInstance.stopRecord();
        }
    }

}
