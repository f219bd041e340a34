/*
 * Runs in the background to bring Radio47878's cache entries in line with storage and playback
 * state, then refreshes the list if any entry changed. With no audio service it only clears flags
 * on entries whose storage is unreadable or whose track is not cached. With a service it also
 * queues downloads, resets stale playing or streaming marks, and sets the current item's status
 * from the service. The activity field must be set before execute. The loop stops early once the
 * task is cancelled.
 */
package com.mivorio.dev315366.app310068;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio47878CacheSyncTask extends AsyncTask {
    Radio47878 activity;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean itemsChanged = false;

        // Returning false here makes onPostExecute do nothing.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return Boolean.valueOf(false);
        }

        // Readable storage decides whether flags may stay set. Writable storage decides whether
        // queued downloads start.
        final boolean isExternalStorageReady = FileUtils.isExternalStorageReadable();
        final boolean isExternalStorageMounted = FileUtils.isExternalStorageWritable();

        if (activity.audioService == null) {
            final int N = activity.playlist.size();
            for (int i = 0; i < N && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                final String key = item.getUri();
                if (activity.audioCacheService.hasItem(key)) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(key);
                    if (cacheItem.isFlagged()) {
                        if (!isExternalStorageReady
                                || !activity.isTrackCached(key)) {
                            activity.audioCacheService.setFlag(key, false);
                            itemsChanged = true;
                        }
                    }
                }
            }
        } else {
            // Identity, not content, decides whether the service is playing this playlist. With a
            // different instance, no item is treated as current below.
            final boolean isSame = activity.playlist.isSameInstance(activity.audioService
                    .getPlaylist());

            AudioItem currentItem = isSame ? activity.audioService.getCurrentItem()
                    : AudioItem.empty();
            final int N = activity.playlist.size();
            for (int i = 0; i < N && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item == null) {
                    continue;
                }

                final String key = item.getUri();
                final boolean isCurrentItem = item.isSameItem(currentItem);

                if (activity.audioCacheService.hasItem(key)) {
                    CacheItem cacheItem = activity.audioCacheService.getItem(key);
                    // release pinned flag unless storage is ready and the item is protected
                    if (cacheItem.isFlagged()) {
                        if (!isExternalStorageReady
                                || !activity.isTrackCached(key)) {
                            activity.audioCacheService.setFlag(key, false);
                            itemsChanged = true;
                        }
                    }

                    CacheStatus cacheStatus = cacheItem.getStatus();
                    // A queued item is downloaded only when storage is writable, the item is
                    // downloadable and it is not a live stream. Starting the download does not by
                    // itself mark the pass as changed.
                    if (isExternalStorageMounted && cacheStatus == CacheStatus.QUEUED) {
                        if (item.isDownloadable() && !item.getType().isLiveStream()) {
                            activity.audioCacheService.download(item.getUri(), false, false);
                        }
                    } else {
                        // For example, if track 2 still reads PLAYING while the service now plays
                        // track 5, track 2 is set to STOPPED.
                        if ((cacheStatus == CacheStatus.PLAYING || cacheStatus == CacheStatus.STREAMING)
                                && (!isSame || !isCurrentItem)) {
                            activity.audioCacheService.setStatus(key, CacheStatus.STOPPED);
                            itemsChanged = true;
                        }
                    }
                }

                // The current item's status is rewritten on every pass in which it is playing or
                // paused. Such a pass therefore always reports a change and refreshes the list.
                if (isSame && isCurrentItem) {
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.audioCacheService.setStatus(key, CacheStatus.STREAMING);
                            itemsChanged = true;
                        } else {
                            activity.audioCacheService.setStatus(key, CacheStatus.PLAYING);
                            itemsChanged = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.audioCacheService.setStatus(key, CacheStatus.PAUSED);
                        itemsChanged = true;
                    }
                }
            }
        }

        return Boolean.valueOf(itemsChanged);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task skips the refresh even when entries changed.
        if (!isCancelled() && changed.booleanValue()) {
            final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
