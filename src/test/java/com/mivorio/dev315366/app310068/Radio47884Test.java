/*
 * Opens the Radio47884 screen with real AudioService and AudioCacheService binders and checks its
 * rows, playback controls, modes, context menu, options menu and rotation. Each test starts
 * StubServer on a port the system picks, and the nested Manager rewrites the station arrays to
 * that port so rows load from it. runStartedServices plays the system's part: AudioService intents
 * go to onStartCommand, and playlist-manager intents go to a new Manager through onHandleIntent,
 * with their action names recorded. Rows appear only after these intents run, so start and click
 * always drain them. The server is stopped after each test.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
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
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

/**
 * Radio47884 opened from its launcher entry, with AudioService and AudioCacheService bound for real
 * and the services it starts run as the system would, against the stand-in server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h360dp")
public class Radio47884Test {
	/** The station's playlist manager, reading the station data at the stand-in server's port. */
	public static class Manager extends Radio47884_PlaylistManager {
		/**
		 * Static because Robolectric builds a new Manager for each intent; open must set it before
		 * the first intent is handled.
		 */
		static int port;

		@Override
		public Resources getResources() {
			Resources res = super.getResources();
			// The wrapper shares the original assets, metrics and configuration, and only
			// getStringArray differs.
			return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
				@Override
				public String[] getStringArray(int id) {
					// Edits go into a clone rather than into the array super returns.
					String[] values = super.getStringArray(id).clone();
					for (int i = 0; i < values.length; i++) {
						// With the server on port 41234, an entry containing ":8089/" now holds
						// ":41234/" there; entries without that fragment are unchanged.
						values[i] = values[i].replace(":8089/", ":" + port + "/");
					}
					return values;
				}
			};
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private StubServer server;
	private AudioService audio;
	private ActivityController<Radio47884> controller;
	private Radio47884 radio;
	private List<String> opened;

	@Before
	public void open() throws Exception {
		// Port 0 lets the system choose a free port, which getPort reports, so runs cannot collide
		// on a fixed port.
		server = new StubServer(new File("stubs/www"), 0).start();
		Manager.port = server.getPort();
		// Every source reports a ten-minute duration, long enough that playback never ends during
		// a test.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		audio = Robolectric.buildService(AudioService.class).create().get();
		Intent bind = new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, app, AudioService.class);
		// AudioService's binder is registered under its START action, and the cache service's
		// under a plain component intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), audio.onBind(bind));
		bind = new Intent(app, AudioCacheService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.buildService(AudioCacheService.class).create().get().onBind(bind));
		start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void start() {
		controller = Robolectric.buildActivity(Radio47884.class).setup();
		radio = controller.get();
		// Records which playlist-manager actions the screen started while opening.
		opened = runStartedServices();
	}

	/** Hands each intent the screen started to its service, as the system would, until none is left. */
	private List<String> runStartedServices() {
		List<String> actions = new ArrayList<String>();
		Intent intent;
		// Idles first so service starts that were posted during setup are already queued.
		ShadowLooper.idleMainLooper();
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String service = intent.getComponent().getClassName();
			if (service.equals(AudioService.class.getName())) {
				audio.onStartCommand(intent, 0, 1);
			} else if (service.equals(Radio47884_PlaylistManager.class.getName())) {
				// Keeps only the text after the last dot, so an action "a.b.LOAD" is recorded as
				// "LOAD".
				actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
				// A new Manager handles each intent, so no field set by one intent carries over to
				// the next.
				Robolectric.buildService(Manager.class).create().get().onHandleIntent(intent);
			}
			// Idling after each intent lets the broadcasts it caused run, and any services those
			// start join the queue in the same loop.
			ShadowLooper.idleMainLooper();
		}
		return actions;
	}

	private String text(int id) {
		return ((TextView) radio.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		radio.findViewById(id).performClick();
		runStartedServices();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < radio.getListAdapter().getCount(); i++) {
			// The adapter's items are AudioItems.
			titles.add(((AudioItem) radio.getListAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	/** The texts shown under a view, e.g. the action bar's items. */
	private static String texts(View view) {
		// Walks the tree depth first and puts "|" after each TextView's text, so a title followed
		// by a Refresh item gives "Radio 47884|Refresh|", which contains "|Refresh|".
		String texts = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}

	@Test
	public void opensWithItsNameBackgroundAndRowsThroughItsManagerAndRefreshExpandsAgain() {
		assertEquals("Radio 47884", radio.getSupportActionBar().getTitle());
		assertNotNull(((ImageView) radio.findViewById(R.id.background_image)).getDrawable());
		// Opening runs LOAD and then EXPAND, and yields four rows with a stream in row 3.
		assertEquals(List.of("LOAD", "EXPAND"), opened);
		assertEquals(List.of("Station Tone", "Afternoon Song", "Live", "Night Show"), titles());
		assertEquals(TrackType.STREAM, ((AudioItem) radio.getListAdapter().getItem(3)).getType());
		assertTrue(texts(radio.getWindow().getDecorView()).contains("|Refresh|"));

		shadowOf(radio).clickMenuItem(R.id.refresh);
		// Refresh runs only EXPAND and leaves the same four rows.
		assertEquals(List.of("EXPAND"), runStartedServices());
		assertEquals(4, radio.getListAdapter().getCount());
	}

	@Test
	public void rowsAndControlsDriveTheAudioService() {
		shadowOf(radio.getListView()).performItemClick(0);
		runStartedServices();
		assertTrue(audio.isPlaying());
		assertEquals("Station Tone", text(R.id.track_title));
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		// The time is shown in whole seconds, so 3.5 seconds shows as 0:03.
		assertEquals("0:03", text(R.id.time_current));

		click(R.id.pause);
		assertEquals(PlaybackState.Paused, audio.getState());
		View time = radio.findViewById(R.id.time_current);
		// Right after pausing the time is hidden, and 500 ms later it is shown again.
		assertEquals(View.INVISIBLE, time.getVisibility());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, time.getVisibility());

		click(R.id.play);
		assertTrue(audio.isPlaying());
		click(R.id.next);
		assertEquals("Afternoon Song", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Station Tone", text(R.id.track_title));
		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, audio.getState());
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatFromMenuAndBoxesAreKeptAcrossARestart() {
		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
		// start builds a new activity against the same AudioService binder, so the modes read
		// after it come through the restart.
		controller.pause().stop().destroy();
		start();
		assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());

		click(R.id.indicator_shuffle_box);
		click(R.id.indicator_repeat_box);
		assertEquals(PlaylistMode.SEQUENTIAL, radio.playlist.getPlaylistMode());
		assertEquals(RepeatMode.OFF, radio.playlist.getRepeatMode());
		// Repeat cycles from off to one track on the next press.
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
	}

	private List<String> contextMenu(int row) {
		List<String> items = new ArrayList<String>();
		// A proxy stands in for the menu, so no menu UI is needed: each add call records the
		// string for its fourth argument, the title resource of add(group, id, order, title).
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {ContextMenu.class}, (proxy, method, args) -> {
					if (method.getName().equals("add")) {
						items.add(radio.getString((Integer) args[3]));
					}
					// Calls whose return type the proxy implements, such as those returning the
					// menu, get the proxy back; all other calls get null.
					return method.getReturnType().isInstance(proxy) ? proxy : null;
				});
		// The menu info holds no view, and both its position and its id are row.
		radio.onCreateContextMenu(menu, radio.getListView(), new AdapterView.AdapterContextMenuInfo(null, row, row));
		return items;
	}

	private void select(int group, int row) {
		// The item id is the row and the group id is given, and the item goes straight to
		// onContextItemSelected without opening the menu.
		RoboMenuItem item = new RoboMenuItem(row);
		item.setGroupId(group);
		radio.onContextItemSelected(item);
	}

	/** Asks for a row's track info and waits for the lookup to open the info dialog. */
	private AlertDialog info(int row) {
		// Robolectric prepares a managed dialog only when it creates it.
		radio.removeDialog(2);
		select(6, row);
		// Advances the looper clock 10 ms per turn for up to 500 turns, about five seconds, until
		// the screen reports the dialog open.
		for (int i = 0; i < 500 && !radio.showingTrackInfo; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void contextMenuShowsTrackInfoForEachKindAndShares() {
		assertEquals(List.of("Track info", "Share"), contextMenu(1));
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone Maker");
		// The key carries the server's actual port, because Manager rewrote the station's URLs to
		// it.
		ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:" + Manager.port + "/radio47884/song.wav", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Afternoons");

		AlertDialog info = info(0);
		assertEquals("Tone Maker", dialogText(info, R.id.artist_text));
		assertEquals("A short tone from the app", dialogText(info, R.id.description_text));
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Afternoons", dialogText(info(1), R.id.album_text));
		ShadowDialog.getLatestDialog().cancel();
		ShadowLooper.idleMainLooper();
		info = info(2);
		// The stream row's title also shows the now-playing line its station reports.
		assertEquals("Live\n\nStand-in Artist - Stand-in Song", dialogText(info, R.id.title_text));
		assertTrue(dialogText(info, R.id.shoutcast_text).startsWith("Station is online"));

		// Group 4 with row 1 shares Afternoon Song.
		select(4, 1);
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Listening to Afternoon Song", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsMenuStopsGoesToTheCurrentTrackAndOpensSettingsAndAbout() {
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());
		shadowOf(radio.getListView()).performItemClick(1);
		runStartedServices();
		radio.getListView().setSelection(0);
		shadowOf(radio).clickMenuItem(R.id.goto_current_track);
		// Moving the selection to 0 first shows that goto_current_track sets it back to the
		// playing row 1.
		assertEquals(1, radio.getListView().getSelectedItemPosition());
		shadowOf(radio).clickMenuItem(R.id.stop);
		runStartedServices();
		assertEquals(PlaybackState.Stopped, audio.getState());
		shadowOf(radio).clickMenuItem(R.id.settings);
		assertEquals(PodcastPreferences.class.getName(), shadowOf(radio).getNextStartedActivity().getComponent().getClassName());
		shadowOf(radio).clickMenuItem(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rotationKeepsTheListPositionAndAnOpenTrackInfoDialog() {
		// With the class's short window, selecting row 2 scrolls it to the top; both this position
		// and the row-1 dialog opened next must survive recreate.
		radio.getListView().setSelection(2);
		ShadowLooper.idleMainLooper();
		info(1);
		controller.recreate();
		radio = controller.get();
		runStartedServices();
		assertEquals(2, radio.getListView().getFirstVisiblePosition());
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Afternoon Song", dialogText(info, R.id.title_text));
	}
}
