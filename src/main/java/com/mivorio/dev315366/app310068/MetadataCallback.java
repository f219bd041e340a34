/*
 * Receives stream metadata for a track-info request and fills the owner's trackInfo fields from it
 * and from the item. It then dismisses the loading dialog (id 3) and opens the track-info dialog
 * (id 2). Without usable metadata, only the item's title and description are shown.
 */
package com.mivorio.dev315366.app310068;

final class MetadataCallback implements StreamMetadataListener {
    final Radio47883 radio;
    final AudioItem item;

    MetadataCallback(Radio47883 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        // Dismiss the loading dialog
        radio.removeDialog(3);
        Radio47883.clearPendingTrackInfoItem(radio);
        // Both null and the shared empty metadata instance go to the else branch; the check
        // compares by reference, not by contents.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String newLine = System.getProperty("line.separator");
            // With an empty song title, the title is just the item's title; otherwise it is the
            // item title, a blank line, then the song title.
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newLine + newLine
                        + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            StringBuilder builder = new StringBuilder();

            // A status of zero reads as offline, and any other value as online; each line of the
            // stream text ends with the platform line separator except the last.
            builder.append((metadata.getStatus() != 0) ? radio.getString(R.string.metadata_status_online) :
                radio.getString(R.string.metadata_status_offline)).append(newLine);
            builder.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
                    metadata.getUniqueListeners())).append(newLine);
            builder.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newLine);
            builder.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newLine);
            builder.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            radio.trackInfoShoutcast = builder.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio47883.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio47883.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
