/*
 * Drives the Radio47885 screen under Robolectric with real AudioService and AudioCacheService
 * binders, and checks its rows, playback, shuffle and repeat, context-menu track info and sharing,
 * options menu and rotation. setUp registers both binders before open builds the activity. click
 * and menu act on the screen and then call deliver, which hands queued intents to the AudioService
 * and idles the looper so its broadcasts update the screen. The restart test binds a new
 * AudioService and reopens the screen, so modes must outlive both objects. The track-info test
 * starts StubServer on its default port, the one the station's URLs name.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.BindException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Radio47885Test {
	private Application app;
	private AudioService service;
	private ActivityController<Radio47885> controller;
	private Radio47885 radio;

	@Before
	public void setUp() {
		// Every source reports a one-minute duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		app = RuntimeEnvironment.getApplication();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// The cache service is keyed by a plain component intent, while AudioService is keyed
		// under its START action.
		bind(new Intent(app, AudioCacheService.class), cache.onBind(new Intent()));
		service = Robolectric.buildService(AudioService.class).create().get();
		bind(new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, app, AudioService.class),
				service.onBind(new Intent()));
		open();
	}

	private void bind(Intent intent, IBinder binder) {
		// Uses the intent's own component as the component name that is reported.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
	}

	private void open() {
		controller = Robolectric.buildActivity(Radio47885.class).setup();
		radio = controller.get();
		// Idles so connection callbacks and broadcasts posted during setup have run before a test
		// reads the screen.
		ShadowLooper.idleMainLooper();
	}

	/** Hands the intents the screen started to the real AudioService and lets its broadcasts in. */
	private void deliver() {
		// Drains the started-service queue; intents for other services are dropped and only
		// AudioService's reach onStartCommand.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
				service.onStartCommand(intent, 0, 1);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private void click(int id) {
		radio.findViewById(id).performClick();
		deliver();
	}

	private void menu(int id) {
		// Options-menu entries may start the service too, so deliver runs after each one.
		shadowOf(radio).clickMenuItem(id);
		deliver();
	}

	private String text(Object owner, int id) {
		View view = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : radio.findViewById(id);
		// Returns null for a view that is not VISIBLE, so hidden fields never compare equal to an
		// expected text.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
	}

	/** Long-presses a row and picks an entry of the context menu the screen builds. */
	private void contextItem(int row, int title) {
		// row is used as the child index, which equals the list position only while the first
		// visible row is 0.
		radio.openContextMenu(radio.getListView().getChildAt(row));
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (radio.getString(title).equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
				shadowOf(items).performItemClick(i);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private AlertDialog trackInfo(int row) throws InterruptedException {
		// Robolectric's showDialog prepares a dialog only when it creates it: start from a new one.
		radio.removeDialog(2);
		contextItem(row, R.string.audio_context_menu_track_info);
		// Polls up to 500 times with real 10 ms sleeps, about five seconds, so work on other
		// threads can finish before the latest dialog is returned.
		for (int i = 0; i < 500 && !radio.showingTrackInfo; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The station data names the stand-in server's port; another developer's run may hold it a while. */
	private StubServer startServer() throws Exception {
		// Tries up to 61 times, i running from 0 to 60, one second apart, then rethrows the last
		// BindException.
		for (int i = 0;; i++) {
			try {
				return new StubServer(new File("stubs/www"), StubServer.DEFAULT_PORT).start();
			} catch (BindException e) {
				if (i == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	@Test
	public void opensWithTheStationNameBackgroundAndRowsFromItsArrays() {
		assertEquals("Radio 47885", radio.getSupportActionBar().getTitle().toString());
		assertNotNull(((ImageView) radio.findViewById(R.id.background_image)).getDrawable());
		ListView list = radio.getListView();
		assertEquals(3, list.getChildCount());
		// Row 1 is Evening Show, the track the playback test starts.
		assertEquals("Evening Show", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText());
	}

	@Test
	public void playsPausesWithABlinkingTimeResumesStepsAndStops() {
		shadowOf(radio.getListView()).performItemClick(1);
		deliver();
		assertTrue(service.isPlaying());
		assertEquals("Evening Show", text(radio, R.id.track_title));
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		// The time is shown in whole seconds, so 3.5 seconds of idling shows 0:03.
		assertEquals("0:03", text(radio, R.id.time_current));

		click(R.id.pause);
		assertEquals(PlaybackState.Paused, service.getState());
		View time = radio.findViewById(R.id.time_current);
		int shown = time.getVisibility();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// While paused the time toggles visibility every half second, and resuming leaves it
		// visible.
		assertNotEquals(shown, time.getVisibility());
		click(R.id.play);
		assertTrue(service.isPlaying());
		assertEquals(View.VISIBLE, time.getVisibility());

		click(R.id.next);
		// Next moves from row 1 to row 2, whose now-playing text is the live title, and prev
		// returns to index 1.
		assertEquals("Radio 47885 Live", service.getNowPlayingText());
		click(R.id.prev);
		assertEquals(1, radio.playlist.getCurrentIndex());
		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals("0:00", text(radio, R.id.time_current));
		// After stop, play starts playback again.
		click(R.id.play);
		assertTrue(service.isPlaying());
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesOutliveARestart() {
		menu(R.id.shuffle_mode_on);
		// Trace: the menu turns shuffle on and then off, the box turns it back on, the repeat box
		// moves off to one track, and the menu sets all tracks; these are the modes read after the
		// restart.
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		menu(R.id.shuffle_mode_off);
		assertEquals(PlaylistMode.SEQUENTIAL, radio.playlist.getPlaylistMode());
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
		menu(R.id.repeat_mode_all);

		// The activity and AudioService are both replaced and a new service binder is registered
		// before open.
		controller.pause().stop().destroy();
		service = Robolectric.buildService(AudioService.class).create().get();
		bind(new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, app, AudioService.class),
				service.onBind(new Intent()));
		open();
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylist().getPlaylistMode());
		assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
	}

	@Test
	public void contextMenuShowsTrackInfoOfEachKindAndSharesATrack() throws Exception {
		// The key uses the default port because this test's server is bound there.
		ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8089/radio47885/evening.wav",
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Evening Band");
		StubServer server = startServer();
		try {
			AlertDialog info = trackInfo(0);
			assertEquals("Chime", text(info, R.id.title_text));
			assertEquals("A short chime kept with the app", text(info, R.id.description_text));
			info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			// Closing the dialog with its positive button clears the flag, so the next trackInfo
			// waits for the new dialog.
			assertFalse(radio.showingTrackInfo);

			info = trackInfo(1);
			assertEquals("Evening Band", text(info, R.id.artist_text));
			// Cancel is used to close row 1's dialog, instead of the button.
			info.cancel();
			ShadowLooper.idleMainLooper();

			info = trackInfo(2);
			assertTrue(text(info, R.id.title_text).endsWith("Stand-in Artist - Stand-in Song"));
			assertTrue(text(info, R.id.shoutcast_text).startsWith("Station is online"));
		} finally {
			server.stop();
		}

		// Shares the live row; the shared text holds its title and stream address.
		contextItem(2, R.string.audio_context_menu_share);
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Radio 47885 Live http://127.0.0.1:8089/radio47885/live.wav",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuStopsGoesToTheCurrentTrackOpensSettingsAndAbout() {
		menu(R.id.goto_current_track);
		// Before anything plays, the entry only shows a toast.
		assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		shadowOf(radio.getListView()).performItemClick(1);
		deliver();
		radio.getListView().setSelection(0);
		// The selection was moved to 0, so goto_current_track must move it back to the playing row
		// 1.
		menu(R.id.goto_current_track);
		assertEquals(1, radio.getListView().getSelectedItemPosition());
		menu(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
		menu(R.id.settings);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
		menu(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "h300dp")
	public void rotationKeepsTheListPositionAndAnOpenTrackInfoDialog() throws Exception {
		trackInfo(0);
		radio.getListView().setSelection(2);
		ShadowLooper.idleMainLooper();
		int first = radio.getListView().getFirstVisiblePosition();
		assertNotEquals(0, first);

		controller.recreate();
		radio = controller.get();
		ShadowLooper.idleMainLooper();
		assertEquals(first, radio.getListView().getFirstVisiblePosition());
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Chime", text(info, R.id.title_text));
	}
}
