package com.mivorio.dev315366.app310068;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. A screen uses new PlaylistBuilder(context) with a station's four resource
 * arrays; a playlist manager uses new PlaylistBuilder(id, name) with the arrays' contents. build()
 * expands each entry that is a playlist file over HTTP (.m3u, .pls, .asx, .xspf) into the entries
 * it lists; it returns null if one can't be fetched, or if cancel() was called meanwhile.
 */
public class PlaylistBuilder {
	private static final int TIMEOUT_MILLIS = 15000;

	private final Context context;
	private String id;
	private String name;
	private String description;
	private String imageUrl;
	private String author;
	private String category;
	private String link;
	private long timestamp = System.currentTimeMillis();
	private String activityName;
	private LoadMode loadMode;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private volatile TaskState state = TaskState.PENDING;
	private volatile HttpURLConnection connection;

	public PlaylistBuilder(Context context) {
		this.context = context;
	}

	public PlaylistBuilder(String id, String name) {
		this.context = null;
		this.id = id;
		this.name = name;
	}

	public PlaylistBuilder setId(String value) {
		id = value;
		return this;
	}

	public PlaylistBuilder setName(String value) {
		name = value;
		return this;
	}

	public PlaylistBuilder setDescription(String value) {
		description = value;
		return this;
	}

	public PlaylistBuilder setImageUrl(String value) {
		imageUrl = value;
		return this;
	}

	public PlaylistBuilder setAuthor(String value) {
		author = value;
		return this;
	}

	public PlaylistBuilder setCategory(String value) {
		category = value;
		return this;
	}

	public PlaylistBuilder setLink(String value) {
		link = value;
		return this;
	}

	public PlaylistBuilder setTimestamp(long value) {
		timestamp = value;
		return this;
	}

	/**
	 * The class name of the screen that shows the playlist.
	 */
	public PlaylistBuilder setActivityName(String value) {
		activityName = value;
		return this;
	}

	public PlaylistBuilder setLoadMode(LoadMode value) {
		loadMode = value;
		return this;
	}

	public PlaylistBuilder setPlaylistMode(PlaylistMode value) {
		playlistMode = value;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode value) {
		repeatMode = value;
		return this;
	}

	/**
	 * Adds the tracks named by a station's four string arrays (files, titles, descriptions,
	 * types), read from context's resources.
	 */
	public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	/**
	 * Adds one track per file; a missing title, description or type is empty.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
			String[] types) {
		for (int i = 0; files != null && i < files.length; i++) {
			tracks.add(new AudioItem(files[i], at(titles, i), at(descriptions, i),
					TrackType.fromName(at(types, i))));
		}
		return this;
	}

	private static String at(String[] values, int index) {
		return values != null && index < values.length ? values[index] : "";
	}

	public PlaylistBuilder addTracks(List<AudioItem> items) {
		tracks.addAll(items);
		return this;
	}

	/**
	 * Replaces the tracks added so far.
	 */
	public PlaylistBuilder setTracks(List<AudioItem> items) {
		tracks.clear();
		return addTracks(items);
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	/**
	 * Stops a running build; a download under way is cut off.
	 */
	public void cancel() {
		state = TaskState.CANCELLED;
		HttpURLConnection running = connection;
		if (running != null) {
			running.disconnect();
		}
	}

	public Playlist build() {
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.RUNNING;
		List<AudioItem> expanded = new ArrayList<AudioItem>();
		try {
			for (AudioItem item : tracks) {
				String uri = item.getUri();
				if (item.getType().isPlaylist() && uri != null && uri.startsWith("http")) {
					expanded.addAll(expand(item));
				} else {
					expanded.add(item);
				}
				if (state == TaskState.CANCELLED) {
					return null;
				}
			}
		} catch (IOException e) {
			if (state != TaskState.CANCELLED) {
				state = TaskState.FAILED;
			}
			return null;
		} catch (RuntimeException e) {
			// cancel() disconnecting from another thread can break the read with a runtime error
			if (state != TaskState.CANCELLED) {
				throw e;
			}
			return null;
		}
		state = TaskState.FINISHED;
		return new Playlist(id != null ? id : name, name != null ? name : id, description,
				imageUrl, author, category, link, timestamp, activityName, loadMode, playlistMode,
				repeatMode, expanded);
	}

	/**
	 * Downloads a playlist file and returns its entries as live streams; an entry without a
	 * title takes the playlist entry's title and description.
	 */
	private List<AudioItem> expand(AudioItem item) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(item.getUri()).openConnection();
		conn.setConnectTimeout(TIMEOUT_MILLIS);
		conn.setReadTimeout(TIMEOUT_MILLIS);
		connection = conn;
		List<AudioItem> entries;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + item.getUri());
			}
			InputStream in = conn.getInputStream();
			Reader reader = new InputStreamReader(in, "UTF-8");
			switch (item.getType()) {
			case M3U:
				entries = M3uPlaylist.parse(reader);
				break;
			case PLS:
				entries = PlsPlaylist.parse(reader);
				break;
			case ASX:
				entries = AsxPlaylist.parse(reader);
				break;
			default:
				entries = XspfPlaylist.parse(reader);
				break;
			}
			reader.close();
		} finally {
			conn.disconnect();
			connection = null;
		}
		List<AudioItem> result = new ArrayList<AudioItem>(entries.size());
		for (AudioItem entry : entries) {
			String title = entry.getTitle();
			boolean untitled = title == null || title.length() == 0;
			result.add(new AudioItem(entry.getUri(), untitled ? item.getTitle() : title,
					item.getDescription(), TrackType.STREAM, entry.getArtist(),
					entry.getAlbum(), null));
		}
		return result;
	}
}
