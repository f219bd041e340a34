package com.mivorio.dev315366.app310068;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles each playlist item's cache record with storage and playback. The
 * result is true when anything changed, so the list is redrawn. radio must be assigned before
 * execute().
 */
final class Radio47881CacheSyncTask extends AsyncTask {
    Radio47881 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean hasChanges = false;
        // Without a playlist or cache service there is nothing to compare, so report no change.
        if ((radio.playlist == null) || (radio.audioCacheService == null)) {
            hasChanges = false;
        } else {
            // Note the status of the SD card
            boolean isCacheReady = FileUtils.isExternalStorageReadable();
            // Storage state is read once, so every item is judged against the same values.
            boolean isCardMounted = FileUtils.isExternalStorageWritable();

            if (radio.audioService != null) {
                // The audio service is available
                boolean isPlaylistPlaying = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                // Retrieve the audio item that's playing, if this playlist is the one playing
                AudioItem playingItem = isPlaylistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
                // Update the cache state of each album/track based on the playing state
                int count = radio.playlist.size();
                // Checking for cancel on each item lets the task stop midway; changes already made
                // stay applied.
                for (int i = 0; ((i < count) && (!isCancelled())); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        continue;
                    }

                    String id = item.getUri();
                    boolean isItemPlaying = item.isSameItem(playingItem);
                    // Get the cache status
                    if (radio.audioCacheService.hasItem(id)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(id);
                        // Clear the flag unless the card is ready and the file check passes
                        if (cacheItem.isFlagged() && (!isCacheReady || !radio.isCached(id))) {
                            radio.audioCacheService.setFlag(id, false);
                            hasChanges = true;
                        }
                        // Update the status of queued items and of items that are no longer playing
                        CacheStatus state = cacheItem.getStatus();
                        // Queued items are handled only while the card is mounted. Otherwise they
                        // fall to the else-if, which can't match QUEUED, so they stay queued.
                        if (isCardMounted && (state == CacheStatus.QUEUED)) {
                            // Queued items that aren't local get downloaded
                            if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                // Starting a download doesn't set hasChanges, so no list refresh
                                // follows from it alone.
                                radio.audioCacheService.download(item.getUri(), false, false);
                            }
                        } else if (((state == CacheStatus.PLAYING) || (state == CacheStatus.STREAMING))
                                && (!isPlaylistPlaying || !isItemPlaying)) {
                            // The item was playing or streaming, but is no longer.  Mark it as stopped
                            radio.audioCacheService.setStatus(id, CacheStatus.STOPPED);
                            hasChanges = true;
                        }
                    }
                    // This runs even without a cache record for id. When the service is neither
                    // playing nor paused, the status is left as it is.
                    if (isPlaylistPlaying && isItemPlaying) {
                        // The item is the one that's currently playing...
                        if (radio.audioService.isPlaying()) {
                            // We're playing, so update the status to STREAMING or PLAYING as appropriate
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.setStatus(id, CacheStatus.STREAMING);
                            } else {
                                radio.audioCacheService.setStatus(id, CacheStatus.PLAYING);
                            }
                            hasChanges = true;
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.setStatus(id, CacheStatus.PAUSED);
                            hasChanges = true;
                        }
                    }
                }
            } else {
                // No audio service, only clear flags
                // Update the status of all albums/tracks
                int count = radio.playlist.size();
                // With no audio service the playback state is unknown, so PLAYING and STREAMING
                // entries are left unchanged.
                for (int i = 0; ((i < count) && !isCancelled()); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item == null) {
                        // skip this item
                        continue;
                    }
                    String id = item.getUri();

                    if (radio.audioCacheService.hasItem(id)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(id);
                        // Clear the flag unless the card is ready and the file check passes
                        if (cacheItem.isFlagged() && (!isCacheReady || !radio.isCached(id))) {
                            radio.audioCacheService.setFlag(id, false);
                            hasChanges = true;
                        }
                    }
                }
            }
        }
        return new Boolean(hasChanges);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Unboxed without a null check; doInBackground never returns null.
        Boolean changed = (Boolean) result;
        // A cancelled task's result is dropped, and onCancelled is empty, so changes made before
        // the cancel get no redraw here.
        if (!isCancelled()) {
            // The list adapter is cast to BaseAdapter, so it must be one.
            if (changed.booleanValue()) {
                // Cache status has changed
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
