/*
 * Parses line by line into STREAM AudioItems. A title from an #EXTINF line is carried only to the
 * next address line.
 */
package com.mivorio.dev315366.app310068;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads an M3U playlist: one address a line; "#EXTINF:length,title" names the next entry.
 */
final class M3uPlaylist {
	static final List<String> contentTypes = Arrays.asList("audio/x-mpegurl", "audio/mpegurl",
			"application/x-mpegurl", "application/vnd.apple.mpegurl");

	private M3uPlaylist() {
	}

	static List<AudioItem> parse(Reader in) throws IOException {
		List<AudioItem> items = new ArrayList<AudioItem>();
		BufferedReader reader = new BufferedReader(in);
		String title = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("#EXTINF:")) {
				int comma = line.indexOf(',');
				// For "#EXTINF:-1,Morning Show" the title is "Morning Show"; with no comma the
				// title is cleared.
				title = comma >= 0 ? line.substring(comma + 1).trim() : null;
			} else if (line.length() > 0 && !line.startsWith("#")) {
				items.add(new AudioItem(line, title, null, TrackType.STREAM));
				// Resetting here keeps a title from carrying past the entry it names.
				title = null;
			}
		}
		return items;
	}
}
