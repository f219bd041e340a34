package com.mivorio.dev315366.app310068;

/**
 * A live stream server's status as its SHOUTCAST-style status page gives it. empty() stands for
 * a status that could not be read; callers tell it apart by reference.
 */
final class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata(new String[] {"0", "0", "0", "0", "0", "0", ""});

    private final int bitrate;
    private final int currentListeners;
    private final int maxListeners;
    private final int peakListeners;
    String songTitle;
    private final int status;
    private final int uniqueListeners;

    /**
     * Takes the status page's fields in its order: current listeners, status, peak listeners, max
     * listeners, unique listeners, bitrate, song title.
     */
    StreamMetadata(String[] fields) {
        this.currentListeners = Integer.parseInt(fields[0].trim());
        this.status = Integer.parseInt(fields[1].trim());
        this.peakListeners = Integer.parseInt(fields[2].trim());
        this.maxListeners = Integer.parseInt(fields[3].trim());
        this.uniqueListeners = Integer.parseInt(fields[4].trim());
        this.bitrate = Integer.parseInt(fields[5].trim());
        this.songTitle = fields[6].trim();
    }

    static StreamMetadata empty() {
        return EMPTY;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    public final int getCurrentListeners() {
        return this.currentListeners;
    }

    public final int getMaxListeners() {
        return this.maxListeners;
    }

    public final int getPeakListeners() {
        return this.peakListeners;
    }

    public final String getSongTitle() {
        return this.songTitle;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getUniqueListeners() {
        return this.uniqueListeners;
    }
}
