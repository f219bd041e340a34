package com.mivorio.dev315366.app310068;

/**
 * Receives a live stream server's status, or StreamMetadata.empty() when it could not be read.
 */
public interface StreamMetadataListener {
    void onMetadata(StreamMetadata metadata);
}
