/*
 * Drives a station's playlist manager service directly under Robolectric. Before each test,
 * serve() writes an .m3u and a .pls file into a temporary folder and serves them from a StubServer
 * on a free loopback port. It then points the station's file array at those addresses through the
 * static files field, which arrays() returns for id 1. Intents carry resource ids 1 to 4 and are
 * passed to onHandleIntent by reflection, and static manager state is set and read through call().
 * Each outcome is checked as the broadcast list that sent() collects, and serve() must run first
 * since it fills files and resets the current playlist.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServer;

/**
 * The tests each shape of playlist manager runs through its intents (LOAD, EXPAND, SAVE, CANCEL),
 * against .m3u and .pls files served on loopback. A subclass names the manager, as a subclass of
 * it whose getResources serves the station arrays through arrays().
 */
abstract class PlaylistManagerHarness {
	/**
	 * Prefix of every extra key the manager reads and of the STATUS extra on its broadcasts.
	 */
	private static final String EXTRA = "com.mivorio.dev315366.app310068.PlaylistManager.extra.";
	/**
	 * Static so the static resources built by arrays() can return it; serve() refills it before
	 * each test with the current server port, and cancelStopsARunningExpansion overwrites entry 0.
	 */
	static String[] files;

	@Rule
	public TemporaryFolder www = new TemporaryFolder();
	private final Class<? extends IntentService> managerClass;
	/**
	 * Actions are this prefix plus ".action.X" and broadcasts this prefix plus ".broadcast.X", so
	 * intent() and sent() both depend on it matching the manager's own names.
	 */
	private final String namespace;
	private StubServer server;
	private String base;

	PlaylistManagerHarness(Class<? extends IntentService> managerClass, String station) {
		this.managerClass = managerClass;
		this.namespace = "com.mivorio.dev315366.app310068." + station + ".PlaylistManager";
	}

