/*
 * Brings the cache entries for the viewed playlist into line with storage state and with the audio
 * service, on a background thread. It returns whether any entry changed, and onPostExecute uses
 * that to redraw the list. radio is null after construction and must be set before execute(),
 * because doInBackground reads it straight away.
 */
package com.mivorio.dev315366.app310068;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio47884CacheRefreshTask extends AsyncTask {
    
    /**
     * doInBackground, clearFlag and onPostExecute all read this field without a null check.
     */
    Radio47884 radio;
    
    Radio47884CacheRefreshTask() {
        radio = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        boolean blnRefreshListView = false;
        boolean blnExternalReady, blnExternalMounted;
        boolean blnServicePlaylist;
        AudioItem servicePlaylistItem; 
        
        // Without both a playlist and a cache service nothing is scanned, and the result is false,
        // so no redraw happens.
        if (radio.playlist != null && radio.audioCacheService != null) {

            // Storage state is read once per run, so every item is judged against the same
            // readable and writable values.
            blnExternalReady = FileUtils.isExternalStorageReadable();
            blnExternalMounted = FileUtils.isExternalStorageWritable();
            
            // With a bound service, statuses are also matched to playback; without one, the else
            // branch only clears stale flags.
            if (radio.audioService != null) {
                //  See if we're playing the same playlist in audioservice
                blnServicePlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
                
                // When the service plays another playlist, every playing or streaming entry is
                // stopped below, whatever isSameItem() returns.
                if (blnServicePlaylist) 
                    servicePlaylistItem = radio.audioService.getCurrentItem();
                else
                    servicePlaylistItem = AudioItem.empty();
                
                //  Cycle through the viewed playlist items
                int listCount = radio.playlist.size();
                // Cancellation is checked before each item, so a cancel stops the scan between
                // items and keeps the changes already made.
                for (int i=0; i < listCount && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        // The item's URI is the cache key used in every cache call for this item.
                        String strCacheName = item.getUri();
                        boolean blnCurrentItem = item.isSameItem(servicePlaylistItem);
                        
                        if (radio.audioCacheService.hasItem(strCacheName)) {
                            //  Item exists in cache
                            CacheItem cacheItem = radio.audioCacheService.getItem(strCacheName);
                            // A flag survives only while external storage is ready and
                            // isCachedLocally agrees.
                            if (cacheItem.isFlagged()
                                    && !(blnExternalReady && radio.isCachedLocally(strCacheName))) {
                                clearFlag(strCacheName);
                                blnRefreshListView = true;
                            }
                            
                            CacheStatus cacheState = cacheItem.getStatus();
                            // A QUEUED entry is downloaded only while storage is writable, and
                            // only for downloadable items that are not live streams.
                            if (blnExternalMounted && cacheState == CacheStatus.QUEUED) {
                                if (item.isDownloadable() && !item.getType().isLiveStream()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (cacheState == CacheStatus.PLAYING || cacheState == CacheStatus.STREAMING) { 
                                //  Only the service's current item may stay playing
                                if (!blnServicePlaylist || !blnCurrentItem) {
                                    // For example, if the service plays item 2 of this playlist,
                                    // an entry for item 5 that was left PLAYING becomes STOPPED
                                    // and the list is marked for redraw.
                                    radio.audioCacheService.setStatus(strCacheName, CacheStatus.STOPPED);
                                    blnRefreshListView = true;
                                }
                            }
                        }
                        
                        //  Sync the cache status with the audio service's current item
                        if (blnServicePlaylist && blnCurrentItem) {
                            // The current item's status follows the service: STREAMING or PLAYING
                            // while playing, PAUSED while paused, and unchanged otherwise. This
                            // step runs even when the cache has no entry for that URI.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(strCacheName, CacheStatus.STREAMING);
                                    blnRefreshListView = true;
                                } else {
                                    radio.audioCacheService.setStatus(strCacheName, CacheStatus.PLAYING);
                                    blnRefreshListView = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(strCacheName, CacheStatus.PAUSED);
                                blnRefreshListView = true;
                            }
                        }
                    }
                }
            } else {
                //  Cycle through the viewed playlist items
                int listCount = radio.playlist.size();
                // Without a service no statuses change; the same cancel check applies to each
                // item.
                for (int i=0; i < listCount && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String strCacheName = item.getUri();
                        // The conditions short-circuit, so getItem() is reached only for names the
                        // cache holds.
                        if (radio.audioCacheService.hasItem(strCacheName)
                                && radio.audioCacheService.getItem(strCacheName).isFlagged()
                                && !(blnExternalReady && radio.isCachedLocally(strCacheName))) {
                            clearFlag(strCacheName);
                            blnRefreshListView = true;
                        }
                    }
                }
            }
        }
        // The boxed result reaches onPostExecute as its obj argument.
        return new Boolean(blnRefreshListView);
    }
    
    private void clearFlag(String strCacheName) {
        radio.audioCacheService.setFlag(strCacheName, false);
    }
    
    @Override
    protected void onCancelled() {
    }
    
    @Override
    protected void onPostExecute(Object obj) {
        Boolean blnRefreshListView = (Boolean)obj;
        if (isCancelled()) return;
        if (blnRefreshListView.booleanValue()) {
            // notifyDataSetChanged() makes the list redraw from the updated cache state.
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
    
}
