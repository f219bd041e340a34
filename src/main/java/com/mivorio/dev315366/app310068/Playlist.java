package com.mivorio.dev315366.app310068;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A station's track list with the current track, play order, repeat mode and playback state.
 * Its id ("Radio47877/radio_playlist_...") names the station's asset folder before the last
 * slash; two playlists with the same id are the same station's list. Built by PlaylistBuilder.
 */
public class Playlist {
	private static final Random RANDOM = new Random();

	private final String id;
	private final String name;
	private final String description;
	private final String imageUrl;
	private final String author;
	private final String category;
	private final String link;
	private final long timestamp;
	private final String activityName;
	private final LoadMode loadMode;
	private final List<AudioItem> tracks;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private PlaybackState playbackState = PlaybackState.Stopped;
	private int currentIndex = -1;

	Playlist(String id, String name, String description, String imageUrl, String author,
			String category, String link, long timestamp, String activityName, LoadMode loadMode,
			PlaylistMode playlistMode, RepeatMode repeatMode, List<AudioItem> tracks) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.imageUrl = imageUrl;
		this.author = author;
		this.category = category;
		this.link = link;
		this.timestamp = timestamp;
		this.activityName = activityName;
		this.loadMode = loadMode != null ? loadMode : LoadMode.AUTOMATIC;
		this.playlistMode = playlistMode != null ? playlistMode : PlaylistMode.SEQUENTIAL;
		this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
		this.tracks = new ArrayList<AudioItem>(tracks);
	}

	/**
	 * True when a station's arrays hold a playlist file over HTTP, which must be expanded
	 * (downloaded) before the list can be shown.
	 */
	public static boolean isExpandable(Context context, int typesResId, int filesResId) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesResId);
		String[] files = res.getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (TrackType.fromName(types[i]).isPlaylist() && files[i].startsWith("http")) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getAuthor() {
		return author;
	}

	public String getCategory() {
		return category;
	}

	public String getLink() {
		return link;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * The class name of the screen that shows this playlist.
	 */
	public String getActivityName() {
		return activityName;
	}

	public LoadMode getLoadMode() {
		return loadMode;
	}

	/**
	 * The asset folder of the playlist's asset tracks: the id up to its last slash, or "".
	 */
	public String getFolder() {
		int slash = id != null ? id.lastIndexOf('/') : -1;
		return slash > 0 ? id.substring(0, slash) : "";
	}

	public PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	public void setPlaylistMode(PlaylistMode mode) {
		playlistMode = mode;
	}

	public RepeatMode getRepeatMode() {
		return repeatMode;
	}

	public void setRepeatMode(RepeatMode mode) {
		repeatMode = mode;
	}

	public PlaybackState getPlaybackState() {
		return playbackState;
	}

	public void setPlaybackState(PlaybackState state) {
		playbackState = state;
	}

	public List<AudioItem> getTracks() {
		return Collections.unmodifiableList(tracks);
	}

	public int size() {
		return tracks.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/**
	 * Null for an index out of range.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	/**
	 * The address (cache key) of the track at index, or null.
	 */
	public String getItemUri(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUri() : null;
	}

	public int indexOf(AudioItem item) {
		return tracks.indexOf(item);
	}

	public int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (uri != null && uri.equals(tracks.get(i).getUri())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * -1 when no track is current.
	 */
	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * An index out of range leaves no track current.
	 */
	public void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	/**
	 * Moves to the next track by play order and repeat mode. A track that ended (AUTOMATIC)
	 * repeats under ONE_TRACK; past the last track the list wraps under ALL_TRACKS or when the
	 * user asked, and otherwise ends with no track current. Returns whether a track is current.
	 */
	public boolean next(AdvanceMode mode) {
		int size = tracks.size();
		if (size == 0) {
			currentIndex = -1;
		} else if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
				&& currentIndex != -1) {
			// stays on the same track
		} else if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
			int index;
			do {
				index = RANDOM.nextInt(size);
			} while (index == currentIndex);
			currentIndex = index;
		} else if (currentIndex + 1 < size) {
			currentIndex++;
		} else {
			currentIndex = (repeatMode == RepeatMode.ALL_TRACKS || mode == AdvanceMode.MANUAL)
					? 0 : -1;
		}
		return currentIndex != -1;
	}

	/**
	 * Moves to the previous track, wrapping from the first to the last.
	 */
	public boolean previous() {
		int size = tracks.size();
		currentIndex = size == 0 ? -1 : (currentIndex <= 0 ? size - 1 : currentIndex - 1);
		return currentIndex != -1;
	}

	/**
	 * True when other is the same station's list (same id), even as another instance.
	 */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && (id == null ? other.id == null : id.equals(other.id));
	}

	/**
	 * True when other is the same station's list held as another instance.
	 */
	public boolean isCopyOf(Playlist other) {
		return other != this && isSamePlaylist(other);
	}

	public boolean isSameInstance(Playlist other) {
		return other == this;
	}

}
