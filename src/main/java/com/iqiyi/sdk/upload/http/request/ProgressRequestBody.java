/*
 * Wraps another RequestBody so that, as OkHttp writes it, a listener hears the percentage of bytes
 * sent. Content type and length come from the wrapped body. writeTo places a counting sink between
 * the wrapped body and the network sink, and that sink computes the percentage from its running
 * byte count and the content length.
 */
package com.iqiyi.sdk.upload.http.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Request body wrapper that reports upload progress
 * by intercepting the written stream and tracking the bytes written.
 */
public class ProgressRequestBody extends RequestBody {

    private final RequestBody requestBody;
    private final ProgressListener listener;
    private BufferedSink sink;
    public interface ProgressListener {
        void onProgress(int progress, long total, boolean done);
    }
    public ProgressRequestBody(RequestBody requestBody, ProgressListener listener) {
        this.requestBody = requestBody;
        this.listener = listener;
    }

    @Override public MediaType contentType() {
        return requestBody.contentType();
    }
    @Override public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink origin) throws IOException {
        try {
            // Each writeTo call wraps its own origin, so a retried request sends the whole body
            // again, counted from zero.
            sink = Okio.buffer(wrapSink(origin));
            requestBody.writeTo(sink);
            // Flushing pushes the last buffered bytes through the counting sink so the final
            // report, with done true, fires; close then closes the buffered sink and the origin
            // beneath it.
            sink.flush();
            sink.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }



    /**
     * wrap sink so that written bytes are counted
     */
    private Sink wrapSink(Sink sink){
        return new ForwardingSink(sink){
            long writeToServerLength = 0l;
            long totalLength = 0l;
            int percent = 0;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                try {
                    if(percent == 100)
                        return;
                    super.write(source, byteCount);
                    if(totalLength == 0l){
                        // The length is read once, on the first write, from the wrapped body's
                        // contentLength.
                        totalLength = contentLength();
                    }
                    writeToServerLength += byteCount;
                    // Multiplying before dividing keeps small fractions: 250,000 of 1,000,000
                    // bytes gives 25, where dividing first would give 0 until the end.
                    percent = (int) ((writeToServerLength * 100) / totalLength);
                    listener.onProgress(percent, totalLength, writeToServerLength == totalLength);
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        };
    }
}