	/**
	 * Resources whose arrays 1 to 4 are a station's files, titles, descriptions and types; id 0
	 * names no array.
	 */
	static Resources arrays(Resources res) {
		return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				// Ids 1 to 3 return files, titles and descriptions, and every id other than 0 to 3
				// falls to default and gets the track types id 4 asks for; index i of each array
				// describes one entry, so "jingle.mp3" is titled "Jingle" and typed "file".
				switch (id) {
				case 0: return super.getStringArray(id);
				case 1: return files;
				case 2: return new String[] {"Live M3U", "Live PLS", "Jingle"};
				case 3: return new String[] {"m3u desc", "pls desc", "jingle desc"};
				default: return new String[] {"m3u", "pls", "file"};
				}
			}
		};
	}

	@Before
	public void serve() throws Exception {
		write("station.m3u", "#EXTM3U\n#EXTINF:-1,Morning\nhttp://127.0.0.1:8089/a.mp3\n"
				+ "http://127.0.0.1:8089/b.mp3\n");
		write("station.pls", "[playlist]\nFile1=http://127.0.0.1:8089/c.mp3\nTitle1=Evening\n"
				+ "NumberOfEntries=1\n");
		// Port 0 leaves the choice of port to the server, and base is built from the port it then
		// reports.
		server = new StubServer(www.getRoot(), 0).start();
		base = "http://127.0.0.1:" + server.getPort() + "/";
		files = new String[] {base + "station.m3u", base + "station.pls", "jingle.mp3"};
		// The current playlist is static manager state, so it is rebuilt here to keep one test's
		// playlist from reaching the next.
		call("setCurrentPlaylist", new PlaylistBuilder("Radio/test", "Radio/test").build());
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void expandsSavesAndLoadsBack() throws Exception {
		IntentService manager = start();
		handle(manager, intent("EXPAND").putExtra(EXTRA + "FILENAME", "list.json")
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
		// SAVE_AFTER_EXPANDING makes one EXPAND send both broadcasts, expanded first and saved
		// second.
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), sent());
		Playlist expanded = (Playlist) call("getCurrentPlaylist");
		// The .m3u gives a.mp3 its #EXTINF title "Morning", while b.mp3 has none and takes the
		// station title "Live M3U"; the .pls gives c.mp3 its Title1 "Evening"; each takes its
		// source's description, and jingle.mp3 stays one FILE item.
		assertEquals(Arrays.asList(
				new AudioItem("http://127.0.0.1:8089/a.mp3", "Morning", "m3u desc", TrackType.STREAM),
				new AudioItem("http://127.0.0.1:8089/b.mp3", "Live M3U", "m3u desc", TrackType.STREAM),
				new AudioItem("http://127.0.0.1:8089/c.mp3", "Evening", "pls desc", TrackType.STREAM),
				new AudioItem("jingle.mp3", "Jingle", "jingle desc", TrackType.FILE)),
				expanded.getTracks());

		// The cast makes the varargs array hold one null; a bare null would become the args array
		// itself and call() would fail reading its length.
		call("setCurrentPlaylist", (Playlist) null);
		// With the current playlist cleared, the tracks compared below can only come from
		// list.json.
		handle(manager, intent("LOAD").putExtra(EXTRA + "FILENAME", "list.json"));
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), sent());
		assertEquals(expanded.getTracks(), ((Playlist) call("getCurrentPlaylist")).getTracks());
		assertEquals(PlaylistStatus.FRESH, call("readStatus", (ContextWrapper) manager));
	}

	@Test
	public void missingEmptyOrStaleFileIsNotLoaded() throws Exception {
		IntentService manager = start();
		// No list.json exists yet in the service's files directory, so LOAD reports NOT_FOUND.
		handle(manager, intent("LOAD").putExtra(EXTRA + "FILENAME", "list.json"));
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:NOT_FOUND"), sent());

		// Mode 0 creates list.json with no content; loading a zero-length file is reported as
		// ERROR_LOADING, and that status is kept for readStatus.
		manager.openFileOutput("list.json", 0).close();
		handle(manager, intent("LOAD").putExtra(EXTRA + "FILENAME", "list.json"));
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED:ERROR_LOADING"), sent());
		assertEquals(PlaylistStatus.ERROR_LOADING, call("readStatus", (ContextWrapper) manager));

		handle(manager, intent("SAVE").putExtra(EXTRA + "FILENAME", "list.json"));
		// The 5 ms pause makes the saved file older than the 1 ms MAX_AGE_MILLISECS of the next
		// LOAD, so it is rejected as STALE and the current playlist stays null.
		Thread.sleep(5);
		call("setCurrentPlaylist", (Playlist) null);
		handle(manager, intent("LOAD").putExtra(EXTRA + "FILENAME", "list.json")
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
		assertEquals(Arrays.asList("PLAYLIST_SAVED", "PLAYLIST_NOT_LOADED:STALE"), sent());
		assertNull(call("getCurrentPlaylist"));
	}

	@Test
	public void unreachablePlaylistOrNoArraysIsAnExpandError() throws Exception {
		// The first intent carries no resource-id extras, so there are no arrays to expand; the
		// second has them, but the server is stopped before it runs. Both end in the same error
		// broadcast, each on a fresh service.
		handle(start(), new Intent(namespace + ".action.EXPAND"));
		assertEquals(Arrays.asList("ERROR:ERROR_EXPANDING"), sent());
		server.stop();
		handle(start(), intent("EXPAND"));
		assertEquals(Arrays.asList("ERROR:ERROR_EXPANDING"), sent());
	}

	@Test
	public void cancelBeforeExpandIsReportedOnce() throws Exception {
		IntentService manager = start();
		// CANCEL arrives through onStartCommand before any expansion starts; the EXPAND that
		// follows must end as cancelled, and sent() holding one entry shows the cancellation is
		// broadcast once.
		manager.onStartCommand(intent("CANCEL"), 0, 1);
		handle(manager, intent("EXPAND"));
		assertEquals(Arrays.asList("ERROR:CANCELLED_EXPANDING"), sent());
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, call("readStatus", (ContextWrapper) manager));
	}

	@Test
	public void cancelStopsARunningExpansion() throws Exception {
		// A loopback socket with backlog 1 that is accepted but never answered, so the .m3u fetch
		// hangs until it is cancelled.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		files[0] = "http://127.0.0.1:" + silent.getLocalPort() + "/station.m3u";
		final IntentService manager = start();
		// EXPAND runs on its own thread because it blocks on the silent socket, leaving the test
		// thread free to send CANCEL.
		Thread expand = new Thread() {
			@Override
			public void run() {
				try {
					handle(manager, intent("EXPAND"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		expand.start();
		Socket waiting = silent.accept();
		// once the request is in, the expansion waits for an answer that never comes
		new BufferedReader(new InputStreamReader(waiting.getInputStream())).readLine();
		manager.onStartCommand(intent("CANCEL"), 0, 1);
		// Waits at most 5 s for the expansion to end; the sockets are closed only afterwards, so
		// closing them is not what ends the fetch.
		expand.join(5000);
		waiting.close();
		silent.close();
		assertEquals(Arrays.asList("ERROR:CANCELLED_EXPANDING"), sent());
	}

	private IntentService start() {
		// Each call builds a new service instance on which only create() has run.
		return Robolectric.buildService(managerClass).create().get();
	}

	private Intent intent(String action) {
		// Ids 1 to 4 are the ones arrays() answers with files, titles, descriptions and types.
		return new Intent(namespace + ".action." + action).putExtra(EXTRA + "FILES_RES_ID", 1)
				.putExtra(EXTRA + "TITLES_RES_ID", 2).putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4);
	}

	private void handle(IntentService manager, Intent intent) throws Exception {
		// Looked up on the superclass because the test's Manager subclass declares no
		// onHandleIntent, and getDeclaredMethod sees only a class's own members; setAccessible
		// allows calling the protected method from here.
		Method onHandleIntent = managerClass.getSuperclass()
				.getDeclaredMethod("onHandleIntent", Intent.class);
		onHandleIntent.setAccessible(true);
		onHandleIntent.invoke(manager, intent);
	}

	/**
	 * Calls one of the manager's static methods.
	 */
	private Object call(String name, Object... args) throws Exception {
		// Matches on name and argument count only and takes the first hit; the null receiver means
		// only static methods can be called this way.
		for (Method method : managerClass.getSuperclass().getDeclaredMethods()) {
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * The broadcasts sent since the last call, as "NAME" or "NAME:STATUS".
	 */
	private List<String> sent() {
		List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		List<String> names = new ArrayList<String>();
		for (Intent intent : intents) {
			String status = intent.getStringExtra(EXTRA + "STATUS");
			// An action ending ".broadcast.PLAYLIST_NOT_LOADED" with STATUS "STALE" becomes
			// "PLAYLIST_NOT_LOADED:STALE"; with no STATUS only the name is kept.
			names.add(intent.getAction().substring((namespace + ".broadcast.").length())
					+ (status != null ? ":" + status : ""));
		}
		intents.clear();
		return names;
	}

	private void write(String name, String text) throws Exception {
		// Files go into the folder root that serve() hands to the StubServer, so each name is
		// reachable under base.
		FileWriter out = new FileWriter(new File(www.getRoot(), name));
		out.write(text);
		out.close();
	}
}
