/*
 * Runs in the background to reconcile Radio47880's playlist with the cache service records.
 * Missing files clear their flags, and PLAYING or STREAMING marks left on items that aren't
 * current become STOPPED. When storage is writable, QUEUED downloadable non-live items start
 * downloading. The current item's status follows the service state, and onPostExecute refreshes
 * the list when the returned flag is true.
 */
package com.mivorio.dev315366.app310068;

import android.widget.BaseAdapter;

final class Radio47880PlaylistCacheSyncTask extends android.os.AsyncTask
{
	/**
	 * This field has no assignment in this class and is read unchecked, so it must be set before
	 * the task starts.
	 */
	Radio47880 radio;
	
	protected Object doInBackground(Object args[])
	{
		boolean needsRefresh = false;
		
		if (radio.playlist != null && radio.audioCacheService != null)
		{
			boolean sdcardReady = false;
			boolean sdcardAvailable = false;
			
			// The readable check gates the file lookup, and the writable check gates downloads of
			// QUEUED items.
			sdcardReady = FileUtils.isExternalStorageReadable();
			sdcardAvailable = FileUtils.isExternalStorageWritable();
			
			if (radio.audioService != null)
			{
				boolean isPlayingPlaylist = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// AudioItem.empty() keeps isSameItem safe when another playlist is playing.
				AudioItem playingItem = isPlayingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int itemCount = radio.playlist.size();
				
				// The task checks for cancellation before each item, and any changes made before
				// the cancel stay in place.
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
								// hasFile stays false when storage is unreadable, so in that case
								// every flag is cleared.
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
							
							// Example: with writable storage, a QUEUED item goes to download. With
							// unwritable storage, the same item skips the download and is left
							// QUEUED, since only PLAYING or STREAMING items can be reset.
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
						
						// The current item's status is set even when the cache has no record for
						// its url. If the service is neither playing nor paused, nothing is
						// written.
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
				// Without a playback service the loop only clears flags for missing files.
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
		
		// After a cancel, the adapter is not notified even if some records changed.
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
