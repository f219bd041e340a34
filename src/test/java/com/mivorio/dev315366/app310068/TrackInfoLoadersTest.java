/*
 * Checks that each track info loader hands its result to a listener that appends to a shared list.
 * awaitResult idles the main looper until exactly one result arrives. Tags come from
 * ShadowMediaMetadataRetriever, registered under the same data source or URL that the loader is
 * given. Status pages and streams come from a StubServer rooted in a temporary folder on a free
 * loopback port.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoadersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Left raw because the listeners deliver TrackInfo, StreamMetadata and String results. JUnit
	 * makes a new instance for each test, so the list starts empty.
	 */
	private final List results = new ArrayList();
	/**
	 * Set by serve and stopped after each test; a test that stops the server itself sets it to
	 * null.
	 */
	private StubServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void assetTagsReachTheListener() throws Exception {
		File file = folder.newFile("a.mp3");
		AssetFileDescriptor descriptor = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
		// The file stays empty. What matters is that the tags are registered under a DataSource
		// made from the descriptor's own file descriptor, with offset 0 and length 0, matching the
		// descriptor built above.
		DataSource source = DataSource.toDataSource(descriptor.getFileDescriptor(), 0, 0);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

		new AssetTrackInfoTask(results::add).execute(descriptor);

		TrackInfo info = (TrackInfo) awaitResult();
		assertEquals("Artist", info.getArtist());
		assertEquals("Album", info.getAlbum());
		assertEquals("1999", info.getYear());
	}

	@Test
	public void remoteFileTagsReachTheListener() throws Exception {
		String url = "http://127.0.0.1:8089/b.mp3";
		// The tags are keyed on the URL string itself, and this test starts no server.
		ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote");

		new RemoteInfoTask(results::add).execute(new String[] {url});

		assertEquals("Remote", ((TrackInfo) awaitResult()).getArtist());
	}

	@Test
	public void liveStreamStatusServedOnLoopbackReachesTheListener() throws Exception {
		// The body's comma-separated fields map, in order, to current listeners 12, status 1, peak
		// 30, max 100, unique 9 and bitrate 128; everything after the sixth comma, its own comma
		// included, is the song title.
		String url = serve("<html><body>12,1,30,100,9,128,Artist - Song, Live</body></html>");

		new RemoteInfoLoader(results::add).execute(url);

		StreamMetadata status = (StreamMetadata) awaitResult();
		assertEquals(12, status.getCurrentListeners());
		assertEquals(1, status.getStatus());
		assertEquals(30, status.getPeakListeners());
		assertEquals(100, status.getMaxListeners());
		assertEquals(9, status.getUniqueListeners());
		assertEquals(128, status.getBitrate());
		assertEquals("Artist - Song, Live", status.getSongTitle());
	}

	@Test
	public void aStatusWithoutSongTakesTheStreamsIcyTitle() throws Exception {
		// The title field after bitrate 64 is empty, so the title must come from the stream.
		String url = serve("<html><body>1,1,1,10,1,64,</body></html>");
		// the space after the number, as some servers send it, is no part of it
		byte[] stream = ("ICY 200 OK\r\nicy-metaint: 4 \r\n\r\n" + "abcd" + "\2"
				+ "StreamTitle='Ice Song';\0\0\0\0\0\0\0\0\0").getBytes(StandardCharsets.ISO_8859_1);
		// Saved as live.mp3, the path serve returns. After the header come 4 audio bytes, matching
		// metaint 4, then a length byte of 2, meaning 2 × 16 = 32 metadata bytes: the 23
		// characters of "StreamTitle='Ice Song';" followed by 9 NULs.
		Files.write(new File(folder.getRoot(), "live.mp3").toPath(), stream);

		new RemoteInfoLoader(results::add).execute(url);

		assertEquals("Ice Song", ((StreamMetadata) awaitResult()).getSongTitle());
	}

	@Test
	public void aSilentStreamGivesNoTitleOnceItsTimeoutPasses() throws Exception {
		// The socket accepts at most one pending connection and never answers, so the task, built
		// with a timeout value of 200, must give up and report an empty title. Only the title is
		// recorded.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new StreamMetadataTask((title, station) -> results.add(title), 200)
					.execute(new String[] {"http://127.0.0.1:" + silent.getLocalPort() + "/live.mp3"});

			assertEquals("", awaitResult());
		}
	}

	@Test
	public void anUnreachableServerGivesEmpty() throws Exception {
		// The port was real but nothing listens on it any more, and the loader must return the
		// shared empty instance itself.
		String url = serve("");
		server.stop();
		server = null;

		new RemoteInfoLoader(results::add).execute(url);

		assertSame(StreamMetadata.empty(), awaitResult());
	}

	/** Serves the status page at the root of a loopback server and returns its stream's URL. */
	private String serve(String statusPage) throws Exception {
		Files.write(new File(folder.getRoot(), "7.html").toPath(), statusPage.getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system pick a free port, which getPort reads back for the URL.
		server = new StubServer(folder.getRoot(), 0).start();
		return "http://127.0.0.1:" + server.getPort() + "/live.mp3";
	}

	private Object awaitResult() throws InterruptedException {
		// Polls for up to about 5 s in 10 ms steps, idling the main looper so that results posted
		// there are delivered. The size check then fails both when no result arrives and when more
		// than one does.
		for (int i = 0; i < 500 && results.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, results.size());
		return results.get(0);
	}
}
