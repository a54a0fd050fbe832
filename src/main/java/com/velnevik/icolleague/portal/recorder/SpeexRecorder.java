package com.velnevik.icolleague.portal.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velnevik.icolleague.portal.encode.Speex;
import com.velnevik.icolleague.portal.writer.OggCrc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音：从麦克风读取 8kHz 单声道 PCM，用 Speex 窄带编码，写成 Ogg Speex (.spx) 文件。
 * 在线程中运行，setRecording(true) 后开始，setRecording(false) 或 stopRecord() 后结束并写完文件。
 */
public class SpeexRecorder implements Runnable {

    private static final int SAMPLE_RATE = 8000;
    /** 每个 Ogg 页最多放的 Speex 包数 */
    private static final int PACKETS_PER_PAGE = 50;

    private final Object mutex = new Object();
    private final String fileName;
    private volatile boolean isRecording;
    private volatile boolean stopped;
    private SpeexListener speechListener;

    public SpeexRecorder(String fileName) {
        this.fileName = fileName;
    }

    public void setSpeechListener(SpeexListener speechListener) {
        this.speechListener = speechListener;
    }

    public void setRecording(boolean recording) {
        synchronized (mutex) {
            this.isRecording = recording;
            if (recording) {
                stopped = false;
            }
            mutex.notifyAll();
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * 结束录音；录音线程写完最后一页后关闭文件
     */
    public void stopRecord() {
        synchronized (mutex) {
            stopped = true;
            isRecording = false;
            mutex.notifyAll();
        }
    }

    @Override
    public void run() {
        synchronized (mutex) {
            while (!isRecording && !stopped) {
                try {
                    mutex.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if (stopped) {
            return;
        }
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        Speex speex = new Speex();
        speex.init();
        int frameSize = speex.getFrameSize();
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, frameSize * 2 * 10));
        OggSpeexFile writer = null;
        try {
            File file = new File(fileName);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            writer = new OggSpeexFile(new FileOutputStream(file), frameSize);
            recordInstance.startRecording();
            short[] pcm = new short[frameSize];
            byte[] encoded = new byte[1024];
            while (isRecording) {
                int read = 0;
                while (read < frameSize && isRecording) {
                    int n = recordInstance.read(pcm, read, frameSize - read);
                    if (n < 0) {
                        throw new IOException("AudioRecord read error " + n);
                    }
                    read += n;
                }
                if (read < frameSize) {
                    break;
                }
                if (speechListener != null) {
                    speechListener.recordingVolume(volumeOf(pcm));
                }
                int len = speex.encode(pcm, 0, encoded, frameSize);
                if (len > 0) {
                    writer.writePacket(encoded, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                recordInstance.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            recordInstance.release();
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            speex.close();
        }
    }

    /**
     * 一帧的音量：均方根换算成 0-100
     */
    private static int volumeOf(short[] pcm) {
        long sum = 0;
        for (short s : pcm) {
            sum += (long) s * s;
        }
        double rms = Math.sqrt(sum / (double) pcm.length);
        int volume = (int) (rms * 100 / 32768);
        return Math.min(100, volume);
    }

    /**
     * Ogg 封装：第一页是 Speex 头，第二页是注释，其后每页放若干 Speex 包，最后一页带结束标志
     */
    private static class OggSpeexFile {
        private final OutputStream out;
        private final int frameSize;
        private final int serial = (int) System.currentTimeMillis();
        private int pageSeq;
        private long granule;
        private final byte[][] packets = new byte[PACKETS_PER_PAGE][];
        private int packetCount;

        OggSpeexFile(OutputStream out, int frameSize) throws IOException {
            this.out = out;
            this.frameSize = frameSize;
            writePage(new byte[][]{speexHeader()}, 1, 0x02, 0);
            writePage(new byte[][]{comment()}, 1, 0x00, 0);
        }

        void writePacket(byte[] data, int len) throws IOException {
            byte[] packet = new byte[len];
            System.arraycopy(data, 0, packet, 0, len);
            packets[packetCount++] = packet;
            granule += frameSize;
            if (packetCount == PACKETS_PER_PAGE) {
                writePage(packets, packetCount, 0x00, granule);
                packetCount = 0;
            }
        }

        void close() throws IOException {
            try {
                writePage(packets, packetCount, 0x04, granule);
                packetCount = 0;
            } finally {
                out.close();
            }
        }

        private void writePage(byte[][] pagePackets, int count, int headerType, long granulePos) throws IOException {
            int segments = 0;
            int bodyLen = 0;
            for (int i = 0; i < count; i++) {
                segments += pagePackets[i].length / 255 + 1;
                bodyLen += pagePackets[i].length;
            }
            byte[] page = new byte[27 + segments + bodyLen];
            page[0] = 'O';
            page[1] = 'g';
            page[2] = 'g';
            page[3] = 'S';
            page[4] = 0;
            page[5] = (byte) headerType;
            writeLong(page, 6, granulePos);
            writeInt(page, 14, serial);
            writeInt(page, 18, pageSeq++);
            writeInt(page, 22, 0);
            page[26] = (byte) segments;
            int seg = 27;
            int body = 27 + segments;
            for (int i = 0; i < count; i++) {
                int len = pagePackets[i].length;
                for (int k = 0; k < len / 255; k++) {
                    page[seg++] = (byte) 255;
                }
                page[seg++] = (byte) (len % 255);
                System.arraycopy(pagePackets[i], 0, page, body, len);
                body += len;
            }
            writeInt(page, 22, OggCrc.checksum(0, page, 0, page.length));
            out.write(page);
        }

        private byte[] speexHeader() {
            byte[] h = new byte[80];
            byte[] id = "Speex   ".getBytes();
            System.arraycopy(id, 0, h, 0, 8);
            byte[] version = "1.2rc1".getBytes();
            System.arraycopy(version, 0, h, 8, version.length);
            writeInt(h, 28, 1);            // speex_version_id
            writeInt(h, 32, 80);           // header_size
            writeInt(h, 36, SAMPLE_RATE);  // rate
            writeInt(h, 40, 0);            // mode: narrowband
            writeInt(h, 44, 4);            // mode_bitstream_version
            writeInt(h, 48, 1);            // nb_channels
            writeInt(h, 52, -1);           // bitrate
            writeInt(h, 56, frameSize);    // frame_size
            writeInt(h, 60, 0);            // vbr
            writeInt(h, 64, 1);            // frames_per_packet
            writeInt(h, 68, 0);            // extra_headers
            return h;
        }

        private byte[] comment() {
            byte[] vendor = "Encoded with Speex".getBytes();
            byte[] c = new byte[4 + vendor.length + 4];
            writeInt(c, 0, vendor.length);
            System.arraycopy(vendor, 0, c, 4, vendor.length);
            writeInt(c, 4 + vendor.length, 0);
            return c;
        }

        private static void writeInt(byte[] b, int offset, int v) {
            b[offset] = (byte) v;
            b[offset + 1] = (byte) (v >>> 8);
            b[offset + 2] = (byte) (v >>> 16);
            b[offset + 3] = (byte) (v >>> 24);
        }

        private static void writeLong(byte[] b, int offset, long v) {
            writeInt(b, offset, (int) v);
            writeInt(b, offset + 4, (int) (v >>> 32));
        }
    }
}
