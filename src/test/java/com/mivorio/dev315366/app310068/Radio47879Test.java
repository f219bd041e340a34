/*
 * Drives the Radio47879 station screen end to end under Robolectric, against a StubServer on
 * loopback and with real AudioService and AudioCacheService instances registered as the binders
 * the screen gets. Robolectric only records started-service intents, so runServices drains them
 * after each action. Playlist manager intents are recorded by their action suffix and handled on a
 * fresh manager, and player intents go to the bound AudioService. Each test therefore follows a
 * user action with runServices or a looper idle before it asserts. Track info lookups complete
 * asynchronously, so the helpers poll the screen's showingTrackInfo flag while idling the looper.
 */
package com.mivorio.dev315366.app310068;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

/**
 * Station screen Radio47879, opened as from its launcher with the stand-in server on loopback: the
 * services it binds are the real ones, and what it starts is run as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class Radio47879Test {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Action suffixes of the playlist manager intents handled so far, in order, such as LOAD then
	 * EXPAND after setup; tests read its head and its tail.
	 */
	private final List<String> started = new ArrayList<String>();
	private StubServer server;
	/**
	 * The AudioService instance the screen binds to; runServices delivers player intents to it
	 * directly.
	 */
	private AudioService audio;
	/**
	 * Kept to drive lifecycle steps such as restart and recreate; radio must be read from it again
	 * after a recreate.
	 */
	private ActivityController<Radio47879> controller;
	private Radio47879 radio;

	/**
	 * Starts the server, registers both services as bind targets, then sets up the screen and
	 * handles the intents that setup started.
	 */
	@Before
	public void open() throws Exception {
		// the station's data names the stand-in server's port; another run may hold it a while
		for (int i = 0; server == null; i++) {
			try {
				server = new StubServer(new File("stubs/www"), StubServer.DEFAULT_PORT).start();
			} catch (BindException e) {
				// Gives up after 600 waits of 100 ms, about a minute, and rethrows the bind
				// failure of the 601st attempt.
				if (i == 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		// Every media source reports a 60000 ms duration and no preparation delay, so the running
		// clock has a full minute to advance in the tests.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The cache service is created here and its binder registered for the intent the screen
		// binds with; this must come before setup so binds made from setup reach these instances.
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), cache.onBind(null));
		// AudioService is registered by component name, so any bind to that component gets this
		// instance's binder.
		audio = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(new Intent()));
		controller = Robolectric.buildActivity(Radio47879.class).setup();
		radio = controller.get();
		// Setup only queues the manager's LOAD and EXPAND intents; they run here.
		runServices();
	}

	@After
	public void close() {
		server.stop();
		// Clears the file descriptor transform a test may install, so it does not carry over into
		// later tests.
		DataSource.reset();
	}

	/** Runs the playlist manager's and the player's intents the screen started, in order. */
	private void runServices() {
		// Runs pending main-thread work from the triggering action first, since that work may be
		// what starts the services.
		shadowOf(getMainLooper()).idle();
		// Idling after each intent lets the results the handlers posted run, and any intent they
		// start joins the queue for the next pass; intents for other components are dropped.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; shadowOf(getMainLooper()).idle()) {
			if (intent.getComponent().getClassName().equals(Radio47879_PlaylistManager.class.getName())) {
				// Keeps only the part after the last dot, so an action ending in .LOAD is recorded
				// as LOAD.
				started.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
				// A fresh manager is built from the intent and onHandleIntent is called on the
				// test thread, so its work is done when this returns.
				Robolectric.buildService(Radio47879_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
			} else if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
				// Passes flags 0 and startId 1 for every delivery.
				audio.onStartCommand(intent, 0, 1);
			}
		}
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		radio.findViewById(id).performClick();
		// Any service intent the click started is handled before the caller asserts.
		runServices();
	}

	/** Long-presses a row and picks an item of its context menu: 0 track info, 1 share. */
	private void contextMenu(int row, int item) {
		radio.getListView().getChildAt(row).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Idling runs what the pick posted, such as starting the lookup.
		shadowOf(getMainLooper()).idle();
	}

	/** Opens a row's track info and waits for the lookup to show it. */
	private AlertDialog openTrackInfo(int row) throws InterruptedException {
		contextMenu(row, 0);
		// Polls up to 3000 times 10 ms apart, about 30 s, idling the looper each time so the
		// lookup's result can reach the screen and set showingTrackInfo.
		for (int i = 0; i < 3000 && !radio.showingTrackInfo; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** A row's track info, closed with OK once shown. */
	private View trackInfo(int row) throws InterruptedException {
		AlertDialog dialog = openTrackInfo(row);
		// Clicking OK must clear showingTrackInfo, which the next openTrackInfo waits on.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(radio.showingTrackInfo);
		// Robolectric prepares a managed dialog only when it creates it
		radio.removeDialog(2);
		// The closed dialog's views still hold the texts the tests read.
		return dialog.getWindow().getDecorView();
	}

	/**
	 * Setup sends LOAD then EXPAND and the fourth row is a stream entry; refresh sends EXPAND
	 * again and replaces the playlist object while keeping four rows.
	 */
	@Test
	public void opensWithItsNameBackgroundAndExpandedRowsAndRefreshExpandsAgain() {
		assertEquals("Radio 47879", radio.getSupportActionBar().getTitle());
		assertNotNull(((ImageView) radio.findViewById(R.id.background_image)).getDrawable());
		assertEquals(List.of("LOAD", "EXPAND"), started.subList(0, 2));
		ListView list = radio.getListView();
		assertEquals(4, list.getCount());
		assertEquals("Station Chime", text(list.getChildAt(0), android.R.id.text1));
		AudioItem expanded = (AudioItem) list.getItemAtPosition(3);
		assertEquals("Night Mix", expanded.getTitle());
		assertEquals(TrackType.STREAM, expanded.getType());

		Playlist before = radio.playlist;
		// The refresh menu item only starts the manager intent; runServices makes it run.
		shadowOf(radio).clickMenuItem(R.id.refresh);
		runServices();
		assertEquals("EXPAND", started.get(started.size() - 1));
		assertNotSame(before, radio.playlist);
		assertEquals(4, list.getCount());
	}

	/**
	 * Plays row 0 and walks the transport buttons; the 60 s media info keeps the clock running
	 * throughout.
	 */
	@Test
	public void aTappedRowPlaysWithItsTitleAndRunningTimeThenPausesBlinkingResumesSkipsAndStops() {
		ListView list = radio.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		runServices();
		assertTrue(audio.isPlaying());
		assertEquals("Station Chime", text(radio.getWindow().getDecorView(), R.id.track_title));
		// Advancing the clock by 2.5 s shows 0:02 as the running time.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertEquals("0:02", text(radio.getWindow().getDecorView(), R.id.time_current));

		click(R.id.pause);
		assertEquals(PlaybackState.Paused, audio.getState());
		View time = radio.findViewById(R.id.time_current);
		// Four samples 500 ms apart collect the distinct visibilities: a blinking time yields both
		// VISIBLE and INVISIBLE, while a steady one yields a single value.
		Set<Integer> blinks = new HashSet<Integer>();
		for (int i = 0; i < 4; i++) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			blinks.add(time.getVisibility());
		}
		assertEquals(Set.of(View.VISIBLE, View.INVISIBLE), blinks);
		click(R.id.play);
		assertTrue(audio.isPlaying());
		assertEquals(View.VISIBLE, time.getVisibility());

		// Next moves to row 1's track, and prev returns to index 0.
		click(R.id.next);
		assertEquals("Morning News", text(radio.getWindow().getDecorView(), R.id.track_title));
		click(R.id.prev);
		assertEquals(0, radio.playlist.getCurrentIndex());
		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, audio.getState());
	}

	@Test
	public void shuffleAndRepeatFromTheMenuAndTheBoxesAreKeptAcrossARestart() {
		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		// Each box click steps the repeat mode, and two clicks from the start reach ALL_TRACKS.
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());

		Playlist before = radio.playlist;
		// The screen is paused and stopped, then restarted and resumed, with intents handled in
		// between; the playlist comes back as a new object with both modes kept.
		controller.pause().stop();
		runServices();
		controller.restart().resume();
		runServices();
		assertNotSame(before, radio.playlist);
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());

		// The shuffle box turns shuffle off, and the single-repeat menu item also reaches the
		// playlist AudioService holds.
		click(R.id.indicator_shuffle_box);
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_single);
		assertEquals(PlaylistMode.SEQUENTIAL, radio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ONE_TRACK, audio.getPlaylist().getRepeatMode());
	}

	@Test
	public void contextMenuShowsTrackInfoForAnAssetARemoteFileAndALiveStreamAndSharesATrack() throws Exception {
		// Every file descriptor data source becomes the key asset, so metadata registered under
		// that key answers for the asset row.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Chime Maker");
		// Remote rows are keyed by the file's URL on the loopback server.
		ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8089/radio47879/news.wav",
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Bulletins");

		assertEquals("Chime Maker", text(trackInfo(0), R.id.artist_text));
		assertEquals("Bulletins", text(trackInfo(1), R.id.album_text));
		// For the live row, the title ends with the song the server reports, and the status text
		// starts with the online message.
		View live = trackInfo(2);
		assertTrue(text(live, R.id.title_text).endsWith("Stand-in Artist - Stand-in Song"));
		assertTrue(text(live, R.id.shoutcast_text).startsWith("Station is online"));

		// Item 1 shares, and the started activity's text names the track.
		contextMenu(0, 1);
		assertEquals("Listening to Station Chime",
				shadowOf(radio).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuStopsGoesToTheCurrentTrackAndOpensSettingsAndAbout() {
		// With nothing playing, going to the current track only shows a toast.
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		ListView list = radio.getListView();
		list.performItemClick(list.getChildAt(2), 2, 2);
		runServices();
		// The selection is moved away so the menu item has to move it back to row 2.
		list.setSelection(0);
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(2, list.getSelectedItemPosition());

		shadowOf(radio).clickMenuItem(R.id.stop);
		runServices();
		assertEquals(PlaybackState.Stopped, audio.getState());

		shadowOf(radio).clickMenuItem(R.id.settings);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
		shadowOf(radio).clickMenuItem(R.id.about);
		assertEquals(radio.getString(R.string.about_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void rotationKeepsTheListPositionAndAnOpenTrackInfoDialog() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8089/radio47879/news.wav",
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Bulletins");
		openTrackInfo(1);
		// Scrolls so that row 2 is at the top, giving a nonzero first visible position to compare
		// after the recreate.
		radio.getListView().setSelectionFromTop(2, 0);
		shadowOf(getMainLooper()).idle();
		int first = radio.getListView().getFirstVisiblePosition();
		assertTrue(first > 0);

		// radio must be read again because recreate makes a new activity; runServices reloads its
		// playlist.
		controller.recreate();
		radio = controller.get();
		runServices();
		// Robolectric keeps no managed dialogs across a recreate: show it as Android restores it
		radio.showDialog(2);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The shown dialog still has the album looked up before the recreate.
		assertEquals("Bulletins", text(dialog.getWindow().getDecorView(), R.id.album_text));
		assertEquals(first, radio.getListView().getFirstVisiblePosition());
	}

	@Test
	public void rotationWhileAnAssetsInfoLoadsAndThePlaylistLoadsAgainShowsTheTrack() {
		radio.getListView().getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Recreating before the looper runs leaves the new screen without a playlist yet.
		controller.recreate();
		radio = controller.get();
		assertNull(radio.playlist);
		// restored as Android restores the loading dialog, before the manager's LOAD has run
		radio.showDialog(3);
		// Once LOAD runs, the loading dialog shows the track info for row 0.
		runServices();
		assertEquals("Station Chime", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.title_text));
	}
}
