/*
 * Background task that connects to a stream URL, requests in-band metadata, and reports the
 * station name and current track title. doInBackground runs fetchMetadata on a worker thread. The
 * station comes from the icy-name header. The metadata interval comes from the icy-metaint header
 * or, failing that, from an ICY header block read off the body. The title comes from the first
 * metadata block after that interval. onPostExecute then hands both strings to the listener unless
 * the task was cancelled or the listener detached. Playlist content types, missing intervals and
 * slow header scans set the unsupported flag and end early with whatever was found.
 */
package com.mivorio.dev315366.app310068;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask {
    /**
     * Wall-clock time taken when the connection is opened; metadataTime marks the start of the
     * metadata read and is reset to 0 by onCancelled.
     */
    private long connectTime;
    private MetadataListener listener;
    private long metadataTime;
    private String streamUrl;
    /**
     * Used for the connect timeout, the read timeout and the header-scan deadline; it is cast to
     * int for the connection calls.
     */
    private long timeoutMillis;
    /**
     * Set when the response is a playlist type, carries no metadata interval, or its header scan
     * runs past the timeout.
     */
    private boolean unsupported = false;

    public StreamMetadataTask(MetadataListener listener, long timeoutMillis) {
        this.listener = listener;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Only the first URL is used. URL and I/O errors, timeouts and an icy-metaint that is no number
     * are swallowed, returning whatever fields were already filled.
     */
    private MetadataResult fetchMetadata(String... sourceUrl) {
        InputStream stream = null;
        MetadataResult result = new MetadataResult();
        try {
            streamUrl = sourceUrl[0];
            connectTime = System.currentTimeMillis();
            URLConnection connection = new URL(streamUrl).openConnection();
            // Icy-MetaData: 1 asks the server to interleave metadata blocks with the audio.
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept", "*/*");
            connection.setConnectTimeout((int) timeoutMillis);
            connection.setReadTimeout((int) timeoutMillis);
            connection.connect();
            Map headers = connection.getHeaderFields();
            // The stream is opened before any early return so the finally block can close it on
            // every path.
            stream = new BufferedInputStream(connection.getInputStream());
            if (headers.containsKey("icy-name")) {
                // Only the first icy-name value is kept.
                result.station = (String) ((List) headers.get("icy-name")).get(0);
            }
            int metaInt;
            if (!headers.containsKey("icy-metaint")) {
                // Presizes the list to hold every playlist content type at once.
                int typeCount = M3uPlaylist.contentTypes.size() + PlsPlaylist.contentTypes.size()
                        + AsxPlaylist.contentTypes.size() + XspfPlaylist.contentTypes.size();
                List excludedTypes = new ArrayList(typeCount);
                excludedTypes.addAll(M3uPlaylist.contentTypes);
                excludedTypes.addAll(PlsPlaylist.contentTypes);
                excludedTypes.addAll(AsxPlaylist.contentTypes);
                excludedTypes.addAll(XspfPlaylist.contentTypes);
                // Playlist responses carry no in-band metadata, so the task stops here with only
                // the station filled.
                if (ContentTypeMatcher.matches(connection, excludedTypes)) {
                    unsupported = true;
                    return result;
                }
                // No metaint header from the connection: read the ICY header block from the stream itself
                CharRingBuffer headerBuffer = new CharRingBuffer(4096);
                long startAt = System.currentTimeMillis();
                int headerLength = 0;
                while (true) {
                    int nextByte = stream.read();
                    if (nextByte == -1) {
                        break;
                    }
                    headerBuffer.append((char) nextByte);
                    // A blank line ends the ICY header block; end of stream also stops the scan.
                    if (headerBuffer.endsWith("\r\n\r\n")) {
                        break;
                    }
                    if (isCancelled()) {
                        return result;
                    }
                    // The clock is checked only when the counter passes 32768, i.e. on every
                    // 32770th byte, and the counter restarts; a negative elapsed time also ends
                    // the scan.
                    if (headerLength > 32768) {
                        headerLength = 0;
                        long elapsed = System.currentTimeMillis() - startAt;
                        if (elapsed < 0 || elapsed >= timeoutMillis) {
                            unsupported = true;
                            return result;
                        }
                    } else {
                        headerLength++;
                    }
                }
                // The header must follow a line break, and (.*) stops at the line end because .
                // matches no \r or \n; a non-numeric value throws NumberFormatException, caught
                // below.
                Matcher metaTag = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n").matcher(headerBuffer.toString());
                if (metaTag.find()) {
                    metaInt = Integer.parseInt(metaTag.group(2).trim());
                } else {
                    metaInt = -1;
                }
            } else {
                // The first header value, trimmed; a non-numeric value is caught below and leaves
                // only the station set.
                metaInt = Integer.parseInt(((String) ((List) headers.get("icy-metaint")).get(0)).trim());
            }
            // -1 marks an interval that was not found; an explicit value of -1 is treated the same
            // way.
            if (metaInt == -1) {
                unsupported = true;
                return result;
            }
            metadataTime = System.currentTimeMillis();
            // 4080 is the largest metadata block, since the length byte is 0 to 255 and counts
            // 16-byte units (255 × 16).
            StringBuilder metaData = new StringBuilder(4080);
            // Starting at the maximum keeps the exit test below from firing before the length byte
            // has been read.
            int metadataLength = 4080;
            int bytesRead = 0;
            while (true) {
                int nextByte = stream.read();
                if (nextByte == -1) {
                    break;
                }
                bytesRead++;
                if (bytesRead == metaInt + 1) {
                    // The byte after the audio block gives the metadata length in 16-byte units
                    metadataLength = nextByte * 16;
                }
                // Zero bytes are padding and are dropped. With metaInt 16000 and a length byte of
                // 2, bytes 16002 through 16033 are kept, 32 in all, and the loop ends at byte
                // 16033.
                if (bytesRead > metaInt + 1 && bytesRead <= metaInt + 1 + metadataLength && nextByte != 0) {
                    metaData.append((char) nextByte);
                }
                // A length byte of 0 makes metadataLength 0, so the loop ends on that byte with no
                // text and the title stays empty.
                if (bytesRead > metaInt + metadataLength || isCancelled()) {
                    break;
                }
            }
            Map fields = parseMetadata(metaData.toString());
            if (fields.containsKey("StreamTitle")) {
                result.title = (String) fields.get("StreamTitle");
                // The title is trimmed before it is stored; a block without StreamTitle leaves it
                // empty.
                result.title = result.title.trim();
            }
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        } finally {
            // Runs after every early return as well; a failed close is only printed and does not
            // change the result.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Splits on ';' and keeps entries shaped key='value' with a letters-only key; "StreamTitle='A
     * - B';StreamUrl='';" maps StreamTitle to "A - B" and StreamUrl to "". A value containing ';'
     * is split apart and then fails the pattern, and a repeated key keeps its last value.
     */
    private static Map parseMetadata(String metadata) {
        Map results = new HashMap();
        String[] entries = metadata.split(";");
        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");
        for (int n = 0; n < entries.length; n++) {
            Matcher matcher = pattern.matcher(entries[n]);
            if (matcher.find()) {
                results.put(matcher.group(1), matcher.group(2));
            }
        }
        return results;
    }

    /**
     * Only stops delivery in onPostExecute; the background fetch keeps running.
     */
    public final void detachListener() {
        this.listener = null;
    }

    public final String getStreamUrl() {
        // Empty before the fetch starts and after cancellation.
        return this.streamUrl != null ? this.streamUrl : "";
    }

    @Override
    protected final Object doInBackground(Object[] sourceUrl) {
        // The cast needs the argument array to be a String[] at runtime.
        return fetchMetadata((String[]) sourceUrl);
    }

    @Override
    protected final void onCancelled() {
        // After cancellation the framework calls onCancelled instead of onPostExecute; clearing
        // the listener prevents any later callback.
        this.listener = null;
        this.streamUrl = "";
        this.metadataTime = 0;
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (!isCancelled() && this.listener != null) {
            if (result != null) {
                MetadataResult metadataResult = (MetadataResult) result;
                this.listener.onMetadata(metadataResult.title, metadataResult.station);
                return;
            }
            // A null result is reported as two empty strings.
            this.listener.onMetadata("", "");
        }
    }
}
