/*
 * Drives the Radio47883 screen under Robolectric with real AudioService and AudioCacheService
 * instances bound through the shadow application, and checks its rows, playback controls, shuffle
 * and repeat modes, context-menu track info and sharing, options menu and rotation. setUp
 * registers both binders before the activity is built, so binds made while the screen is set up
 * resolve to these instances. Tests act on the screen and then call deliver, which hands
 * started-service intents to the service and idles the main looper so the service's broadcasts
 * reach the screen. The track-info test also needs StubServer on its fixed default port, which the
 * station's URLs name.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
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
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Radio47883Test {
	/**
	 * Data source string of row 1's track, used as the key for shadow metadata; it only matches if
	 * the screen hands the retriever this exact string, port included.
	 */
	private static final String SONG = "http://127.0.0.1:8089/radio47883/song.wav";

	private Application app;
	/**
	 * The AudioService the screen binds to and the one deliver starts; a test that restarts the
	 * screen builds and binds a new one.
	 */
	private AudioService service;
	private ActivityController<Radio47883> controller;
	private Radio47883 radio;

	@Before
	public void setUp() {
		// Every source plays for a minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Both binders are registered before buildActivity(...).setup(), because setup runs
		// create, start and resume, and a bind made there needs a registered binder to resolve.
		app = RuntimeEnvironment.getApplication();
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// The cache service is registered for an intent with no action, while AudioService below
		// is registered under its START action, so each bind intent the screen makes must carry
		// the matching action and component.
		bindTo(AudioCacheService.class, null, cache.onBind(new Intent()));
		service = Robolectric.buildService(AudioService.class).create().get();
		bindTo(AudioService.class, "com.mivorio.dev315366.app310068.audio.action.START", service.onBind(new Intent()));
		controller = Robolectric.buildActivity(Radio47883.class).setup();
		radio = controller.get();
		// Runs work posted during setup, such as connection callbacks and broadcasts, before any
		// test reads the screen.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Builds the bind intent from the action, the application and the class, and maps it to that
	 * component and binder in the shadow application.
	 */
	private void bindTo(Class<?> type, String action, IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, type),
				new ComponentName(app, type), binder);
	}

	/** Hands the intents the screen started to the real AudioService, then lets its broadcasts arrive. */
	private void deliver() {
		// Drains the queue of started-service intents; intents for other services are taken off
		// and dropped, and only AudioService's intents reach onStartCommand, with flags 0 and
		// start id 1.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
				service.onStartCommand(intent, 0, 1);
			}
		}
		// Idling only after the whole queue is drained lets every broadcast and posted UI update
		// that the service produced run before the test asserts.
		ShadowLooper.idleMainLooper();
	}

	private void click(int id) {
		// Clicking alone only queues intents; deliver makes the service act so the screen shows
		// the result.
		radio.findViewById(id).performClick();
		deliver();
	}

	private String text(Object owner, int id) {
		// Any owner that is not a Dialog falls back to the activity's views.
		View view = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : radio.findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** Long-presses a track's row and picks the entry of the context menu the screen builds. */
	private void contextItem(int track, int title) {
		ListView list = radio.getListView();
		// Child views are indexed from the first visible row, so track 5 with first visible
		// position 3 is child 2.
		radio.openContextMenu(list.getChildAt(track - list.getFirstVisiblePosition()));
		// The context menu is read back as the latest AlertDialog, whose adapter items are
		// MenuItems.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Entries are matched by their localized title; every entry with that title is
			// clicked, and nothing happens if none matches.
			if (radio.getString(title).equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
				shadowOf(items).performItemClick(i);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	private AlertDialog trackInfo(int row) throws InterruptedException {
		contextItem(row, R.string.audio_context_menu_track_info);
		// Polls up to 500 times with real 10 ms sleeps, about five seconds, so work on other
		// threads can finish; if the flag never turns on, the latest dialog is still returned and
		// later asserts fail.
		for (int i = 0; i < 500 && !radio.showingTrackInfo; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void opensWithTheStationNameBackgroundAndRowsFromItsArrays() {
		assertEquals("Radio 47883", radio.getSupportActionBar().getTitle().toString());
		assertNotNull(((ImageView) radio.findViewById(R.id.background_image)).getDrawable());
		ListView list = radio.getListView();
		// Three rows come from the station's arrays; the third, at index 2, is the live entry.
		assertEquals(3, list.getChildCount());
		assertEquals("Live Radio", ((TextView) list.getChildAt(2).findViewById(android.R.id.text1)).getText());
	}

	@Test
	public void playsPausesWithABlinkingTimeResumesStepsAndStops() {
		shadowOf(radio.getListView()).performItemClick(0);
		deliver();
		assertTrue(service.isPlaying());
		assertEquals("Station Chime", text(radio, R.id.track_title));
		// Two 2-second idles: the first time must already have moved off 0:00 and the second must
		// differ from it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		String early = text(radio, R.id.time_current);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertNotEquals("0:00", early);
		assertNotEquals(early, text(radio, R.id.time_current));

		click(R.id.pause);
		assertEquals(PlaybackState.Paused, service.getState());
		View time = radio.findViewById(R.id.time_current);
		int shown = time.getVisibility();
		// While paused the current-time view toggles visibility, so half a second later it has the
		// other visibility.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertNotEquals(shown, time.getVisibility());

		click(R.id.play);
		assertTrue(service.isPlaying());
		// Resuming leaves the time visible whatever phase the blinking was in.
		assertEquals(View.VISIBLE, time.getVisibility());
		// Next goes from row 0 to row 1, and prev returns the playlist to index 0.
		click(R.id.next);
		assertEquals("Morning Song", text(radio, R.id.track_title));
		click(R.id.prev);
		assertEquals(0, service.getPlaylist().getCurrentIndex());
		// Stop resets the shown time to 0:00, and the following play starts again from row 0's
		// track.
		click(R.id.stop);
		assertTrue(service.isIdle());
		assertEquals("0:00", text(radio, R.id.time_current));
		click(R.id.play);
		assertEquals("Station Chime", text(radio, R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatFromTheMenuAndTheBoxesAreKeptWhenTheScreenOpensAgain() {
		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_single);
		click(R.id.indicator_repeat_box);
		// Both the activity and the AudioService are replaced, so the modes read after the restart
		// cannot come from the old objects.
		controller.pause().stop().destroy();
		service = Robolectric.buildService(AudioService.class).create().get();
		bindTo(AudioService.class, "com.mivorio.dev315366.app310068.audio.action.START", service.onBind(new Intent()));
		controller = Robolectric.buildActivity(Radio47883.class).setup();
		radio = controller.get();
		ShadowLooper.idleMainLooper();
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());

		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylist().getPlaylistMode());
		assertEquals(RepeatMode.OFF, service.getPlaylist().getRepeatMode());
		// Turning repeat off is confirmed with a toast.
		assertEquals(radio.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextMenuShowsTrackInfoOfEachKindAndShares() throws Exception {
		// Every file-descriptor source maps to the key "asset", so row 0's packaged file gets the
		// album registered under that key.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"),
				MediaMetadataRetriever.METADATA_KEY_ALBUM, "Chimes");
		ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Song Artist");
		StubServer server = startServer();
		try {
			// Row i is read from fields[i]: album for row 0, artist for row 1, and the stream text
			// for row 2, which the server supplies.
			String[] shown = new String[3];
			int[] fields = {R.id.album_text, R.id.artist_text, R.id.shoutcast_text};
			for (int row = 0; row < 3; row++) {
				AlertDialog info = trackInfo(row);
				shown[row] = text(info, fields[row]);
				// Closes each dialog with its positive button before the next row is asked for.
				info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				// Robolectric prepares a managed dialog only when it creates it.
				radio.removeDialog(2);
			}
			assertEquals("Chimes", shown[0]);
			assertEquals("Song Artist", shown[1]);
			// The stream text must contain the formatted bitrate line for 128.
			assertTrue(shown[2], shown[2].contains(radio.getString(R.string.metadata_bitrate, 128)));
		} finally {
			server.stop();
		}

		// Shares row 1, whose title is Morning Song, and counts the entries of the share menu.
		contextItem(1, R.string.audio_context_menu_share);
		// Ringtone, notification, alarm and cache entries stay off.
		assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(radio.getString(R.string.listening_to, "Morning Song"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static StubServer startServer() throws Exception {
		// Tries to bind the fixed port up to 121 times, i running from 0 to 120, one second apart,
		// then rethrows the last BindException; any other exception is not retried.
		for (int i = 0;; i++) {
			try {
				return new StubServer(new File("stubs/www"), StubServer.DEFAULT_PORT).start();
			} catch (BindException e) {
				// Another run holds the station's port for a moment.
				if (i == 120) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	@Test
	public void optionsMenuStopsGoesToTheCurrentTrackAndOpensSettingsAndAbout() {
		// Before anything has played, the entry only shows a toast.
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(radio.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		shadowOf(radio.getListView()).performItemClick(1);
		deliver();
		// Moving the selection to 0 first shows that goto_current_track sets it back to the
		// playing row 1.
		radio.getListView().setSelection(0);
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals(1, radio.getListView().getSelectedItemPosition());
		shadowOf(radio).clickMenuItem(R.id.stop);
		deliver();
		assertTrue(service.isIdle());
		shadowOf(radio).clickMenuItem(R.id.settings);
		assertEquals(PodcastPreferences.class.getName(),
				shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
		shadowOf(radio).clickMenuItem(R.id.about);
		// The about entry opens a managed dialog, recorded by its id.
		assertEquals(0, (int) shadowOf(radio).getLastShownDialogId());
	}

	@Test
	@Config(qualifiers = "w320dp-h260dp")
	public void rotationKeepsTheListPositionAndAnOpenTrackInfo() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata(SONG, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		radio.getListView().setSelection(1);
		ShadowLooper.idleMainLooper();
		int first = radio.getListView().getFirstVisiblePosition();
		assertTrue(first > 0);
		trackInfo(1);

		// Adding the land qualifier before recreate rebuilds the activity as a rotation would; the
		// scroll position and the open dialog must survive, and the dialog still shows the year
		// registered for SONG.
		RuntimeEnvironment.setQualifiers("+land");
		controller.recreate();
		radio = controller.get();
		ShadowLooper.idleMainLooper();
		assertEquals(first, radio.getListView().getFirstVisiblePosition());
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("1999", text(info, R.id.year_text));
	}
}
