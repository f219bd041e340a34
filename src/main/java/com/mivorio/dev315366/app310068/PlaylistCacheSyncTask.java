/*
 * Walks the screen's playlist in the background and brings each cached item's record in line with
 * storage and playback. Flags whose file is no longer found are cleared, and stale PLAYING or
 * STREAMING marks become STOPPED. QUEUED items are downloaded when storage is writable, and the
 * current item takes PLAYING, STREAMING or PAUSED. The returned flag tells onPostExecute whether
 * to redraw the list.
 */
package com.mivorio.dev315366.app310068;

import android.widget.BaseAdapter;

final class PlaylistCacheSyncTask extends android.os.AsyncTask
{
	/**
	 * This field is not assigned in this class, so it must be set before execute. doInBackground
	 * dereferences it without a null check.
	 */
	Radio47879 radio;
	
	protected Object doInBackground(Object args[])
	{
		boolean needsRefresh = false;
		
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			boolean sdcardReady = false;
			boolean sdcardAvailable = false;
			
			// Readable storage allows the file check below. Writable storage is needed before any
			// QUEUED item is downloaded.
			sdcardReady = FileUtils.isExternalStorageReadable();
			sdcardAvailable = FileUtils.isExternalStorageWritable();
			
			if (radio.audioService != null)
			{
				boolean isPlayingPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// Falling back to AudioItem.empty() gives isSameItem a non-null argument when
				// another playlist is playing.
				AudioItem playingItem = isPlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int itemCount = radio.playlist.size();
				
				// A cancel stops the loop between items, and changes already made stay made.
				for (int i = 0; i < itemCount && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					
					if (item != null)
					{
						String url = item.getUri();
						boolean isCurrentItem = item.isSameItem(playingItem);
						
						if (radio.audioCacheService.hasItem(url))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(url);
							
							if (cacheItem.isFlagged())
							{
								// Without readable storage hasFile stays false, so every flagged
								// item in the cache loses its flag.
								boolean hasFile = false;
								
								if (sdcardReady)
									hasFile = radio.isCached(url);
								
								if (!hasFile)
								{
									radio.audioCacheService.setFlag(url, false);
									needsRefresh = true;
								}
							}
							
							CacheStatus itemStatus = cacheItem.getStatus();
							
							// Only writable storage together with QUEUED leads to the download
							// branch. Otherwise a PLAYING or STREAMING item that is not the
							// current item of the playing playlist is reset to STOPPED.
							if (!sdcardAvailable || itemStatus != CacheStatus.QUEUED)
							{
								if (itemStatus == CacheStatus.PLAYING || itemStatus == CacheStatus.STREAMING)
								{
									if (!isPlayingPlaylist || !isCurrentItem)
									{
										radio.audioCacheService.setStatus(url, CacheStatus.STOPPED);
										needsRefresh = true;
									}
								}
							}
							else if (item.isDownloadable() && !item.getType().isLiveStream())
							{
								radio.audioCacheService.download(item.getUri(), false, false);
							}
						}
						
						// This runs even for urls the cache doesn't hold. A current item that is
						// neither playing nor paused keeps its status.
						if (isPlayingPlaylist && isCurrentItem)
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(url, CacheStatus.STREAMING);
									needsRefresh = true;
								}
								else
								{
									radio.audioCacheService.setStatus(url, CacheStatus.PLAYING);
									needsRefresh = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(url, CacheStatus.PAUSED);
								needsRefresh = true;
							}
						}
					}
				}
			}
			else
			{
				// With no playback service, only the flag check runs and statuses are untouched.
				int itemCount = radio.playlist.size();
				
				for (int i = 0; i < itemCount && !isCancelled(); i++)
				{
					AudioItem item = radio.playlist.getItem(i);
					
					if (item != null)
					{
						String url = item.getUri();
						
						if (radio.audioCacheService.hasItem(url))
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(url);
							
							if (cacheItem.isFlagged())
							{
								boolean hasFile = false;
								
								if (sdcardReady)
									hasFile = radio.isCached(url);
								
								if (!hasFile)
								{
									radio.audioCacheService.setFlag(url, false);
									needsRefresh = true;
								}
							}
						}
					}
				}
			}
		}
		
		return new Boolean(needsRefresh);
	}
	
	protected void onPostExecute(Object result)
	{
		Boolean boolObj = (Boolean)result;
		
		// A cancelled task skips the redraw even if records changed.
		if (!isCancelled() && boolObj)
		{
			BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
			
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}
	
	protected void onCancelled()
	{
	}
}
