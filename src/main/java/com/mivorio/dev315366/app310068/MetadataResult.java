/*
 * Holds the title and station a metadata fetch found; both start empty, not null.
 */
package com.mivorio.dev315366.app310068;

final class MetadataResult {
    String station = "";
    String title = "";
}
