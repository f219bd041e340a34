/*
 * Runs the Radio47877 screen end to end under Robolectric with its real AudioService, an
 * AudioCacheService and the station's playlist manager, each bound or fed by hand. A StubServer on
 * a free port serves the files under stubs/www, and the Manager subclass rewrites the station's
 * addresses to that port. After every user action, run() drains the started-service queue:
 * AudioService intents go to onStartCommand, and manager intents are recorded by action name and
 * handled synchronously. Tests click views and menu items, then check player state, shown text and
 * dialogs, including across a restart and a recreate.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Radio47877Test {

	/** The station's playlist manager, its addresses pointed at the test's loopback server. */
	public static class Manager extends Radio47877_PlaylistManager {
		/**
		 * Static because Robolectric builds the service itself; setUp sets it from the running
		 * server before the service is created.
		 */
		static int port;

		@Override
		public Resources getResources() {
			Resources res = super.getResources();
			return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					String[] values = super.getStringArray(id);
					for (int i = 0; i < values.length; i++) {
						values[i] = values[i].replace(":8089/", ":" + port + "/");
					}
					return values;
				}
			};
		}
	}

	private final Application application = RuntimeEnvironment.getApplication();
	private final ShadowApplication app = shadowOf(application);
	private final List<String> managerActions = new ArrayList<String>();
	private StubServer server;
	private AudioService audio;
	private Manager manager;
	private ActivityController<Radio47877> controller;
	private Radio47877 radio;

	@Before
	public void setUp() throws Exception {
		// Every media source reports 60000 ms of duration and no preparation delay, so playback
		// and its clock can run without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		server = new StubServer(new File("stubs/www"), 0).start();
		Manager.port = server.getPort();
		manager = Robolectric.buildService(Manager.class).create().get();
		// Both services are registered before open() so the screen's bindService calls reach these
		// instances.
		bind(new Intent(application, AudioCacheService.class),
				Robolectric.buildService(AudioCacheService.class).create().get());
		audio = Robolectric.buildService(AudioService.class).create().get();
		bind(new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, application, AudioService.class),
				audio);
		open();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void bind(Intent intent, android.app.Service service) {
		// Ties bindService for this intent to the binder of the already created service, so the
		// screen and the test share one service object.
		app.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
	}

	private void open() {
		controller = Robolectric.buildActivity(Radio47877.class).setup();
		radio = controller.get();
		run();
	}

	/** Hands the services the screen started their intents, as the system would. */
	private void run() {
		ShadowLooper.idleMainLooper();
		// Idling after each intent lets main-thread work start further services, which the same
		// loop then picks up; intents for any other service are taken off the queue and dropped.
		for (Intent intent; (intent = app.getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
			String service = intent.getComponent().getClassName();
			if (service.equals(AudioService.class.getName())) {
				audio.onStartCommand(intent, 0, 1);
			} else if (service.equals(Radio47877_PlaylistManager.class.getName())) {
				// Keeps only the text after the last dot, so an action ending ".action.EXPAND" is
				// recorded as "EXPAND".
				managerActions.add(intent.getAction().replaceAll(".*\\.", ""));
				// Handled synchronously on the test thread, so its broadcasts are pending when the
				// loop idles the looper next.
				manager.onHandleIntent(intent);
			}
		}
	}

	private void click(int id) {
		radio.findViewById(id).performClick();
		run();
	}

	private String text(int id) {
		return ((TextView) radio.findViewById(id)).getText().toString();
	}

	@Test
	public void opensThroughItsPlaylistManagerAndRefreshExpandsAgain() {
		assertEquals("Radio 47877", radio.getSupportActionBar().getTitle());
		assertNotNull(((android.widget.ImageView) radio.findViewById(R.id.background_image)).getDrawable());
		// Opening sends LOAD and then EXPAND to the manager; the four rows checked below come from
		// that playlist.
		assertEquals(List.of("LOAD", "EXPAND"), managerActions);
		assertEquals(4, radio.getListAdapter().getCount());
		assertEquals("Radio 47877 Relay", radio.playlist.getItem(3).getTitle());
		assertEquals(TrackType.STREAM, radio.playlist.getItem(3).getType());
		assertEquals("Station Chime", ((TextView) radio.getListView().getChildAt(0)
				.findViewById(android.R.id.text1)).getText().toString());

		// The menu is inflated into a standalone MenuBuilder only so the refresh item can be
		// inspected; the click itself goes through the shadow.
		MenuBuilder menu = new MenuBuilder(radio);
		radio.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.refresh));
		managerActions.clear();
		shadowOf(radio).clickMenuItem(R.id.refresh);
		// The refresh item carries an action view while its EXPAND is still queued and loses it
		// once run() has handled it.
		assertNotNull(menu.findItem(R.id.refresh).getActionView());
		run();
		assertEquals(List.of("EXPAND"), managerActions);
		assertNull(menu.findItem(R.id.refresh).getActionView());
	}

	@Test
	public void playsPausesResumesStopsAndSteps() {
		shadowOf(radio.getListView()).performItemClick(1);
		run();
		assertTrue(audio.isPlaying());
		assertEquals("Morning Jingle", text(R.id.track_title));
		// After 2100 ms of looper time the clock shows whole seconds, 0:02.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals("0:02", text(R.id.time_current));

		click(R.id.pause);
		assertEquals(PlaybackState.Paused, audio.getState());
		View time = radio.findViewById(R.id.time_current);
		// While paused, the elapsed-time view toggles its visibility, so 500 ms later it differs
		// from the value read here; resuming leaves it VISIBLE.
		int shown = time.getVisibility();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(time.getVisibility() != shown);

		click(R.id.play);
		assertTrue(audio.isPlaying());
		assertEquals(View.VISIBLE, time.getVisibility());
		// next moves from row 1 to row 2, and prev returns to index 1.
		click(R.id.next);
		assertEquals("Radio 47877 Live", text(R.id.track_title));
		click(R.id.prev);
		assertEquals(1, audio.getPlaylist().getCurrentIndex());
		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, audio.getState());
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreKeptAcrossARestart() {
		// The shuffle box turns on SHUFFLE; choosing single repeat from the menu and then clicking
		// the repeat box ends at ALL_TRACKS.
		click(R.id.indicator_shuffle_box);
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_single);
		click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylist().getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, audio.getPlaylist().getRepeatMode());

		// The destroyed screen's service intents are drained before the action list is reset, so
		// only the reopened screen's actions are compared.
		controller.pause().stop().destroy();
		run();
		managerActions.clear();
		open();
		// The reopened screen loads and then saves rather than expanding; the same AudioService
		// instance is kept, so repeat mode is read from it and shuffle from the reloaded playlist.
		assertEquals(List.of("LOAD", "SAVE"), managerActions);
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, audio.getPlaylist().getRepeatMode());
	}

	@Test
	public void contextMenuShowsTrackInfoOfEachKindAndShares() throws Exception {
		// Metadata is keyed by row 1's own uri, so only that row reports an artist.
		ShadowMediaMetadataRetriever.addMetadata(radio.playlist.getItem(1).getUri(),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Jingle Band");
		assertEquals("Station Chime", trackInfo(0, R.id.title_text));
		assertEquals("Jingle Band", trackInfo(1, R.id.artist_text));
		// The live row's title joins the station name and the now-playing line from the loopback
		// server with a blank line, and its dialog also shows the online status.
		assertEquals("Radio 47877 Live\n\nStand-in Artist - Stand-in Song", trackInfo(2, R.id.title_text));
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.shoutcast_text).startsWith("Station is online"));

		AlertDialog menu = contextMenu(2);
		// The context menu has two items, and item 1 shares the track as ACTION_SEND text naming
		// it.
		assertEquals(2, menu.getListView().getCount());
		shadowOf(menu.getListView()).performItemClick(1);
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Radio 47877 Live"));
	}

	@Test
	public void optionsMenuStopsGoesToCurrentTrackOpensSettingsAndAbout() {
		// With nothing playing, goto_current_track only toasts; after row 1 plays, it moves the
		// selection from 0 back to 1.
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		shadowOf(radio.getListView()).performItemClick(1);
		run();
		assertTrue(audio.isPlaying());
		radio.getListView().setSelection(0);
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(1, radio.getListView().getSelectedItemPosition());
		shadowOf(radio).clickMenuItem(R.id.stop);
		run();
		assertEquals(PlaybackState.Stopped, audio.getState());
		shadowOf(radio).clickMenuItem(R.id.settings);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
		shadowOf(radio).clickMenuItem(R.id.about);
		assertEquals(radio.getString(R.string.about_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void rotationKeepsTheListPositionAndTheTrackInfoDialog() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata(radio.playlist.getItem(1).getUri(),
				MediaMetadataRetriever.METADATA_KEY_ARTIST, "Jingle Band");
		// Selecting row 3 scrolls the list, so the first visible position is above 0 and must come
		// back after recreate.
		radio.getListView().setSelection(3);
		ShadowLooper.idleMainLooper();
		int first = radio.getListView().getFirstVisiblePosition();
		assertTrue(first > 0);
		trackInfo(1, R.id.artist_text);

		radio = controller.recreate().get();
		run();
		assertEquals(first, radio.getListView().getFirstVisiblePosition());
		// Robolectric's showDialog keeps the dialog out of the saved state, so it is reopened here
		// the way the activity's managed dialog restore does on a device.
		assertTrue(radio.showingTrackInfo);
		radio.showDialog(2);
		assertEquals("Jingle Band", text(ShadowDialog.getLatestDialog(), R.id.artist_text));
	}

	@Test
	public void rotationWhileAnAssetsInfoLoadsAndThePlaylistLoadsAgainShowsTheTrack() {
		// Item 0 opens track info for row 0, which loads in the background, and the screen is
		// recreated before it finishes; the new screen has no playlist until run() handles LOAD.
		shadowOf(contextMenu(0).getListView()).performItemClick(0);
		radio = controller.recreate().get();
		assertNull(radio.playlist);
		// restored as Android restores the loading dialog, before the manager's LOAD has run
		radio.showDialog(3);
		run();
		assertEquals("Station Chime", text(ShadowDialog.getLatestDialog(), R.id.title_text));
	}

	private AlertDialog contextMenu(int row) {
		ListView list = radio.getListView();
		// Child views are indexed from the first visible row, so row 3 with row 2 first visible is
		// child 1.
		list.showContextMenuForChild(list.getChildAt(row - list.getFirstVisiblePosition()));
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the row's track info from its context menu and returns a field of the dialog. */
	private String trackInfo(int row, int field) throws Exception {
		// Cleared so the loop below waits for this dialog instead of seeing an earlier dialog's
		// flag.
		radio.showingTrackInfo = false;
		// Robolectric's showDialog prepares a dialog only when it creates it; a device prepares it each time.
		radio.removeDialog(2);
		shadowOf(contextMenu(row).getListView()).performItemClick(0);
		// Polls up to 500 times at 10 ms, about 5 s, idling the main looper so the background
		// lookup can post its result and set showingTrackInfo.
		for (int i = 0; i < 500 && !radio.showingTrackInfo; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return text(ShadowDialog.getLatestDialog(), field);
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
