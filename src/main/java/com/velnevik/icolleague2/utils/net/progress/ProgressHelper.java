package com.velnevik.icolleague2.utils.net.progress;

import android.os.Handler;
import android.os.Looper;

import com.velnevik.icolleague2.utils.net.listen.UIProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * 给请求体加上上传进度回调
 */
public class ProgressHelper {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static RequestBody addProgressRequestListener(final RequestBody requestBody, final UIProgressListener listener) {
        if (listener == null) {
            return requestBody;
        }
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return requestBody.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long contentLength = contentLength();
                Sink countingSink = new ForwardingSink(sink) {
                    private long bytesWritten = 0L;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        bytesWritten += byteCount;
                        final long written = bytesWritten;
                        MAIN_HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUIProgress(written, contentLength, written == contentLength);
                            }
                        });
                    }
                };
                BufferedSink bufferedSink = Okio.buffer(countingSink);
                requestBody.writeTo(bufferedSink);
                bufferedSink.flush();
            }
        };
    }
}
