package com.mivorio.dev315366.app310068;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;

/**
 * Plays the current track of the playlist a screen hands it, with MediaPlayer: a live stream or
 * remote file from its URL, an asset from the playlist's asset folder, or the offline cache's copy
 * when the play mode is CACHE. Screens bind it through a LocalBinder, drive it with the play,
 * pause, stop, previous and next intents, and follow it through its broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String ACTION_PLAY = "com.mivorio.dev315366.app310068.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.mivorio.dev315366.app310068.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.mivorio.dev315366.app310068.audio.action.STOP";
	private static final String ACTION_PREVIOUS = "com.mivorio.dev315366.app310068.audio.action.PREVIOUS";
	private static final String ACTION_NEXT = "com.mivorio.dev315366.app310068.audio.action.NEXT";

	private static final String BROADCAST = "com.mivorio.dev315366.app310068.broadcast.";
	private static final String EXTRA = "com.mivorio.dev315366.app310068.extra.";

	private final LocalBinder binder = new LocalBinder(this);
	private MediaPlayer player;
	private Playlist playlist;
	// The track the player holds; null while stopped.
	private AudioItem playingItem;
	private PlaybackState state = PlaybackState.Stopped;
	private StreamType playbackMode = StreamType.STREAM;
	private boolean streaming;
	private boolean autoPlay = true;
	// Echoed in STATE_CHANGED as the screens sent it.
	private int playerType;
	private AudioCacheService cacheService;

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service instanceof LocalBinder) {
				cacheService = (AudioCacheService) ((LocalBinder) service).getOwner();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		if (action != null) {
			playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
			if (action.equals(ACTION_PLAY)) {
				play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
			} else if (action.equals(ACTION_PAUSE)) {
				pause();
			} else if (action.equals(ACTION_STOP)) {
				stop();
			} else if (action.equals(ACTION_PREVIOUS)) {
				if (playlist != null && playlist.previous()) {
					startTrack();
				}
			} else if (action.equals(ACTION_NEXT)) {
				if (playlist != null && playlist.next(AdvanceMode.MANUAL)) {
					startTrack();
				}
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Takes up the playlist after a screen changed or handed it over: it records the service's
	 * state, unless auto play is on and the playlist was left playing while the service is
	 * stopped (a service started again), in which case its current track plays.
	 */
	public void refresh() {
		if (playlist != null) {
			if (autoPlay && state == PlaybackState.Stopped
					&& playlist.getPlaybackState() == PlaybackState.Playing) {
				startTrack();
			} else {
				playlist.setPlaybackState(state);
			}
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/**
	 * Where tracks play from from now on: the stream, or the cached copy where there is one.
	 */
	public void setPlaybackMode(StreamType mode) {
		playbackMode = mode;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
	}

	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	public PlaybackState getState() {
		return state;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	/**
	 * True while nothing is playing, preparing or paused.
	 */
	public boolean isIdle() {
		return state == PlaybackState.Stopped;
	}

	/**
	 * True while a track is preparing, playing or paused.
	 */
	public boolean isActive() {
		return state != PlaybackState.Stopped;
	}

	/**
	 * True when the track plays from the network rather than from an asset or the cache.
	 */
	public boolean isStreaming() {
		return streaming && state != PlaybackState.Stopped;
	}

	public boolean hasCurrentTrack() {
		return getCurrentItem() != null;
	}

	public AudioItem getCurrentItem() {
		return playlist != null ? playlist.getCurrentItem() : null;
	}

	/**
	 * The current track's title, or its address when it has none; "" without a current track.
	 */
	public String getNowPlayingText() {
		AudioItem item = getCurrentItem();
		if (item == null) {
			return "";
		}
		String title = item.getTitle();
		return title != null && title.length() > 0 ? title : item.getUri();
	}

	/**
	 * Seconds into the track, 0 while preparing, -1 while stopped.
	 */
	public int getPosition() {
		if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
			return player.getCurrentPosition() / 1000;
		}
		return state == PlaybackState.Preparing ? 0 : -1;
	}

	/**
	 * Stops the track and lets it start from its beginning next time.
	 */
	public void resetPosition() {
		stop();
	}

	/**
	 * Plays the track at index, or resumes the paused one when it is that track. An index of -1
	 * plays the playlist's current track.
	 */
	private void play(int index) {
		if (playlist == null) {
			return;
		}
		if (index != -1) {
			playlist.setCurrentIndex(index);
		} else if (playlist.getCurrentItem() == null) {
			// Nothing chosen yet: play starts at the first track.
			playlist.setCurrentIndex(0);
		}
		AudioItem item = playlist.getCurrentItem();
		if (item == null) {
			return;
		}
		if (state == PlaybackState.Paused && item.equals(playingItem)) {
			player.start();
			setState(PlaybackState.Playing);
		} else if (state == PlaybackState.Stopped || !item.equals(playingItem)) {
			startTrack();
		}
	}

	private void pause() {
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
			broadcastPosition(getPosition());
		}
	}

	private void stop() {
		releasePlayer();
		if (state != PlaybackState.Stopped) {
			setState(PlaybackState.Stopped);
		}
	}

	/**
	 * Prepares the playlist's current track; it starts playing once prepared.
	 */
	private void startTrack() {
		releasePlayer();
		AudioItem item = playlist.getCurrentItem();
		if (item == null) {
			stop();
			return;
		}
		playingItem = item;
		sendBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		setState(PlaybackState.Preparing);
		Intent text = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
		text.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(text);

		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				String name = folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
				AssetFileDescriptor fd = getAssets().openFd(name);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
				streaming = false;
			} else {
				String cached = getCachedCopy(item);
				streaming = cached == null;
				player.setDataSource(streaming ? item.getUri() : cached);
			}
			player.prepareAsync();
		} catch (Exception e) {
			// A missing asset, or a source MediaPlayer cannot open or take.
			fail();
		}
	}

	/**
	 * The cached copy's path in CACHE mode, when the cache holds the file; else null.
	 */
	private String getCachedCopy(AudioItem item) {
		if (playbackMode != StreamType.CACHE || cacheService == null
				|| item.getType().isLiveStream()) {
			return null;
		}
		String path = cacheService.getPath(item.getUri());
		return path != null && path.length() > 0 && new File(path).exists() ? path : null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlaybackState.Playing);
	}

	/**
	 * Moves on by the playlist's play order and repeat mode; past the end it stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist != null && playlist.next(AdvanceMode.AUTOMATIC)) {
			startTrack();
		} else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		return true;
	}

	/**
	 * Stops, then reports the track that could not be played.
	 */
	private void fail() {
		String name = getNowPlayingText();
		stop();
		Intent error = new Intent(BROADCAST + "ERROR");
		error.putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.unable_to_play, name));
		sendBroadcast(error);
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		playingItem = null;
	}

	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			playlist.setPlaybackState(newState);
		}
		Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", newState.name());
		intent.putExtra(EXTRA + "PLAYER_TYPE", playerType);
		sendBroadcast(intent);
	}

	private void broadcastPosition(int seconds) {
		Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
		intent.putExtra(EXTRA + "SEEK_POSITION", seconds);
		sendBroadcast(intent);
	}
}
