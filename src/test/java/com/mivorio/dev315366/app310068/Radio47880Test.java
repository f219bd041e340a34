/*
 * Drives the Radio47880 station screen under Robolectric with the robolectric.bindRealServices
 * property on, so the screen's binds create real AudioService and AudioCacheService instances that
 * the test reaches through radio's fields. Started intents do not run by themselves, so deliver
 * passes AudioService's intents to the bound instance and then idles the looper; other started
 * intents are dropped. Track info lookups complete asynchronously and are awaited by polling
 * showingTrackInfo. A StubServer is started only inside the track info test, for the live stream
 * row.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * Station 47880 run from its launcher entry, with AudioService and AudioCacheService bound for
 * real and the screen's started-service intents handed on to the bound AudioService.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio47880Test {
	/**
	 * Kept for lifecycle steps; radio is read from it again after a recreate.
	 */
	private ActivityController<Radio47880> controller;
	private Radio47880 radio;

	@Before
	public void setUp() {
		// Set before setup so that binds made while the screen starts reach real service
		// instances; tearDown clears it so other test classes keep Robolectric's default.
		System.setProperty("robolectric.bindRealServices", "true");
		// Every source lasts 5000 ms and has no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		controller = Robolectric.buildActivity(Radio47880.class).setup();
		radio = controller.get();
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.bindRealServices");
	}

	/** Hands the intents the screen started to the bound AudioService, as the system would. */
	private void deliver() {
		// Drains the whole queue, then idles once after all the intents, so the work they post
		// runs together at the end.
		for (Intent intent; (intent = shadowOf(radio.getApplication()).getNextStartedService()) != null; ) {
			if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
				// Passes flags 0 and startId 1 for every delivery.
				radio.audioService.onStartCommand(intent, 0, 1);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private void click(int id) {
		radio.findViewById(id).performClick();
		deliver();
	}

	private void tapRow(int position) {
		ListView list = radio.getListView();
		// The row's position is also passed as its id.
		list.performItemClick(list.getChildAt(position), position, position);
		deliver();
	}

	private String text(int id) {
		return ((TextView) radio.findViewById(id)).getText().toString();
	}

	/** Long-presses a row and returns the titles its context menu shows. */
	private List<String> contextMenu(int position) {
		ListView list = radio.getListView();
		// Asks the list directly for the row's context menu, which Robolectric shows as an
		// AlertDialog whose adapter holds the items.
		list.showContextMenuForChild(list.getChildAt(position));
		Adapter items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			// Takes each item's text form, which the tests compare with menu titles.
			titles.add(String.valueOf(items.getItem(i)));
		}
		return titles;
	}

	/** Long-presses a row and picks the context menu entry with the given title. */
	private void contextMenu(int position, int title) {
		// Picks by title rather than by position, so the pick works whatever items the menu holds.
		int index = contextMenu(position).indexOf(radio.getString(title));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		// Idling runs what the pick posted.
		ShadowLooper.idleMainLooper();
	}

	/** Asks a row's track info, waits for the lookup and returns the info dialog it opens. */
	private Dialog trackInfo(int position) throws InterruptedException {
		// Robolectric's showDialog prepares a dialog only when it creates it, so a dialog the user
		// closed is dropped here for the next lookup to show afresh.
		radio.removeDialog(2);
		contextMenu(position, R.string.audio_context_menu_track_info);
		// Up to 3000 polls 10 ms apart, about 30 s, with the looper idled each time so the result
		// can reach the screen.
		for (int i = 0; i < 3000 && !radio.showingTrackInfo; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// A hidden view reads as empty, so a field the dialog leaves out compares equal to the
		// empty string.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	@Test
	public void opensWithItsNameBackgroundAndTrackRows() {
		assertEquals("Radio 47880", radio.getSupportActionBar().getTitle().toString());
		ListView list = radio.getListView();
		// Three row views are laid out, the third being the live entry.
		assertEquals(3, list.getChildCount());
		assertEquals("Station Jingle", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Radio 47880 Live", ((TextView) list.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());
		assertNotNull(((android.widget.ImageView) radio.findViewById(R.id.background_image)).getDrawable());
	}

	@Test
	public void aTappedRowOrPlayPlaysWithItsTitleAndRunningTime() {
		tapRow(1);
		assertTrue(radio.audioService.isPlaying());
		assertEquals("Morning Show", text(R.id.track_title));
		// While playing, the pause button is the visible one.
		assertEquals(View.VISIBLE, radio.findViewById(R.id.pause).getVisibility());
		// 2.1 s of clock time shows 0:02.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals("0:02", text(R.id.time_current));

		click(R.id.stop);
		// Stop resets the running time to 0:00.
		assertEquals("0:00", text(R.id.time_current));
		// Play after stop starts the same track again.
		click(R.id.play);
		assertTrue(radio.audioService.isPlaying());
		assertEquals("Morning Show", radio.audioService.getNowPlayingText());
	}

	@Test
	public void pauseBlinksTheTimeResumeStopPreviousAndNext() {
		tapRow(0);
		click(R.id.pause);
		assertEquals(PlaybackState.Paused, radio.audioService.getState());
		assertEquals(View.VISIBLE, radio.findViewById(R.id.play).getVisibility());
		View time = radio.findViewById(R.id.time_current);
		int shown = time.getVisibility();
		// While paused, a single 500 ms step flips the time's visibility.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNotEquals(shown, time.getVisibility());

		click(R.id.play);
		assertTrue(radio.audioService.isPlaying());
		assertEquals(View.VISIBLE, time.getVisibility());
		click(R.id.next);
		assertEquals("Morning Show", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Station Jingle", text(R.id.track_title));
		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, radio.audioService.getState());
		// Stop also clears the track title.
		assertEquals("", text(R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossARestart() {
		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		// One box click from the default reaches ONE_TRACK, and the menu then sets ALL_TRACKS.
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
		// The activity is destroyed and a new one is built rather than restarted; the new screen's
		// AudioService must play a playlist matching the screen's, with both modes kept.
		controller.pause().stop().destroy();

		radio = Robolectric.buildActivity(Radio47880.class).setup().get();
		Playlist playing = radio.audioService.getPlaylist();
		assertTrue(playing.isSamePlaylist(radio.playlist));
		assertEquals(PlaylistMode.SHUFFLE, playing.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, playing.getRepeatMode());
		// From ALL_TRACKS, one more box click gives OFF.
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, radio.playlist.getRepeatMode());
	}

	@Test
	public void trackInfoForAnAssetARemoteFileAndALiveStreamAndShare() throws Exception {
		// Registered under the remote row's URL so that the lookup for row 1 finds this artist.
		ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8089/radio47880/morning.wav",
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Morning Host");
		// The asset row shows its title and description, and OK closes the dialog.
		Dialog info = trackInfo(0);
		assertEquals("Station Jingle", text(info, R.id.title_text));
		assertEquals("The station's jingle, kept with the app", text(info, R.id.description_text));
		((AlertDialog) info).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Dialog remote = trackInfo(1);
		assertEquals("Morning Host", text(remote, R.id.artist_text));
		// Cancelling also closes the dialog; trackInfo drops it before the next lookup.
		remote.cancel();

		StubServer server = null;
		// The station data names port 8089; another run may hold it for a while.
		for (int i = 0; server == null; i++) {
			try {
				server = new StubServer(new File("stubs/www"), StubServer.DEFAULT_PORT).start();
			} catch (java.net.BindException e) {
				// At most 60 waits of 1 s; the bind failure of the 61st attempt is rethrown.
				if (i == 60) throw e;
				Thread.sleep(1000);
			}
		}
		// The server is stopped in finally so the port is freed even when an assertion fails.
		try {
			Dialog live = trackInfo(2);
			assertTrue(text(live, R.id.title_text).endsWith("Stand-in Artist - Stand-in Song"));
			assertTrue(text(live, R.id.shoutcast_text).startsWith(radio.getString(R.string.metadata_status_online)));
		} finally {
			server.stop();
		}

		// Share sends ACTION_SEND with the track's title in the text.
		contextMenu(1, R.string.audio_context_menu_share);
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Morning Show", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void ringtoneCacheAndShareProviderItemsAreOff() {
		// Track info and Share make up the whole context menu.
		assertEquals(Arrays.asList("Track info", "Share"), contextMenu(1));
		// An ActionBarSherlock MenuBuilder is filled by calling onCreateOptionsMenu directly, so
		// the items present can be checked by id.
		MenuBuilder menu = new MenuBuilder(radio);
		radio.onCreateOptionsMenu(menu);
		assertNull(menu.findItem(R.id.share));
		assertNull(menu.findItem(R.id.refresh));
		assertNotNull(menu.findItem(R.id.stop));
	}

	@Test
	public void optionsMenuStopsGoesToTheCurrentTrackOpensSettingsAndAbout() {
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		// Row 2 is the live entry, so playing it streams.
		tapRow(2);
		radio.getListView().setSelection(0);
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(2, radio.getListView().getSelectedItemPosition());

		assertTrue(radio.audioService.isStreaming());
		// The menu's stop only queues an intent; deliver runs it.
		shadowOf(radio).clickMenuItem(R.id.stop);
		deliver();
		assertEquals(PlaybackState.Stopped, radio.audioService.getState());
		shadowOf(radio).clickMenuItem(R.id.settings);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
		shadowOf(radio).clickMenuItem(R.id.about);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aCacheStatusChangeOfTheStreamingTrackEndsBackAtStreaming() throws Exception {
		tapRow(1);
		assertTrue(radio.audioService.isStreaming());
		// Row 1's URI keys its cache entry.
		String uri = radio.playlist.getItem(1).getUri();
		// Marking the entry STOPPED while it streams must end back at STREAMING; the loop polls up
		// to 500 times 10 ms apart, about 5 s, idling the looper each time.
		radio.audioCacheService.setStatus(uri, CacheStatus.STOPPED);
		for (int i = 0; i < 500 && radio.audioCacheService.getItem(uri).getStatus() != CacheStatus.STREAMING; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(CacheStatus.STREAMING, radio.audioCacheService.getItem(uri).getStatus());
	}

	@Test
	public void rotationKeepsTheListPositionAndAnOpenTrackInfoDialog() throws Exception {
		// The selection is set before the dialog opens and must survive the recreate.
		radio.getListView().setSelectionFromTop(2, 0);
		trackInfo(0);
		controller.recreate();
		radio = controller.get();
		// No showDialog is called here: the recreated screen is expected to bring the info dialog
		// back on its own.
		ShadowLooper.idleMainLooper();
		assertEquals(2, radio.getListView().getSelectedItemPosition());
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof AlertDialog && info.isShowing());
		assertEquals("Station Jingle", text(info, R.id.title_text));
	}
}
