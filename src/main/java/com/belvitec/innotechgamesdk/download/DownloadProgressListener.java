package com.belvitec.innotechgamesdk.download;

/**
 * Told of the bytes read of a downloading response body.
 */
public abstract class DownloadProgressListener {

    /**
     * @param bytesRead     bytes read so far
     * @param contentLength length of the body, -1 when unknown
     * @param done          true once the body has been read to its end
     */
    protected abstract void onProgress(long bytesRead, long contentLength, boolean done);
}
