/*
 * Receives the title and station name that StreamMetadataTask reports.
 */
package com.mivorio.dev315366.app310068;

public interface MetadataListener {
    void onMetadata(String title, String station);
}
