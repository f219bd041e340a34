package com.mivorio.dev315366.app310068;

/**
 * Receives a track's tags. The info is null when the file could not be read.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
