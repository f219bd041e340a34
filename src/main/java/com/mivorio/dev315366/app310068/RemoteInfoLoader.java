package com.mivorio.dev315366.app310068;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads the status page (/7.html) of a live stream's server and hands it to the listener as a
 * StreamMetadata, or StreamMetadata.empty() when the page can't be read. Where the page names no
 * song, the title comes from the stream's own ICY metadata through StreamMetadataTask.
 */
final class RemoteInfoLoader extends AsyncLoader implements MetadataListener {
    private static final long ICY_TIMEOUT_MILLIS = 5000;

    private final StreamMetadataListener listener;
    private StreamMetadata metadata;
    private String streamUrl;

    RemoteInfoLoader(StreamMetadataListener listener) {
        this.listener = listener;
    }

    /**
     * The page's body is one line, e.g. "12,1,30,100,9,128,Artist - Song": current listeners,
     * status, peak, max and unique listeners, bitrate, song title (which may hold commas).
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        this.streamUrl = (String) params[0];
        try {
            URLConnection connection = new URL(new URL(this.streamUrl), "/7.html").openConnection();
            // SHOUTCAST servers send the page only to browsers, and the stream to anyone else.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(page);
            }
            String body = page.toString("UTF-8").replaceAll("(?is).*<body>|</body>.*", "");
            return new StreamMetadata(body.split(",", 7));
        } catch (IOException | RuntimeException e) {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        this.metadata = (StreamMetadata) result;
        if (this.metadata == StreamMetadata.empty() || this.metadata.getSongTitle().length() > 0) {
            this.listener.onMetadata(this.metadata);
        } else {
            new StreamMetadataTask(this, ICY_TIMEOUT_MILLIS).execute(new String[] {this.streamUrl});
        }
    }

    /**
     * The stream's title, or "" when it has none. Nothing is delivered once this loader is
     * cancelled.
     */
    @Override
    public final void onMetadata(String title, String station) {
        if (!isCancelled()) {
            this.metadata.songTitle = title;
            this.listener.onMetadata(this.metadata);
        }
    }
}
