/*
 * Handles stream metadata for Radio47879. It removes dialog 3, builds the title and a
 * station-status block, blanks the track fields, then shows dialog 2.
 */
package com.mivorio.dev315366.app310068;

final class TrackInfoCallback implements StreamMetadataListener {
    final Radio47879 radio;
    final AudioItem item;

    TrackInfoCallback(Radio47879 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onMetadata(StreamMetadata meta) {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        // A null result, or the instance StreamMetadata.empty() returns, leaves just the item's
        // title and no status block.
        if (meta == null || meta == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            final String lineSep = System.getProperty("line.separator");
            final StringBuilder sb = new StringBuilder();
            String title;
            // A song title follows a blank line; for example, item "Station A" with song "Blue"
            // becomes "Station A", an empty line, then "Blue".
            if (meta.getSongTitle().length() > 0) {
                title = item.getTitle() + lineSep + lineSep + meta.getSongTitle();
            } else {
                title = item.getTitle();
            }
            radio.trackInfoTitle = title;
            // Any non-zero status reads as online, and zero reads as offline.
            final String onlineStatus = meta.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
            // Builds five lines from formatted string resources: status, current and unique
            // listeners, peak, maximum, and bitrate.
            radio.trackInfoShoutcast = sb.append(onlineStatus).append(lineSep)
                    .append(radio.getString(R.string.metadata_current_listeners, meta.getCurrentListeners(), meta.getUniqueListeners())).append(lineSep)
                    .append(radio.getString(R.string.metadata_peak_listeners, meta.getPeakListeners())).append(lineSep)
                    .append(radio.getString(R.string.metadata_max_listeners, meta.getMaxListeners())).append(lineSep)
                    .append(radio.getString(R.string.metadata_bitrate, meta.getBitrate())).toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // trackLoadTask is cleared only after every field is set, just before the dialog opens.
        radio.trackLoadTask = null;
        radio.showDialog(2);
    }
}
