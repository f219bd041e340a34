/*
 * Drives the Radio47881 station screen under Robolectric on a small screen. A StubServer serves
 * the station's remote files and stream, a real AudioService and AudioCacheService are registered
 * as bind targets, and every asset data source is read under the key asset. drive drains the
 * started-service intents after each action: AudioService intents other than the START bind intent
 * go to the bound instance, and playlist manager intents are recorded by action suffix and handled
 * by a fresh manager. contextMenu and info poll the dialogs while idling the looper, because track
 * info lookups complete asynchronously. close drops the info dialog so that the next lookup shows
 * it afresh.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.BindException;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

/**
 * Radio47881's jobs, run from the screen with the real AudioService bound and the playlist
 * manager handling the intents the screen sends, against the stand-in server its data names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp")
public class Radio47881Test {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Action suffixes the playlist manager handled, in order; cleared before a restart to see what
	 * the new screen sends.
	 */
	private final List<String> managerActions = new ArrayList<String>();
	private StubServer server;
	/**
	 * The instance bound for AudioService's START intent; drive delivers the other AudioService
	 * intents to it.
	 */
	private AudioService audio;
	/**
	 * Replaced by start, so lifecycle steps act on the current screen.
	 */
	private ActivityController<Radio47881> controller;
	private Radio47881 radio;

	/**
	 * Starts the server, sets media and asset behaviour for all tests, registers the services,
	 * then opens the screen.
	 */
	@Before
	public void open() throws Exception {
		// The station data names port 8089; another run may hold it for a while.
		while (server == null) {
			try {
				server = new StubServer(new File("stubs/www"), StubServer.DEFAULT_PORT).start();
			} catch (BindException e) {
				// Retries every 300 ms until the bind succeeds.
				Thread.sleep(300);
			}
		}
		// Every source gets a 60 s duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Every file descriptor source is keyed asset, so metadata added under that key applies to
		// asset rows.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		audio = Robolectric.buildService(AudioService.class).create().get();
		// AudioService is bound only for an intent carrying this START action.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, app, AudioService.class),
				new ComponentName(app, AudioService.class), audio.onBind(new Intent()));
		// The cache service is bound for a plain intent to its class.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class),
				Robolectric.buildService(AudioCacheService.class).create().get().onBind(new Intent()));
		start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Sets up a new screen and runs the intents setup started, which is how the manager's LOAD and
	 * EXPAND run.
	 */
	private void start() {
		controller = Robolectric.buildActivity(Radio47881.class).setup();
		radio = controller.get();
		drive();
	}

	/** Hands the intents the screen started to the services, as Android would, until none is left. */
	private void drive() {
		// Runs pending main-thread work first.
		ShadowLooper.idleMainLooper();
		// Idling after each intent lets posted work, including further starts, run before the next
		// intent is taken; intents for other components are dropped.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
			String service = intent.getComponent().getClassName();
			// The bind intents are listed too: AudioService's START, AudioCacheService's.
			if (service.equals(AudioService.class.getName()) && !intent.getAction().endsWith(".START")) {
				// Passes flags 0 and startId 1 for every delivery.
				audio.onStartCommand(intent, 0, 1);
			} else if (service.equals(Radio47881_PlaylistManager.class.getName())) {
				// An action ending in .EXPAND is recorded as EXPAND.
				managerActions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
				// Handled synchronously by a fresh manager on the test thread.
				Robolectric.buildService(Radio47881_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
			}
		}
	}

	private void click(int id) {
		radio.findViewById(id).performClick();
		drive();
	}

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Opens a row's context menu and picks the item titled so; returns the menu's titles. */
	private List<String> contextMenu(int row, String pick) throws Exception {
		ListView list = radio.getListView();
		// Selecting the row scrolls it into view on the small screen, and idling lays it out.
		list.setSelection(row);
		ShadowLooper.idleMainLooper();
		// Child views cover only the visible rows, so the child index is the row minus the first
		// visible position: row 3 with first visible 1 is child 2.
		radio.openContextMenu(list.getChildAt(row - list.getFirstVisiblePosition()));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			// The context menu adapter's items are MenuItems.
			titles.add(((MenuItem) items.getItem(i)).getTitle().toString());
		}
		shadowOf(menu).clickOnItem(titles.indexOf(pick));
		// Waits up to 300 polls of 10 ms, about 3 s, for another dialog to replace the menu as the
		// latest; a pick that opens no dialog uses the whole wait.
		for (int i = 0; i < 300 && menu == ShadowDialog.getLatestDialog(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return titles;
	}

	/** The track info dialog's text of a view, once the lookup has shown it. */
	private String info(int id) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog is read again on each poll until it has a title view, which passes
		// over the menu and any dialog without one; up to 300 polls of 10 ms.
		for (int i = 0; i < 300 && dialog.findViewById(R.id.title_text) == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			dialog = ShadowDialog.getLatestDialog();
		}
		assertTrue(dialog.isShowing());
		return text(dialog.getWindow().getDecorView(), id);
	}

	/**
	 * Closes the track info dialog with its button. Robolectric prepares a dialog only when it
	 * creates it, so the screen's dialog is dropped for the next lookup to show afresh.
	 */
	private void close() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The OK button must clear showingTrackInfo.
		assertFalse(radio.showingTrackInfo);
		radio.removeDialog(2);
	}

	@Test
	public void opensThroughItsPlaylistManagerAndRefreshExpandsAgain() {
		assertEquals("Radio 47881", radio.getSupportActionBar().getTitle());
		assertNotNull(((ImageView) radio.findViewById(R.id.background_image)).getDrawable());
		ListView list = radio.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(((AudioItem) list.getItemAtPosition(i)).getTitle());
		}
		assertEquals(Arrays.asList("Station Jingle", "Evening Song", "Live Radio", "Night Stream"), rows);
		assertEquals(TrackType.STREAM, ((AudioItem) list.getItemAtPosition(3)).getType());
		// Setup sent exactly LOAD then EXPAND.
		assertEquals(Arrays.asList("LOAD", "EXPAND"), managerActions);

		shadowOf(radio).clickMenuItem(R.id.refresh);
		drive();
		// Refresh adds a single EXPAND and no LOAD.
		assertEquals(Arrays.asList("LOAD", "EXPAND", "EXPAND"), managerActions);
	}

	@Test
	public void playsPausesResumesStopsAndSkips() {
		ListView list = radio.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		drive();
		assertTrue(audio.isPlaying());
		assertEquals("Station Jingle", text(radio.getWindow().getDecorView(), R.id.track_title));
		// Three seconds of clock time show 0:02.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals("0:02", radio.timeView.getText().toString());

		click(R.id.pause);
		assertEquals(PlaybackState.Paused, audio.getState());
		int shown = radio.timeView.getVisibility();
		// While paused, the time flips visibility within 500 ms.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNotEquals(shown, radio.timeView.getVisibility());
		click(R.id.play);
		assertTrue(audio.isPlaying());
		assertEquals(View.VISIBLE, radio.timeView.getVisibility());

		click(R.id.next);
		assertEquals("Evening Song", audio.getNowPlayingText());
		click(R.id.prev);
		assertEquals("Station Jingle", text(radio.getWindow().getDecorView(), R.id.track_title));
		click(R.id.stop);
		// Stop leaves the service idle.
		assertTrue(audio.isIdle());
	}

	@Test
	public void shuffleAndRepeatAreKeptAcrossARestart() {
		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		click(R.id.indicator_repeat_box);
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());

		// A full destroy, followed by drive for the intents it started, before a new screen is
		// built.
		controller.pause().stop().destroy();
		drive();
		// Cleared so that only the new screen's actions are checked.
		managerActions.clear();
		start();
		assertEquals("LOAD", managerActions.get(0));
		// The new screen loads but does not expand again, and it keeps both modes.
		assertFalse(managerActions.contains("EXPAND"));
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
		click(R.id.indicator_shuffle_box);
		// One box click from ALL_TRACKS gives OFF.
		click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SEQUENTIAL, radio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.OFF, radio.playlist.getRepeatMode());
	}

	@Test
	public void contextMenuShowsTrackInfoForEachKindAndShares() throws Exception {
		// Added under the asset key, so row 0's lookup finds this artist.
		ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Jingle Band");
		ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:8089/radio47881/song.wav",
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Evenings");

		assertEquals(Arrays.asList("Track info", "Share"), contextMenu(0, "Track info"));
		assertEquals("Jingle Band", info(R.id.artist_text));
		close();
		contextMenu(1, "Track info");
		assertEquals("Evenings", info(R.id.album_text));
		close();
		contextMenu(2, "Track info");
		assertTrue(info(R.id.title_text).endsWith("Stand-in Artist - Stand-in Song"));
		// The live row's status carries the stream's bitrate.
		assertTrue(info(R.id.shoutcast_text).contains("Bitrate: 128"));

		// Sharing the live row puts its title in the text.
		contextMenu(2, "Share");
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Live Radio"));
	}

	@Test
	public void optionsMenuStopsGoesToTheCurrentTrackAndOpensSettingsAndAbout() {
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		ListView list = radio.getListView();
		// Row 3 is the last row, the stream.
		list.performItemClick(list.getChildAt(3), 3, 3);
		drive();
		list.setSelection(0);
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(3, list.getSelectedItemPosition());

		shadowOf(radio).clickMenuItem(R.id.stop);
		drive();
		assertTrue(audio.isIdle());
		shadowOf(radio).clickMenuItem(R.id.settings);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
		shadowOf(radio).clickMenuItem(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rotationKeepsTheListPositionAndTheTrackInfoDialog() throws Exception {
		contextMenu(1, "Track info");
		assertEquals("Evening Song", info(R.id.title_text));
		// Selecting the last row scrolls the small screen, so the first visible position becomes
		// nonzero.
		radio.getListView().setSelection(3);
		ShadowLooper.idleMainLooper();
		int first = radio.getListView().getFirstVisiblePosition();
		assertNotEquals(0, first);

		controller.recreate();
		radio = controller.get();
		// drive runs the new screen's LOAD before the position and the restored dialog are
		// checked.
		drive();
		assertEquals(first, radio.getListView().getFirstVisiblePosition());
		// info finds the restored dialog once it has its title view.
		assertEquals("Evening Song", info(R.id.title_text));
	}
}
