/*
 * Adds a network interceptor to an OkHttp builder that wraps each response body in
 * ProgressResponseBody, whose source counts bytes as they are read and reports them. The listener
 * is a static field read when each response arrives, so setProgressListener must be called before
 * the request. A response keeps the listener it got, even if the field changes later.
 */
package com.belvitec.innotechgamesdk.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Builds OkHttp clients whose response bodies report their progress to the listener set by
 * setProgressListener.
 */
public class HttpClientFactory {
    private static DownloadProgressListener progressListener;

    public static OkHttpClient.Builder createBuilder(OkHttpClient.Builder builder) {
        // A null builder starts a fresh one; a given builder is changed in place and returned.
        if (builder == null) {
            builder = new OkHttpClient.Builder();
        }
        // A network interceptor does not run for answers served from OkHttp's cache. Calling
        // createBuilder twice on one builder adds two interceptors and wraps each body twice.
        builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), progressListener))
                        .build();
            }
        });
        return builder;
    }

    public static void setProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Counts the bytes read through the body it wraps.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody responseBody;
        private final DownloadProgressListener listener;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, DownloadProgressListener listener) {
            this.responseBody = responseBody;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return responseBody.contentType();
        }

        @Override
        public long contentLength() {
            return responseBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and reused, so every caller of source() shares one buffer and one
            // counter.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                    private long totalBytesRead = 0L;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long bytesRead = super.read(sink, byteCount);
                        // A read of -1 marks the end and adds nothing. For example, a 1000-byte
                        // body read as 400, 400 and 200 bytes and then -1 reports (400, 1000,
                        // false), (800, 1000, false), (1000, 1000, false) and finally (1000, 1000,
                        // true), all on the reading thread.
                        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                        if (listener != null) {
                            listener.onProgress(totalBytesRead, responseBody.contentLength(), bytesRead == -1);
                        }
                        return bytesRead;
                    }
                });
            }
            return bufferedSource;
        }
    }
}
