/*
 * Robolectric tests of AudioService playing a three-entry playlist: an asset and two loopback
 * URLs. Each test drives the service through onStartCommand with the service's own action strings.
 * Results are checked from the service and playlist state and from the broadcasts the service
 * sent. ShadowMediaPlayer supplies each source's duration, so advancing the main looper's clock
 * ends a track.
 */
package com.mivorio.dev315366.app310068;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String EXTRA = "com.mivorio.dev315366.app310068.extra.";
	private static final String BROADCAST = "com.mivorio.dev315366.app310068.broadcast.";

	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		// Every source plays for one second, unless a test registers an error for it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		playlist = new PlaylistBuilder("audio/test", "Test")
				.addTracks(new String[] {"tone.wav", "http://127.0.0.1:9/b.mp3", "http://127.0.0.1:9/c.mp3"},
						new String[] {"Tone", "B", "C"}, null, null)
				.build();
		service.setPlaylist(playlist);
		service.refresh();
	}

	private void send(String action, int track) {
		Intent intent = new Intent(action);
		// Passing -1 leaves TRACK_INDEX out of the intent.
		if (track != -1) {
			intent.putExtra(EXTRA + "TRACK_INDEX", track);
		}
		// Every command uses start id 1. The looper is idled afterwards so callbacks the player
		// posts, such as prepared, run before the asserts.
		service.onStartCommand(intent, 0, 1);
		ShadowLooper.idleMainLooper();
	}

	private List<Intent> broadcasts(String name) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ((BROADCAST + name).equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private void finishTrack() {
		// Advances the main looper 1100 ms, past the 1000 ms duration, so the completion callback
		// fires.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
	}

	@Test
	public void playsAnAssetPausesResumesAndStopsWithTheBroadcastsScreensRead() {
		send(service.getPlayAction(), -1); // nothing chosen yet: the first track
		assertEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
		assertFalse(service.isStreaming());
		send(service.getPauseAction(), -1);
		assertEquals(PlaybackState.Paused, service.getState());
		assertEquals(PlaybackState.Paused, playlist.getPlaybackState());
		send(service.getPlayAction(), 0);
		assertTrue(service.isPlaying());
		send(service.getStopAction(), -1);
		assertEquals(PlaybackState.Stopped, service.getState());
		// A stopped service reports position -1.
		assertEquals(-1, service.getPosition());

		List<String> states = new ArrayList<String>();
		for (Intent intent : broadcasts("STATE_CHANGED")) {
			states.add(intent.getStringExtra(EXTRA + "STATE"));
		}
		// Only the first start goes through Preparing. Resuming from pause returns straight to
		// Playing.
		assertEquals(List.of("Preparing", "Playing", "Paused", "Playing", "Stopped"), states);
		// Track 0 is played twice, but only one TRACK_CHANGED is sent, because resuming the same
		// index is not a track change.
		assertEquals(1, broadcasts("TRACK_CHANGED").size());
		assertEquals("Tone", broadcasts("NOW_PLAYING_TEXT_CHANGED").get(0).getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
		assertTrue(broadcasts("POSITION_CHANGED").get(0).hasExtra(EXTRA + "SEEK_POSITION"));
	}

	@Test
	public void endOfTrackFollowsRepeatModeAndShuffle() {
		// Index 2 is the last track, so with the service's starting repeat mode its end stops
		// playback and clears the current track.
		send(service.getPlayAction(), 2);
		finishTrack();
		assertEquals(PlaybackState.Stopped, service.getState());
		assertFalse(service.hasCurrentTrack());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 1);
		finishTrack();
		// ONE_TRACK replays index 1 instead of moving on.
		assertEquals(1, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), 2);
		finishTrack();
		// ALL_TRACKS wraps from the last index, 2, back to 0.
		assertEquals(0, playlist.getCurrentIndex());

		playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
		finishTrack();
		// With shuffle on, the track after index 0 is expected to be a different index, and
		// playback keeps going.
		assertNotEquals(0, playlist.getCurrentIndex());
		assertTrue(service.isPlaying());
	}

	@Test
	public void nextAndPreviousWrapAroundTheList() {
		service.setRepeatMode(RepeatMode.OFF);
		send(service.getPlayAction(), 0);
		send(service.getPreviousAction(), -1);
		// Previous from index 0 wraps to 2 even with repeat OFF, and next from 2 wraps back to 0.
		assertEquals(2, playlist.getCurrentIndex());
		send(service.getNextAction(), -1);
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals("Tone", service.getNowPlayingText());
		assertTrue(service.isPlaying());
	}

	@Test
	public void aSourceThatCannotBePlayedGivesError() {
		// The shadow player throws this IOException when b.mp3 is set as its data source.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:9/b.mp3"),
				new IOException("unreachable"));
		send(service.getPlayAction(), 1);
		assertEquals(PlaybackState.Stopped, service.getState());
		List<Intent> errors = broadcasts("ERROR");
		assertEquals(1, errors.size());
		// The error message is built from the track's title, "B".
		assertEquals("Unable to play B", errors.get(0).getStringExtra(EXTRA + "ERROR_MESSAGE"));
	}
}
