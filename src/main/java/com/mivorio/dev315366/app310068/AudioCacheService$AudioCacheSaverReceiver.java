/*
 * Turns the cache saver's saved, cancelled and error broadcasts into state changes on the service
 * that created it. A broadcast counts only when its filename equals the service's savingFileName,
 * so broadcasts for another or earlier save are ignored. All three outcomes are handled the same
 * way: the service broadcasts the result, clears its saving state, and then starts loading any
 * pending file, so a cache switch requested during a save goes ahead even if the save failed.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService s) {
		super();
		service=s;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// process the intent
		String action=intent.getAction();
		if (AudioCacheService.broadcastSaver.equals(action)) {
			// SAVED
			String fileName=intent.getStringExtra(AudioCacheService.extraFilename);
			// A missing or different filename leaves the saving state untouched.
			if (fileName!=null && fileName.equals(service.savingFileName)) {
				service.broadcastSaved(fileName);
				service.saving=false;
				// Clearing savingFileName matters because startSaving refuses a name equal to it;
				// without this, a later save of the same file would be skipped.
				service.savingFileName="";
				// start loading the pending file
				if (service.pendingFileName!=null && service.pendingFileName.length()>0) {
					service.startLoading(service.pendingFileName);
					// Pending is cleared even if startLoading declined the name, for example
					// because it is already the file being loaded.
					service.pendingFileName="";
				}
			}
		}
		if ("com.mivorio.dev315366.app310068.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			// CANCELLED
			String fileName=intent.getStringExtra(AudioCacheService.extraFilename);
			if (fileName!=null && fileName.equals(service.savingFileName)) {
				service.broadcastCancelled(fileName);
				service.saving=false;
				service.savingFileName="";
				// start loading the pending file
				if (service.pendingFileName!=null && service.pendingFileName.length()>0) {
					service.startLoading(service.pendingFileName);
					service.pendingFileName="";
				}
			}
		}
		if ("com.mivorio.dev315366.app310068.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			// ERROR
			String fileName=intent.getStringExtra(AudioCacheService.extraFilename);
			if (fileName!=null && fileName.equals(service.savingFileName)) {
				service.broadcastError();
				service.saving=false;
				service.savingFileName="";
				// start loading the pending file
				if (service.pendingFileName!=null && service.pendingFileName.length()>0) {
					service.startLoading(service.pendingFileName);
					service.pendingFileName="";
				}
			}
		}
	}
}
