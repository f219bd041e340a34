/*
 * Drives SetRingtoneService synchronously by calling onHandleIntent with an audio item, the
 * "sounds" asset folder and a RingtoneManager type, then takes the action of the last broadcast
 * sent as the outcome. Success is checked by comparing the bytes behind the new default URI with
 * the asset itself; a missing asset must give the error broadcast and leave that default unset.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

	/**
	 * Shared by run and the assertions, so the broadcasts, asset reads and default ringtone
	 * settings all go through one application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Broadcasts accumulate across calls within a test, so only the last one belongs to this run.
	 * If nothing was broadcast, sent.get(-1) throws IndexOutOfBoundsException.
	 */
	private String run(AudioItem item, int type) {
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, item);
		intent.putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, "sounds");
		intent.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, type);
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	/**
	 * Reads until read returns -1, in 4096-byte chunks, and closes the stream in every successful
	 * case.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	@Test
	public void setsAnAssetTrackAsRingtoneAndAsAlarm() throws Exception {
		AudioItem item = new AudioItem("tone.wav", "Tone", "", TrackType.FILE);
		// The expected bytes come straight from the asset at "sounds/tone.wav", the folder and
		// name passed to the service.
		byte[] asset = read(app.getAssets().open("sounds/tone.wav"));

		assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, run(item, RingtoneManager.TYPE_RINGTONE));
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		assertArrayEquals(asset, read(app.getContentResolver().openInputStream(ringtone)));

		assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, run(item, RingtoneManager.TYPE_ALARM));
		Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
		assertArrayEquals(asset, read(app.getContentResolver().openInputStream(alarm)));
		// Setting the alarm must not move the ringtone default that the first run set.
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void reportsErrorForAMissingAsset() {
		AudioItem item = new AudioItem("missing.wav", "Missing", "", TrackType.FILE);
		// The notification type is used only here, so the null check below proves that the failed
		// run set nothing.
		assertEquals(SetRingtoneService.BROADCAST_ERROR, run(item, RingtoneManager.TYPE_NOTIFICATION));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}
}
