/*
 * Brings the audio cache's per-item flags and statuses in line with storage and with the player
 * service, then refreshes the list if anything changed. doInBackground walks radio's playlist
 * until it ends or the task is cancelled, and returns a Boolean that onPostExecute reads to decide
 * whether to call notifyDataSetChanged on the list adapter. The radio field has to be assigned
 * before execute, because the constructor leaves it null and the first access would throw.
 */
package com.mivorio.dev315366.app310068;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
  Radio47877 radio;

  @Override
  protected final void onCancelled() {
  }

  CacheSyncTask() {
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    Boolean itemsChanged = Boolean.valueOf(false);
    // Without a playlist or a cache service nothing is checked, and the task reports no change.
    if ((this.radio.playlist != null)
        && (this.radio.audioCacheService != null)) {
      // Readability gates the file-exists check below, while writability gates starting downloads.
      boolean isStorageReady = FileUtils.isExternalStorageReadable();
      boolean isStorageMounted = FileUtils.isExternalStorageWritable();
      // With no player service, the only work is clearing stale flags; no downloads are started
      // and no statuses are set.
      if (this.radio.audioService == null) {
        int itemCount = this.radio.playlist.size();
        for (int i = 0; (i < itemCount) && (!isCancelled()); i++) {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null) {
            String fileName = item.getUri();
            if (this.radio.audioCacheService.hasItem(fileName)) {
              CacheItem cacheItem = this.radio.audioCacheService
                  .getItem(fileName);
              if (cacheItem.isFlagged()) {
                boolean fileExists = (isStorageReady)
                    && (this.radio.isCached(fileName));
                // A flagged entry loses its flag when its file is not found or storage cannot be
                // read.
                if (!fileExists) {
                  this.radio.audioCacheService.setFlag(fileName, false);
                  itemsChanged = Boolean.valueOf(true);
                }
              }
            }
          }
        }
      } else {
        // Playing, streaming and paused statuses are only assigned when the player's playlist is
        // this one; otherwise currItem is AudioItem.empty().
        boolean isCurrentPlaylist = this.radio.playlist.isSamePlaylist(this.radio
            .audioService.getPlaylist());
        AudioItem currItem = isCurrentPlaylist
            ? this.radio.audioService.getCurrentItem()
            : AudioItem.empty();
        int itemCount = this.radio.playlist.size();
        for (int i = 0; (i < itemCount) && (!isCancelled()); i++) {
          AudioItem item = this.radio.playlist.getItem(i);
          if (item != null) {
            String fileName = item.getUri();
            boolean isCurrentItem = item.isSameItem(currItem);
            if (this.radio.audioCacheService.hasItem(fileName)) {
              CacheItem cacheItem = this.radio.audioCacheService
                  .getItem(fileName);
              if (cacheItem.isFlagged()) {
                boolean fileExists = (isStorageReady)
                    && (this.radio.isCached(fileName));
                if (!fileExists) {
                  this.radio.audioCacheService.setFlag(fileName, false);
                  itemsChanged = Boolean.valueOf(true);
                }
              }
              CacheStatus state = cacheItem.getStatus();
              // Queued entries start downloading only on writable storage and only for
              // downloadable items that are not live streams. An entry left PLAYING or STREAMING
              // that the player is no longer on is reset to STOPPED.
              if ((isStorageMounted)
                  && (state == CacheStatus.QUEUED)) {
                if (item.isDownloadable()
                    && !item.getType().isLiveStream()) {
                  this.radio.audioCacheService.download(
                      item.getUri(), false, false);
                }
              } else if (((state == CacheStatus.PLAYING)
                  || (state == CacheStatus.STREAMING))
                  && ((!isCurrentPlaylist) || (!isCurrentItem))) {
                this.radio.audioCacheService.setStatus(fileName,
                    CacheStatus.STOPPED);
                itemsChanged = Boolean.valueOf(true);
              }
            }

            // This runs whether or not the cache holds the item. It marks a change on every pass
            // while the item plays or is paused, so the adapter refreshes on each run during
            // playback.
            if ((isCurrentPlaylist) && (isCurrentItem)) {
              if (this.radio.audioService.isPlaying()) {
                if (this.radio.audioService.isStreaming()) {
                  this.radio.audioCacheService.setStatus(fileName,
                      CacheStatus.STREAMING);
                  itemsChanged = Boolean.valueOf(true);
                } else {
                  this.radio.audioCacheService.setStatus(fileName,
                      CacheStatus.PLAYING);
                  itemsChanged = Boolean.valueOf(true);
                }
              } else if (this.radio.audioService.isPaused()) {
                this.radio.audioCacheService.setStatus(fileName,
                    CacheStatus.PAUSED);
                itemsChanged = Boolean.valueOf(true);
              }
            }
          }
        }
      }
    }
    return itemsChanged;
  }

  @Override
  protected final void onPostExecute(Object paramObject) {
    Boolean itemsChanged = (Boolean) paramObject;
    // A cancelled task leaves the adapter alone, even if it found changes.
    if ((!isCancelled()) && (itemsChanged.booleanValue())) {
      BaseAdapter listAdapter = (BaseAdapter) this.radio
          .getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
