/*
 * Parses an XSPF playlist with regular expressions instead of an XML parser. The whole reader is
 * read into one string, each track block is found in turn, and the first location, title, creator
 * and album elements inside it are pulled out and unescaped. A track without a location is
 * skipped. Every kept entry is built as TrackType.STREAM, in document order.
 */
package com.mivorio.dev315366.app310068;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an XSPF playlist: each &lt;track&gt; gives its &lt;location&gt;, &lt;title&gt;,
 * &lt;creator&gt; (the artist) and &lt;album&gt;.
 */
final class XspfPlaylist {
	static final List<String> contentTypes = Arrays.asList("application/xspf+xml");

	/**
	 * The lazy .*? with DOTALL ends each match at the nearest closing tag, even across lines. The
	 * \b keeps a tag such as <trackList> from matching, since "L" follows "track" with no word
	 * boundary.
	 */
	private static final Pattern TRACK = Pattern.compile("<track\\b.*?</track>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private XspfPlaylist() {
	}

	static List<AudioItem> parse(Reader in) throws IOException {
		List<AudioItem> items = new ArrayList<AudioItem>();
		Matcher track = TRACK.matcher(readAll(in));
		while (track.find()) {
			String location = element(track.group(), "location");
			// A track block with no location element adds nothing, so the list can be shorter than
			// the number of tracks.
			if (location != null) {
				items.add(new AudioItem(location, element(track.group(), "title"), null,
						TrackType.STREAM, element(track.group(), "creator"),
						element(track.group(), "album"), null));
			}
		}
		return items;
	}

	/**
	 * The unescaped text of the first element named tag in xml, or null.
	 */
	static String element(String xml, String tag) {
		// The pattern is compiled on each call with tag placed into it as regex text. The \b after
		// the name keeps <title> from matching <titles>, and [^>]* skips any attributes.
		Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>(.*?)</" + tag + "\\s*>",
				Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(xml);
		return m.find() ? unescape(m.group(1).trim()) : null;
	}

	static String unescape(String text) {
		// &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	static String readAll(Reader in) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			text.append(buffer, 0, count);
		}
		return text.toString();
	}
}
