package com.mivorio.dev315366.app310068;

/**
 * Told of each read of a download. onProgress returns true when the download is to stop.
 */
interface ProgressListener {
    boolean onProgress(long totalBytes);

    void onBytesRead(long bytes);
}
