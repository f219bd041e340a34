package com.mivorio.dev315366.app310068;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a track (an asset of the playlist folder, or its cached file) to external storage, adds
 * it to the MediaStore as a ringtone, notification or alarm sound and makes it the default sound
 * of that RingtoneManager type. The outcome is broadcast as RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	final static String EXTRA_AUDIO_ITEM = "com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_ITEM";
	final static String EXTRA_AUDIO_FOLDER = "com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_FOLDER";
	final static String EXTRA_RINGTONE_TYPE = "com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_TYPE";

	final static String BROADCAST_RINGTONE_SET = "com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET";
	final static String BROADCAST_ERROR = "com.mivorio.dev315366.app310068.SetRingtoneService.ERROR";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String action = BROADCAST_ERROR;
		try {
			Uri sound = addSound(item, folder, type);
			if (sound != null) {
				RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
				action = BROADCAST_RINGTONE_SET;
			}
		} catch (Exception e) {
			// a missing asset or cached file, no storage, or a refused media store entry
			e.printStackTrace();
		}
		Intent broadcast = new Intent(action);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	/**
	 * Returns the media store entry of the copy, or null when the media store refused it.
	 */
	private Uri addSound(AudioItem item, String folder, int type) throws IOException {
		String directory = Environment.DIRECTORY_RINGTONES;
		String flag = MediaStore.Audio.Media.IS_RINGTONE;
		if (type == RingtoneManager.TYPE_NOTIFICATION) {
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			flag = MediaStore.Audio.Media.IS_NOTIFICATION;
		} else if (type == RingtoneManager.TYPE_ALARM) {
			directory = Environment.DIRECTORY_ALARMS;
			flag = MediaStore.Audio.Media.IS_ALARM;
		}
		String name = Uri.parse(item.getUri()).getLastPathSegment();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase()));
		values.put(flag, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		InputStream in = openAudio(item, folder);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// From Android 10 the media store makes the file in the shared folder itself.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				copy(in, getContentResolver().openOutputStream(uri));
				return uri;
			}
			File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
			file.getParentFile().mkdirs();
			copy(in, new FileOutputStream(file));
			values.put(MediaStore.MediaColumns.DATA, file.getPath());
			return getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getPath()), values);
		} finally {
			in.close();
		}
	}

	/**
	 * An asset is named by the item's uri inside the playlist folder; any other item is read from
	 * its file in the offline cache.
	 */
	private InputStream openAudio(AudioItem item, String folder) throws IOException {
		if (item.isAsset()) {
			String name = item.getUri();
			if (folder != null && folder.length() > 0) {
				name = folder + "/" + name;
			}
			return getAssets().open(name);
		}
		return new FileInputStream(AudioCacheMap.EMPTY.getTargetPath(item.getUri()));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			out.close();
		}
	}
}
