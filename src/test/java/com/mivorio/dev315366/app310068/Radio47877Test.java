package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Radio47877Test {

	/** The station's playlist manager, its addresses pointed at the test's loopback server. */
	public static class Manager extends Radio47877_PlaylistManager {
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
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		server = new StubServer(new File("stubs/www"), 0).start();
		Manager.port = server.getPort();
		manager = Robolectric.buildService(Manager.class).create().get();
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
		for (Intent intent; (intent = app.getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
			String service = intent.getComponent().getClassName();
			if (service.equals(AudioService.class.getName())) {
				audio.onStartCommand(intent, 0, 1);
			} else if (service.equals(Radio47877_PlaylistManager.class.getName())) {
				managerActions.add(intent.getAction().replaceAll(".*\\.", ""));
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
		assertEquals(List.of("LOAD", "EXPAND"), managerActions);
		assertEquals(4, radio.getListAdapter().getCount());
		assertEquals("Radio 47877 Relay", radio.playlist.getItem(3).getTitle());
		assertEquals(TrackType.STREAM, radio.playlist.getItem(3).getType());
		assertEquals("Station Chime", ((TextView) radio.getListView().getChildAt(0)
				.findViewById(android.R.id.text1)).getText().toString());

		MenuBuilder menu = new MenuBuilder(radio);
		radio.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.refresh));
		managerActions.clear();
		shadowOf(radio).clickMenuItem(R.id.refresh);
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
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals("0:02", text(R.id.time_current));

		click(R.id.pause);
		assertEquals(PlaybackState.Paused, audio.getState());
		View time = radio.findViewById(R.id.time_current);
		int shown = time.getVisibility();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(time.getVisibility() != shown);

		click(R.id.play);
		assertTrue(audio.isPlaying());
		assertEquals(View.VISIBLE, time.getVisibility());
		click(R.id.next);
		assertEquals("Radio 47877 Live", text(R.id.track_title));
		click(R.id.prev);
		assertEquals(1, audio.getPlaylist().getCurrentIndex());
		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, audio.getState());
		assertEquals("0:00", text(R.id.time_current));
	}
}
