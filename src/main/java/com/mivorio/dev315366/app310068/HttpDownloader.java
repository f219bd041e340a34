/*
 * Download helpers used in order. openConnection connects with the given timeouts and optional
 * headers and rejects non-2xx codes. hasUnacceptableType lets a caller refuse a response by its
 * media type. download streams the body to a file and owns the connection from then on: the outer
 * finally closes the input and disconnects on every path, and the inner one deletes a partial
 * file.
 */
package com.mivorio.dev315366.app310068;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

/**
 * Opens an HTTP connection and copies its body into a file, telling a ProgressListener of each
 * read. A copy that is stopped or fails leaves no file behind.
 */
final class HttpDownloader {
    private HttpDownloader() {
    }

    /**
     * Connects and checks the response: anything but a 2xx answer throws.
     */
    static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if (acceptHeader != null) {
            conn.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        int code = conn.getResponseCode();
        // Integer division keeps the hundreds digit: 200 and 206 give 2, while 304 gives 3 and 404
        // gives 4, so only 200–299 pass. The connection is dropped before throwing because the
        // caller never gets it.
        if (code / 100 != 2) {
            conn.disconnect();
            throw new FileNotFoundException("HTTP " + code + ": " + uri);
        }
        return conn;
    }

    /**
     * Compares the response's content type, without its parameters, with each type ignoring case.
     */
    static boolean hasUnacceptableType(HttpURLConnection conn, Collection<String> types) {
        String type = conn.getContentType();
        if (type == null) {
            return false;
        }
        // Parameters follow the first semicolon: "audio/mpegurl; charset=UTF-8" becomes
        // "audio/mpegurl". A response with no content type is never refused.
        type = type.split(";")[0].trim();
        for (String t : types) {
            if (t.equalsIgnoreCase(type)) {
                return true;
            }
        }
        return false;
    }

    static void download(HttpURLConnection conn, File dstFile, ProgressListener listener) throws IOException {
        // -1 when the server sends no length; it is passed to onProgress unchanged.
        long contentLen = conn.getContentLength();
        File dir = dstFile.getParentFile();
        // The result of mkdirs is not checked; if the folder is still missing, the
        // FileOutputStream below throws.
        if (dir != null) {
            dir.mkdirs();
        }
        boolean complete = false;
        InputStream in = conn.getInputStream();
        try {
            OutputStream out = new FileOutputStream(dstFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    listener.onBytesRead(n);
                    // A true answer stops the copy; complete stays false, so the finally deletes
                    // the partial file.
                    if (listener.onProgress(contentLen)) {
                        return;
                    }
                }
                // Set only when read returns -1, so an exception from read, write or the listener
                // also leads to deletion.
                complete = true;
            } finally {
                out.close();
                if (!complete) {
                    dstFile.delete();
                }
            }
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
