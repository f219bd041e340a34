package com.mivorio.dev315366.app310068;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the items of a cache map from a private file and broadcasts LOADED with it, or ERROR. A file that does
 * not exist yet loads as an empty map, so a first run gets a cache that is saved later.
 */
public class AudioCacheLoader extends IntentService {
	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onHandleIntent(Intent intent) {
		String fileName=intent.getStringExtra(AudioCacheService.extraFilename);
		Intent broadcastIntent=new Intent(AudioCacheService.broadcastLoader);
		try {
			AudioCacheMap map=new AudioCacheMap();
			if (getFileStreamPath(fileName).exists()) {
				ObjectInputStream in=new ObjectInputStream(openFileInput(fileName));
				try {
					map.items.putAll((HashMap<String,CacheItem>)in.readObject());
				} finally {
					in.close();
				}
			}
			broadcastIntent.putExtra(AudioCacheService.extraAudioCache,map);
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			broadcastIntent.setAction("com.mivorio.dev315366.app310068.AudioCacheLoader.broadcast.ERROR");
		}
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(AudioCacheService.extraFilename,fileName);
		sendBroadcast(broadcastIntent);
	}
}
