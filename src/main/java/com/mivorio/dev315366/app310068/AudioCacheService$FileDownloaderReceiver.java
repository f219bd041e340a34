/*
 * Copies the file downloader's progress broadcasts into the service's cache. Each action is
 * handled only for a non-empty fromURI that the cache already holds; other URIs are ignored. The
 * branch sets the item's status, and for downloading, downloaded and error it also re-broadcasts
 * under the service's own actions, while cancelled only updates the status. A completed download
 * additionally sets the item's flag to true, the same flag that deleteItem clears when the file is
 * gone.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService s) {
		super();
		service=s;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// process the intent
		String action=intent.getAction();
		if ("com.mivorio.dev315366.app310068.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			// DOWNLOADING
			String fromURI=intent.getStringExtra(AudioCacheService.extraFromURI);
			if (fromURI!=null && fromURI.length()>0) {
				if (service.cache.hasItem(fromURI)) {
					String path=intent.getStringExtra(AudioCacheService.extraToPath);
					// track that we're downloading
					service.cache.setStatus(fromURI,CacheStatus.DOWNLOADING);
					// broadcast that we're downloading
					service.broadcastDownloading(fromURI,path);
				}	
			}
		}
		if ("com.mivorio.dev315366.app310068.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			// DOWNLOADED
			String fromURI=intent.getStringExtra(AudioCacheService.extraFromURI);
			if (fromURI!=null && fromURI.length()>0) {
				if (service.cache.hasItem(fromURI)) {
					String path=intent.getStringExtra(AudioCacheService.extraToPath);
					// track that we're downloaded
					service.cache.setFlag(fromURI,true);
					service.cache.setStatus(fromURI,CacheStatus.DOWNLOADED);
					// Autoplay defaults to false when the downloader's broadcast lacks the extra.
					boolean autoplay=intent.getBooleanExtra(AudioCacheService.extraAutoplay, false);
					// broadcast
					service.broadcastDownloaded(fromURI,path,autoplay);
				}	
			}
		} else if ("com.mivorio.dev315366.app310068.FileDownloader.broadcast.CANCELLED".equals(action)) {
			// CANCELLED
			String fromURI=intent.getStringExtra(AudioCacheService.extraFromURI);
			if (fromURI!=null && fromURI.length()>0) {
				if (service.cache.hasItem(fromURI)) {
					// track that we're cancelled
					service.cache.setStatus(fromURI,CacheStatus.CANCELLED);
				}	
			}
		} else if ("com.mivorio.dev315366.app310068.FileDownloader.broadcast.ERROR".equals(action)) {
			// ERROR
			String fromURI=intent.getStringExtra(AudioCacheService.extraFromURI);
			if (fromURI!=null && fromURI.length()>0) {
				if (service.cache.hasItem(fromURI)) {
					// track that we failed
					service.cache.setStatus(fromURI,CacheStatus.ERROR);
					// broadcast the error message if there is one, else a plain error
					String fileError=intent.getStringExtra(AudioCacheService.extraErrorMessage);
					// A non-empty message is sent through broadcastErrorFile, which puts it in the
					// FILE extra rather than the error-message extra; otherwise the plain error is
					// sent with an empty FILE.
					if (fileError!=null && fileError.length()>0) {
						service.broadcastErrorFile(fileError);
					} else {
						service.broadcastError();
					}
				}	
			}
		}
	}
}
