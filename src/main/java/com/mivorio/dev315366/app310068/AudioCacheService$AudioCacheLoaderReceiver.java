package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Matches loader results to the one load tracked in loadingFileName, then swaps in the loaded map.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService s) {
		super();
		service=s;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// process the intent
		String action=intent.getAction();
		if (AudioCacheService.broadcastLoader.equals(action)) {
			// LOADED
			String fileName=intent.getStringExtra(AudioCacheService.extraFilename);
			// Results for any other file are ignored, for example a load that was superseded
			// because a newer one changed loadingFileName.
			if (fileName!=null && fileName.equals(service.loadingFileName)) {
				// set loaded filename
				service.loadedFileName=fileName;
				// set the cache reference
				service.cache=(AudioCacheMap)intent.getParcelableExtra(AudioCacheService.extraAudioCache);
				// remove pending filename if it is the same as the file we were loading
				if (fileName.equals(service.pendingFileName))
					service.pendingFileName="";
				// tie our listener into the map
				service.cache.setListener(new ServiceCacheListener(service));
				// broadcast a loaded message
				service.broadcastLoaded(fileName);
				// The loading state is cleared last, after loadedFileName and cache have been
				// updated.
				service.loading=false;
				service.loadingFileName="";
			}
		}
		if ("com.mivorio.dev315366.app310068.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			// CANCELLED
			String fileName=intent.getStringExtra(AudioCacheService.extraFilename);
			if (fileName!=null && fileName.equals(service.loadingFileName)) {
				// broadcast a cancel
				service.broadcastCancelled(fileName);
				service.loading=false;
				service.loadingFileName="";
				
			}
		}
		if ("com.mivorio.dev315366.app310068.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			// ERROR
			String fileName=intent.getStringExtra(AudioCacheService.extraFilename);
			if (fileName!=null && fileName.equals(service.loadingFileName)) {
				// broadcast an error. 
				service.broadcastError();
				service.loading=false;
				service.loadingFileName="";
			}
		}
	}
}
