/*
 * Java side of the native Speex codec: init loads the library and opens it at compression 8, and
 * this must happen before the native encode and decode calls are used.
 */
package com.velnevik.icolleague.portal.encode;

public class Speex {
    private final static int DEFAULT_COMPRESSION = 8;

    public Speex() {
    }

    public void init() {
        load();
        open(DEFAULT_COMPRESSION);
    }

    private void load() {
        try {
            System.loadLibrary("speex"); //加载名称为libspeex.so的动态链接库
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public native int open(int compression);

    public native int getFrameSize();

    public native int decode(byte encoded[], short lin[], int size);

    public native int encode(short lin[], int offset, byte encoded[], int size);

    public native void close();
}
