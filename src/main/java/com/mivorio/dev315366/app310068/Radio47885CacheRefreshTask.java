/*
 * Each execute reads the activity's playlist, cache service and audio service off the main thread.
 * doInBackground returns whether any flag or status changed, and onPostExecute turns true into a
 * redraw of the list.
 */
package com.mivorio.dev315366.app310068;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Radio47885's cache sync pass: reconciles the offline cache's flags and statuses for the
 * playlist's items with the files on storage and with what AudioService plays, and redraws the
 * list when anything changed.
 */
final class Radio47885CacheRefreshTask extends AsyncTask {

    final Radio47885 radio;

    Radio47885CacheRefreshTask(Radio47885 ptr) {
        radio = ptr;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        boolean changed = false;
        AudioCacheService cache = radio.audioCacheService;
        Playlist playlist = radio.playlist;
        // With no playlist or no cache service nothing is checked, and the result is false.
        if (playlist == null || cache == null) {
            return Boolean.FALSE;
        }
        boolean readable = FileUtils.isExternalStorageReadable();
        boolean writable = FileUtils.isExternalStorageWritable();
        AudioService service = radio.audioService;
        // current stays null unless the service plays this playlist. isCurrent is then false for
        // every item, so each PLAYING or STREAMING entry is set to STOPPED.
        AudioItem current = radio.isServicePlayingPlaylist() ? service.getCurrentItem() : null;
        // isCancelled is checked before each item, so a cancel stops the pass between items.
        for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
            AudioItem item = playlist.getItem(i);
            String uri = item.getUri();
            boolean isCurrent = current != null && item.equals(current);
            if (cache.hasItem(uri)) {
                CacheItem cacheItem = cache.getItem(uri);
                // A flag stays only while storage is readable and the file is still there.
                if (cacheItem.isFlagged() && !(readable && radio.isCached(uri))) {
                    cache.setFlag(uri, false);
                    changed = true;
                }
                CacheStatus status = cacheItem.getStatus();
                // A QUEUED entry is downloaded only on writable storage for a downloadable,
                // non-live item. Either way it does not count as a change.
                if (status == CacheStatus.QUEUED) {
                    if (writable && item.isDownloadable() && !item.getType().isLiveStream()) {
                        cache.download(uri, false, false);
                    }
                } else if ((status == CacheStatus.PLAYING || status == CacheStatus.STREAMING)
                        && !isCurrent) {
                    cache.setStatus(uri, CacheStatus.STOPPED);
                    changed = true;
                }
            }
            // The current item's status follows the service even without a cache entry. Playing
            // gives STREAMING or PLAYING and paused gives PAUSED, and both count as a change.
            if (isCurrent && service.isPlaying()) {
                cache.setStatus(uri, service.isStreaming() ? CacheStatus.STREAMING : CacheStatus.PLAYING);
                changed = true;
            } else if (isCurrent && service.isPaused()) {
                cache.setStatus(uri, CacheStatus.PAUSED);
                changed = true;
            }
        }
        return Boolean.valueOf(changed);
    }

    @Override
    protected void onPostExecute(Object result) {
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (((Boolean) result).booleanValue() && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
