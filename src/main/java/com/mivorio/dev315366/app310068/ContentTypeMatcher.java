package com.mivorio.dev315366.app310068;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether a connection's content type is one of a list of MIME types.
 */
final class ContentTypeMatcher {
	private ContentTypeMatcher() {
	}

	/**
	 * Compares the type without its parameters (";charset=...") and case; no type matches none.
	 */
	static boolean matches(URLConnection connection, List types) {
		String type = connection.getContentType();
		if (type == null) {
			return false;
		}
		int semicolon = type.indexOf(';');
		if (semicolon >= 0) {
			type = type.substring(0, semicolon);
		}
		return types.contains(type.trim().toLowerCase(Locale.US));
	}
}
