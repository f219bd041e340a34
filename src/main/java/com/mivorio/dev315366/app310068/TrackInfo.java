package com.mivorio.dev315366.app310068;

import android.media.MediaMetadataRetriever;

/**
 * A track's artist, album and year tags. A tag the file lacks is null.
 */
final class TrackInfo {
    private final String album;
    private final String artist;
    private final String year;

    /**
     * Reads the tags of the retriever's data source.
     */
    TrackInfo(MediaMetadataRetriever retriever) {
        this.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        this.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        this.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getYear() {
        return this.year;
    }
}
