/*
 * Plays Speex files one at a time through a lazily created shared player. Each playback pairs a
 * new SpeexDecoder with a new RecordPlayThread. Stopping interrupts the thread, pauses the decoder
 * and drops both references. A listener must be set beforehand, because the thread decodes only
 * when one is present.
 */
package com.velnevik.icolleague.portal.recorder;

import com.velnevik.icolleague.portal.encode.SpeexDecoder;

import java.io.File;

public class SpeexPlayer {
    private RecordPlayThread rpt;
    private SpeexDecoder speexdec = null;

    private SpeexPlayerListener speexPlayerListener;

    public static SpeexPlayer instance;

    public boolean isPlay = true;

    public static SpeexPlayer getIntance() {
        if (instance == null)
            instance = new SpeexPlayer();
        return instance;
    }

    /**
     * Any playback already in progress is stopped first, so each call begins the given file from
     * its start.
     */
    public void startPlay(String fileName) throws Exception {

        if (rpt != null) {
            rpt.interrupt();
            rpt = null;
        }
        if (speexdec != null) {
            speexdec.setPaused(true);
            speexdec = null;
        }
        speexdec = new SpeexDecoder(new File(fileName));
        speexdec.setPaused(false);
        if (null == rpt || !rpt.isAlive()) {
            rpt = new RecordPlayThread();
        }
        rpt.setSpeexdex(speexdec);
        rpt.start();
    }

    // Starts playback when nothing is playing, otherwise stops the current playback
    public void startReplay(String fileName) throws Exception {
        // Example: if an earlier playback left its thread reference behind with its decoder
        // paused, both are cleared here, so the branch below starts the new file instead of
        // treating the call as a stop.
        if (rpt != null && (speexdec.isPaused())) {
            if (speexdec != null) {
                speexdec.setPaused(true);
                speexdec = null;
            }
            if (rpt != null) {
                rpt.interrupt();
                rpt = null;
            }
        }

        if (rpt == null) {
            speexdec = new SpeexDecoder(new File(fileName));
            speexdec.setPaused(false);
            if (null == rpt || !rpt.isAlive()) {
                rpt = new RecordPlayThread();
            }
            rpt.setSpeexdex(speexdec);
            rpt.start();
        } else {
            if (speexdec != null) {
                speexdec.setPaused(true);
                speexdec = null;
            }
            if (rpt != null) {
                rpt.interrupt();
                rpt = null;
            }
        }
    }

    public void stopPlay() throws Exception {
        if (rpt != null) {
            rpt.interrupt();
            rpt = null;
        }
        if (speexdec != null) {
            speexdec.setPaused(true);
            speexdec = null;
        }
    }

    class RecordPlayThread extends Thread {
        private SpeexDecoder speexdex;

        @Override
        public void run() {
            if (null != speexdec && null != speexPlayerListener) {
                speexdec.decode(speexPlayerListener);
            }
        }

        public SpeexDecoder getSpeexdex() {
            return speexdex;
        }

        public void setSpeexdex(SpeexDecoder speexdex) {
            this.speexdex = speexdex;
        }
    }

    public SpeexPlayerListener getSpeexPlayerListener() {
        return speexPlayerListener;
    }

    public void setSpeexPlayerListener(SpeexPlayerListener speexPlayerListener) {
        this.speexPlayerListener = speexPlayerListener;
    }

}
