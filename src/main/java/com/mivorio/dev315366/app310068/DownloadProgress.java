/*
 * Tracks one download's path and the bytes read so far. Each onProgress call, until finished is
 * set, forwards the path, the total and the running byte count to the downloader, then returns the
 * finished flag.
 */
package com.mivorio.dev315366.app310068;

final class DownloadProgress implements ProgressListener {
    boolean finished;
    private long bytesWritten;
    final FileDownloader downloader;
    private String path;

    DownloadProgress(FileDownloader downloader, String path) {
        this.downloader = downloader;
        this.path = path;
    }

    @Override
    public final boolean onProgress(long totalBytes) {
        if (!this.finished) {
            this.downloader.updateProgress(this.path, totalBytes, this.bytesWritten);
        }
        return this.finished;
    }

    @Override
    public final void onBytesRead(long bytes) {
        this.bytesWritten += bytes;
    }
}
