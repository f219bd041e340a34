/*
 * Reads the whole playlist text, then finds each entry block in turn; a block with a ref href
 * becomes a STREAM item holding the unescaped, trimmed address and the block's title, read with
 * XspfPlaylist's helpers, while a block without one is skipped.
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
 * Reads an ASX playlist: each &lt;entry&gt; gives its first &lt;ref href&gt; and its
 * &lt;title&gt;; tag names in any case.
 */
final class AsxPlaylist {
	static final List<String> contentTypes = Arrays.asList("video/x-ms-asf", "video/x-ms-asx",
			"audio/x-ms-asx");

	/**
	 * The lazy match with DOTALL ends each entry at its first closing tag, even across lines.
	 */
	private static final Pattern ENTRY = Pattern.compile("<entry\\b.*?</entry>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern REF = Pattern.compile("<ref\\s[^>]*href\\s*=\\s*[\"']([^\"']*)",
			Pattern.CASE_INSENSITIVE);

	private AsxPlaylist() {
	}

	static List<AudioItem> parse(Reader in) throws IOException {
		List<AudioItem> items = new ArrayList<AudioItem>();
		Matcher entry = ENTRY.matcher(XspfPlaylist.readAll(in));
		while (entry.find()) {
			Matcher ref = REF.matcher(entry.group());
			if (ref.find()) {
				items.add(new AudioItem(XspfPlaylist.unescape(ref.group(1).trim()),
						XspfPlaylist.element(entry.group(), "title"), null, TrackType.STREAM));
			}
		}
		return items;
	}
}
