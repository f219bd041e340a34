/*
 * save writes the playlist's fields and tracks, plus a "saved" time, as one JSON object in a
 * private file. load reads the file into memory and parses it, and toPlaylist rebuilds a Playlist
 * from that parse, so load must run first. state goes from RUNNING to FINISHED or FAILED. Only
 * load's read loop and the check after it watch for a CANCELLED written from another thread. Other
 * failures surface as IOException.
 */
package com.mivorio.dev315366.app310068;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to an app-private file as JSON, with the time it was saved, and loads it back.
 * A playlist manager sets state to CANCELLED to stop a load or save between tracks.
 */
public class PlaylistFile {
	/**
	 * volatile so that a CANCELLED written by another thread is seen by load's read loop.
	 */
	volatile TaskState state = TaskState.PENDING;
	/**
	 * When the file was saved, in milliseconds since the epoch; set by save and load.
	 */
	long timestamp;
	private Playlist playlist;
	private JSONObject json;

	public PlaylistFile() {
	}

	public PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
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
	 * True after loading an empty file.
	 */
	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	/**
	 * Throws FileNotFoundException when there is no such file.
	 */
	public void load(Context context, String fileName) throws IOException {
		// Writing RUNNING here replaces a CANCELLED set before the call, so a cancel only works
		// once load is under way.
		state = TaskState.RUNNING;
		FileInputStream in = context.openFileInput(fileName);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int count;
			// read runs before the state test, so after a cancel the chunk just read is dropped;
			// the check below then returns without parsing, and json and timestamp stay as they
			// were.
			while ((count = in.read(buffer)) != -1 && state == TaskState.RUNNING) {
				bytes.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		if (state != TaskState.RUNNING) {
			return;
		}
		// An empty file ends as FAILED with no exception, while malformed JSON also throws.
		if (bytes.size() == 0) {
			state = TaskState.FAILED;
			return;
		}
		try {
			json = new JSONObject(bytes.toString("UTF-8"));
			// A JSON object without a numeric "saved" field is rejected the same way as malformed
			// text.
			timestamp = json.getLong("saved");
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Not a playlist file: " + fileName, e);
		}
		state = TaskState.FINISHED;
	}

	/**
	 * The playlist last loaded, or null if none was.
	 */
	public Playlist toPlaylist(Context context) throws IOException {
		// Null until a load has parsed a file.
		if (json == null) {
			return null;
		}
		try {
			JSONArray array = json.getJSONArray("tracks");
			List<AudioItem> tracks = new ArrayList<AudioItem>(array.length());
			for (int i = 0; i < array.length(); i++) {
				JSONObject track = array.getJSONObject(i);
				// optString with a null fallback returns null for absent keys. A missing type
				// throws JSONException, while an unknown type name makes valueOf throw
				// IllegalArgumentException, which propagates as it is.
				tracks.add(new AudioItem(track.optString("uri", null),
						track.optString("title", null), track.optString("description", null),
						TrackType.valueOf(track.getString("type")),
						track.optString("artist", null), track.optString("album", null),
						track.optString("year", null)));
			}
			return new Playlist(json.optString("id", null), json.optString("name", null),
					json.optString("description", null), json.optString("imageUrl", null),
					json.optString("author", null), json.optString("category", null),
					json.optString("link", null), json.getLong("timestamp"),
					json.optString("activityName", null),
					LoadMode.valueOf(json.getString("loadMode")),
					PlaylistMode.valueOf(json.getString("playlistMode")),
					RepeatMode.valueOf(json.getString("repeatMode")), tracks);
		} catch (JSONException e) {
			throw new IOException("Not a playlist file", e);
		}
	}

	public void save(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		// The same value is written as "saved" and read back into timestamp by load.
		timestamp = System.currentTimeMillis();
		String text;
		try {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				// org.json's put with a null value removes the key, so null fields are left out of
				// the file and come back as null through optString.
				tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription())
						.put("type", item.getType().name()).put("artist", item.getArtist())
						.put("album", item.getAlbum()).put("year", item.getYear()));
			}
			// "saved" is when the file was written; "timestamp" is the playlist's own time, which
			// toPlaylist restores.
			text = new JSONObject().put("saved", timestamp).put("id", playlist.getId())
					.put("name", playlist.getName()).put("description", playlist.getDescription())
					.put("imageUrl", playlist.getImageUrl()).put("author", playlist.getAuthor())
					.put("category", playlist.getCategory()).put("link", playlist.getLink())
					.put("timestamp", playlist.getTimestamp())
					.put("activityName", playlist.getActivityName())
					.put("loadMode", playlist.getLoadMode().name())
					.put("playlistMode", playlist.getPlaylistMode().name())
					.put("repeatMode", playlist.getRepeatMode().name())
					.put("tracks", tracks).toString();
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException("Playlist not saved", e);
		}
		// The JSON is fully built before the file is opened, so a JSON failure leaves any earlier
		// file untouched; MODE_PRIVATE then replaces its contents.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		// Reached only when the write and close succeed; an IOException from either leaves state
		// at RUNNING.
		state = TaskState.FINISHED;
	}
}
