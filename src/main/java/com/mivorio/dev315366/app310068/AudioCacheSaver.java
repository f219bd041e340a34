package com.mivorio.dev315366.app310068;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the items of the cache map it is given to a private file and broadcasts SAVED, or ERROR, with the
 * file name.
 */
public class AudioCacheSaver extends IntentService {
	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName=intent.getStringExtra(AudioCacheService.extraFilename);
		Intent broadcastIntent=new Intent(AudioCacheService.broadcastSaver);
		try {
			ObjectOutputStream out=new ObjectOutputStream(openFileOutput(fileName,MODE_PRIVATE));
			try {
				out.writeObject(((AudioCacheMap)intent.getParcelableExtra(AudioCacheService.extraAudioCache)).items);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			broadcastIntent.setAction("com.mivorio.dev315366.app310068.AudioCacheSaver.broadcast.ERROR");
		}
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.extraFilename,fileName);
		sendBroadcast(broadcastIntent);
	}
}
