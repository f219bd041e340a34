package com.mivorio.dev315366.app310068;

/**
 * The kind of a playlist entry, as a station's track_types array names it (file, stream, m3u,
 * pls, asx, xspf): an audio file, a live stream, or a playlist file that expands into entries.
 */
public enum TrackType {
	FILE,
	STREAM,
	M3U,
	PLS,
	ASX,
	XSPF;

	/**
	 * The type a track_types entry names; an empty or unknown name is a plain FILE.
	 */
	public static TrackType fromName(String name) {
		for (TrackType type : values()) {
			if (type.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
				return type;
			}
		}
		return FILE;
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}

	/**
	 * True for the playlist file types, which expand into the entries they list.
	 */
	public boolean isPlaylist() {
		return this == M3U || this == PLS || this == ASX || this == XSPF;
	}
}
