/*
 * Turns PLS text into stream items: each "FileN=" line gives an address, a matching "TitleN=" line
 * its title, and the items come out ordered by the number N.
 */
package com.mivorio.dev315366.app310068;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads a PLS playlist: "FileN=address" entries, with "TitleN=title", in the order of N.
 */
final class PlsPlaylist {
	static final List<String> contentTypes = Arrays.asList("audio/x-scpls", "audio/scpls",
			"application/pls+xml");

	private PlsPlaylist() {
	}

	static List<AudioItem> parse(Reader in) throws IOException {
		// TreeMap sorts by number, so File10 follows File2; a repeated N keeps its last value.
		Map<Integer, String> files = new TreeMap<Integer, String>();
		Map<Integer, String> titles = new TreeMap<Integer, String>();
		BufferedReader reader = new BufferedReader(in);
		String line;
		while ((line = reader.readLine()) != null) {
			int equals = line.indexOf('=');
			if (equals < 0) {
				continue;
			}
			// Lowercased, so "File1" and "FILE1" match.
			String key = line.substring(0, equals).trim().toLowerCase();
			String value = line.substring(equals + 1).trim();
			try {
				if (key.startsWith("file")) {
					// A suffix that is not a number, as in "files=", throws and the line is
					// skipped.
					files.put(Integer.valueOf(key.substring(4)), value);
				} else if (key.startsWith("title")) {
					titles.put(Integer.valueOf(key.substring(5)), value);
				}
			} catch (NumberFormatException e) {
				// not an entry line
			}
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (Map.Entry<Integer, String> file : files.entrySet()) {
			// A file with no title line gets a null title.
			items.add(new AudioItem(file.getValue(), titles.get(file.getKey()), null,
					TrackType.STREAM));
		}
		return items;
	}
}
