/*
 * Robolectric tests of AudioCacheService covering download, failure, cancel, delete, and the cache
 * map's save and reload. Robolectric only records the services the cache starts and does not run
 * them. So each test takes the next started intent, checks which service it targets, builds that
 * service and calls onHandleIntent itself. It then idles the main looper so that posted status
 * changes and broadcasts are delivered. Results are read back from the service's status queries
 * and from the application's recorded broadcasts.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	private static final String PREFIX = "com.mivorio.dev315366.app310068.AudioCache.broadcast.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private ServiceController<AudioCacheService> controller;
	private AudioCacheService cache;

	@Before
	public void setUp() {
		// Every test begins with external storage reported as mounted and a newly created service.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		controller = Robolectric.buildService(AudioCacheService.class).create();
		cache = controller.get();
	}

	@Test
	public void downloadFromServerIsCachedWithItsBroadcasts() throws Exception {
		File root = tmp.newFolder();
		Files.write(new File(root, "a.mp3").toPath(), new byte[20000]);
		// The server is given port 0, and the URL is built from getPort(), so the test uses
		// whatever port the server actually got.
		StubServer server = new StubServer(root, 0).start();
		String uri = "http://127.0.0.1:" + server.getPort() + "/a.mp3";
		try {
			cache.download(uri, false, true);
			// download only records a FileDownloader start here, and the test runs that downloader
			// synchronously on this thread.
			runDownloader(next(FileDownloader.class));
		} finally {
			server.stop();
		}
		assertEquals(CacheStatus.DOWNLOADED, cache.getStatus(uri));
		assertTrue(cache.isCached(uri));
		assertEquals(20000, new File(cache.getPath(uri)).length());
		assertEquals(1, broadcasts("DOWNLOADING").size());
		// Index 2 is the third STATUS_CHANGE broadcast of the download, the one carrying
		// DOWNLOADED.
		assertEquals("DOWNLOADED", broadcasts("STATUS_CHANGE").get(2).getStringExtra("com.mivorio.dev315366.app310068.extra.STATUS"));
		Intent done = broadcasts("DOWNLOADED").get(0);
		assertEquals(uri, done.getStringExtra(AudioCacheService.extraFromURI));
		assertTrue(done.getBooleanExtra(AudioCacheService.extraAutoplay, false));

		// A second request for the cached uri must answer ALREADY_IN_CACHE. The started-services
		// list must stay empty: the first FileDownloader intent was already taken by next(), so an
		// empty list means no new download started.
		cache.download(uri, false, false);
		assertEquals(1, broadcasts("ALREADY_IN_CACHE").size());
		assertTrue(app.getAllStartedServices().isEmpty());
	}

	@Test
	public void unreachableUrlGivesError() throws Exception {
		StubServer server = new StubServer(tmp.newFolder(), 0).start();
		// Stopping the server right after start leaves a known port with nothing listening, so the
		// download's connection fails.
		server.stop();
		String uri = "http://127.0.0.1:" + server.getPort() + "/a.mp3";
		cache.download(uri, false, false);
		runDownloader(next(FileDownloader.class));
		assertEquals(CacheStatus.ERROR, cache.getStatus(uri));
		assertFalse(cache.isCached(uri));
		assertEquals(1, broadcasts("ERROR").size());
	}

	@Test
	public void cancelStopsTheRunningDownload() throws Exception {
		// a server that sends its body slowly, so the download is still running when cancelled
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", exchange -> {
			// The declared length is 1 << 20 = 1,048,576 bytes, sent as 1024 chunks of 1024 bytes
			// with a 5 ms sleep after each. That takes over five seconds, ample time to cancel
			// mid-transfer.
			exchange.sendResponseHeaders(200, 1 << 20);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < 1024; i++) {
					out.write(new byte[1024]);
					out.flush();
					Thread.sleep(5);
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		slow.start();
		String uri = "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.mp3";
		try {
			cache.download(uri, false, false);
			Intent dl = next(FileDownloader.class);
			FileDownloader downloader = Robolectric.buildService(FileDownloader.class, dl).create().get();
			// onHandleIntent runs on its own thread so this thread can poll the status and issue
			// the cancel while the transfer is blocked on the slow body.
			Thread worker = new Thread(() -> downloader.onHandleIntent(dl));
			worker.start();
			// Polls for at most 500 × 10 ms = 5 s, idling the main looper each round so the posted
			// DOWNLOADING status can land.
			for (int i = 0; i < 500 && cache.getStatus(uri) != CacheStatus.DOWNLOADING; i++) {
				Thread.sleep(10);
				idle();
			}
			cache.cancelDownload(uri);
			// cancelDownload starts FileDownloader again. That second intent is handed to the
			// instance already downloading, with start id 2, rather than to a new instance.
			downloader.onStartCommand(next(FileDownloader.class), 0, 2);
			worker.join(10000);
			// gives the downloader's own worker time to take the queued CANCEL intent
			Thread.sleep(100);
			idle();
		} finally {
			slow.stop(0);
		}
		assertEquals(CacheStatus.CANCELLED, cache.getStatus(uri));
		assertTrue(broadcasts("DOWNLOADED").isEmpty());
		assertTrue(broadcasts("ERROR").isEmpty());
		// A cancelled download leaves no file at the cache path.
		assertFalse(new File(cache.getPath(uri)).exists());
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception {
		// Any AsyncTask started from here on runs at once on the calling thread.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		String uri = "http://127.0.0.1/a.mp3";
		File file = new File(cache.getTargetPath(uri));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[10]);
		cache.setPath(uri, file.getPath());
		// Places a 10-byte file at the uri's target path and marks the uri as cached with that
		// path, without any download.
		cache.setFlag(uri, true);

		assertTrue(cache.deleteItem(uri));
		idle();
		assertFalse(file.exists());
		assertFalse(cache.isCached(uri));
		// After deletion the uri's status is back to READY.
		assertEquals(CacheStatus.READY, cache.getStatus(uri));
		assertEquals(uri, broadcasts("DELETED").get(0).getStringExtra(AudioCacheService.extraFromURI));
	}

	@Test
	public void mapSurvivesSaveAndLoad() {
		String uri = "http://127.0.0.1/a.mp3";
		// loadCache starts an AudioCacheLoader, which runLoader then runs. Entries are set only
		// after the load has finished.
		cache.loadCache("Radio47877_cache.dat");
		runLoader();
		cache.setPath(uri, "/cache/a.mp3");
		cache.setFlag(uri, true);
		cache.setProgressStatus(uri, 42, CacheStatus.DOWNLOADED);
		// Destroying the service is expected to start an AudioCacheSaver, which next() checks
		// before it is run.
		controller.destroy();
		Intent save = next(AudioCacheSaver.class);
		Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);

		// A second service instance loads the same file name and must see the path, cached flag,
		// progress and status written above.
		AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
		restarted.loadCache("Radio47877_cache.dat");
		runLoader();
		assertTrue(restarted.isCached(uri));
		assertEquals("/cache/a.mp3", restarted.getPath(uri));
		assertEquals(42, restarted.getItem(uri).progress);
		assertEquals(CacheStatus.DOWNLOADED, restarted.getStatus(uri));
	}

	private Intent next(Class<?> service) {
		// Takes the next intent off the application's started-services list. The assert fails if
		// it targets a different service, so call order matters.
		Intent intent = app.getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void runDownloader(Intent intent) {
		Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
		idle();
	}

	private void runLoader() {
		Intent load = next(AudioCacheLoader.class);
		Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
		idle();
	}

	/**
	 * Runs every task currently posted to the main looper.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		// Holds every broadcast sent since the test began, so counts accumulate over the whole
		// test.
		for (Intent intent : app.getBroadcastIntents()) {
			if ((PREFIX + action).equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}
}
