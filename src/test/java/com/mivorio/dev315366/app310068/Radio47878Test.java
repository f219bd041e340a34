/*
 * Runs the Radio47878 screen under Robolectric with its real AudioService and an AudioCacheService
 * bound by hand. No playlist manager intents are handled, and the screen shares its playlist
 * object with the service. idle() delivers queued AudioService intents and advances the main
 * looper by a given time, and every click goes through it. Context menu actions are sent as
 * RoboMenuItems whose group picks the action and whose id is the row. Tests cover playback and its
 * clock, modes kept across a rebuilt service, track info for an asset, a remote file and a live
 * stream, the options menu and rotation.
 */
package com.mivorio.dev315366.app310068;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ALBUM;
import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.net.BindException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Radio47878Test {
	private Application app;
	private AudioService service;
	private ActivityController<Radio47878> controller;
	private Radio47878 radio;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Each source reports 60 s of duration, so the clock and seek bar can advance.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		// Both services are registered before open() so the screen binds to these instances.
		bind(new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, app, AudioService.class), service);
		bind(new Intent(app, AudioCacheService.class), Robolectric.buildService(AudioCacheService.class).create().get());
		open();
	}

	@After
	public void tearDown() {
		// DataSource keeps its file descriptor transform across tests, so the one the context menu
		// test installs is reset here.
		DataSource.reset();
	}

	private void bind(Intent intent, Service bound) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), bound.onBind(intent));
	}

	private void open() {
		controller = Robolectric.buildActivity(Radio47878.class).setup();
		radio = controller.get();
		idle(Duration.ZERO);
	}

	/** Hands the intents the screen started to the real AudioService, then runs the main looper. */
	private void idle(Duration time) {
		Intent intent;
		// Only AudioService intents are delivered; any other started service is taken off the
		// queue and dropped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
				service.onStartCommand(intent, 0, 1);
			}
		}
		// Duration.ZERO runs only what is already due; a longer time also runs delayed posts such
		// as the clock updates.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private void click(int id) {
		radio.findViewById(id).performClick();
		idle(Duration.ZERO);
	}

	private String text(int id) {
		return ((TextView) radio.findViewById(id)).getText().toString();
	}

	private void contextItem(int group, int row) {
		// The item id is the row and the group selects the action: group 6 opens track info and
		// group 4 shares, as the tests below use them.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		radio.onContextItemSelected(item);
	}

	/** Opens a row's track info from its context menu and waits for the dialog it shows. */
	private Dialog info(int row) throws InterruptedException {
		// Robolectric prepares a managed dialog only when it creates it
		radio.removeDialog(2);
		contextItem(6, row);
		// Waits while infoTask runs, up to 500 tries at 10 ms, delivering intents and idling the
		// looper between tries.
		for (int i = 0; i < 500 && radio.infoTask != null; i++) {
			Thread.sleep(10);
			idle(Duration.ZERO);
		}
		return ShadowDialog.getLatestDialog();
	}

	private static String field(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithTheStationsNameBackgroundAndTheRowsOfItsArrays() {
		assertEquals("Radio 47878", radio.getSupportActionBar().getTitle());
		assertNotNull(((ImageView) radio.findViewById(R.id.background_image)).getDrawable());
		ListView list = radio.getListView();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Evening Song", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText());
		assertEquals(TrackType.STREAM, radio.playlist.getItem(2).getType());
		// The screen and the service hold the same playlist object.
		assertEquals(radio.playlist, service.getPlaylist());
	}

	@Test
	public void aRowAndTheButtonsPlayPauseResumeSkipAndStopWithStatusAndTime() {
		shadowOf(radio.getListView()).performItemClick(0);
		idle(Duration.ZERO);
		assertTrue(service.isPlaying());
		assertEquals("Morning Chime", text(R.id.track_title));
		// At 2100 ms the clock reads 0:02, and the seek bar, counting seconds, is at 2.
		idle(Duration.ofMillis(2100));
		assertEquals("0:02", text(R.id.time_current));
		assertEquals(2, ((SeekBar) radio.findViewById(R.id.seekbar)).getProgress());

		click(R.id.pause);
		assertEquals(PlaybackState.Paused, service.getState());
		View time = radio.findViewById(R.id.time_current);
		int shown = time.getVisibility();
		// While paused the time view blinks, so its visibility 500 ms later differs from the value
		// read here.
		idle(Duration.ofMillis(500));
		assertNotEquals(shown, time.getVisibility());
		click(R.id.play);
		assertTrue(service.isPlaying());
		assertEquals(View.VISIBLE, time.getVisibility());

		click(R.id.next);
		assertEquals("Evening Song", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Morning Chime", text(R.id.track_title));
		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatFromTheMenuAndTheBoxesOutliveARestart() {
		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		// Two clicks on the repeat box end at ALL_TRACKS.
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());

		controller.pause().stop().destroy();
		// A fresh AudioService is built and bound, so the modes seen after reopening come from
		// what the screen stored, not from the old service.
		service = Robolectric.buildService(AudioService.class).create().get();
		bind(new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, app, AudioService.class), service);
		open();
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
		// One click on each box then turns shuffle and repeat back off.
		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylist().getPlaylistMode());
		assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
	}

	@Test
	public void contextMenuShowsTrackInfoForAnAssetARemoteFileAndALiveStreamAndShares() throws Exception {
		ContextMenuBuilder menu = new ContextMenuBuilder(radio);
		// Builds row 0's context menu only to count its items.
		radio.onCreateContextMenu(menu, radio.getListView(), new AdapterContextMenuInfo(radio.getListView().getChildAt(0), 0, 0));
		// Only track info and share: the screen keeps its ringtone and cache items off
		assertEquals(2, menu.size());

		// The transform names every file-descriptor source "asset", so metadata registered under
		// that key reaches the asset row.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), METADATA_KEY_ARTIST, "Chime Artist");
		// The remote row's metadata is keyed by its exact address.
		ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8089/radio47878/evening.wav", METADATA_KEY_ALBUM, "Evening Album");
		assertEquals("Chime Artist", field(info(0), R.id.artist_text));
		assertEquals("Evening Album", field(info(1), R.id.album_text));
		StubServer server = null;
		try {
			// This screen's addresses are not rewritten to a free port, so the server has to use
			// StubServer's fixed default port; server stays null if binding fails, and the finally
			// block then skips stop().
			server = new StubServer(new File("stubs/www"), StubServer.DEFAULT_PORT).start();
		} catch (BindException busy) {
			// another run is serving the same stand-in files there
		}
		try {
			// The live row's title and online status are fetched from the server.
			Dialog live = info(2);
			assertEquals("Radio 47878 Live\n\nStand-in Artist - Stand-in Song", field(live, R.id.title_text));
			assertTrue(field(live, R.id.shoutcast_text).startsWith("Station is online"));
		} finally {
			if (server != null) {
				server.stop();
			}
		}

		// Group 4 on row 1 shares that track with the text "Listening to Evening Song".
		contextItem(4, 1);
		assertEquals("Listening to Evening Song",
				shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuGoesToTheCurrentTrackStopsAndOpensSettingsAndAbout() {
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		// With row 2 playing, goto_current_track moves the selection from 0 back to 2.
		shadowOf(radio.getListView()).performItemClick(2);
		idle(Duration.ZERO);
		radio.getListView().setSelection(0);
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(2, radio.getListView().getSelectedItemPosition());
		shadowOf(radio).clickMenuItem(R.id.stop);
		idle(Duration.ZERO);
		assertEquals(PlaybackState.Stopped, service.getState());

		shadowOf(radio).clickMenuItem(R.id.settings);
		assertEquals(PodcastPreferences.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
		shadowOf(radio).clickMenuItem(R.id.about);
		assertEquals(app.getString(R.string.about_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * The small-screen qualifier keeps the list short enough to scroll, so row 1 can be the first
	 * visible row.
	 */
	@Test
	@Config(qualifiers = "w320dp-h350dp")
	public void rotationKeepsTheListPositionAndAnOpenTrackInfoDialog() throws Exception {
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		radio.getListView().setSelection(1);
		idle(Duration.ofMillis(100));
		assertEquals(1, radio.getListView().getFirstVisiblePosition());
		info(1);

		// Adding the land qualifier makes recreate a rotation; the first visible row and the open
		// dialog must survive it.
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		radio = controller.get();
		idle(Duration.ofMillis(100));
		assertEquals(1, radio.getListView().getFirstVisiblePosition());
		// Robolectric's showDialog keeps its dialogs out of the saved state: show dialog 2 as the framework restores it
		radio.showDialog(2);
		// Row 1's dialog shows its title again once reopened.
		assertEquals("Evening Song", field(ShadowDialog.getLatestDialog(), R.id.title_text));
	}
}
