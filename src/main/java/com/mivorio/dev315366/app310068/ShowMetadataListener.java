/*
 * Builds the track info dialog from a stream metadata result for one item. It closes dialog 3,
 * clears infoTask and pendingItem, and sets the title and a stream summary. It empties artist,
 * album and year, then shows dialog 2 last.
 */
package com.mivorio.dev315366.app310068;

final class ShowMetadataListener implements StreamMetadataListener {

    final Radio47884 radio;
    final AudioItem item;
    
    ShowMetadataListener(Radio47884 ptr, AudioItem audioitem) {
        radio = ptr;
        item = audioitem;
    }
    
    @Override
    public void onMetadata(StreamMetadata meta) {
        radio.removeDialog(3);
        radio.infoTask = null;
        // A null result or the empty instance, compared by reference, shows only the item's title
        // with no summary.
        if (meta == null || meta == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineBreak = System.getProperty("line.separator");
            // An empty song title leaves the title unchanged; otherwise the song title follows a
            // blank line.
            if (meta.getSongTitle().length() > 0)
                radio.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + meta.getSongTitle();
            else
                radio.trackInfoTitle = item.getTitle();
            StringBuilder str = new StringBuilder();
            // Any non-zero status reads as online.
            if (meta.getStatus() != 0)
                str.append(radio.getString(R.string.metadata_status_online)).append(lineBreak);
            else
                str.append(radio.getString(R.string.metadata_status_offline)).append(lineBreak);
            // The summary lines are status, current with unique listeners, peak, max, then
            // bitrate, with no break after the last line.
            str.append( radio.getString(R.string.metadata_current_listeners, 
                    meta.getCurrentListeners(), meta.getUniqueListeners())).append(lineBreak);
            str.append( radio.getString(R.string.metadata_peak_listeners, 
                    meta.getPeakListeners())).append(lineBreak);
            str.append( radio.getString(R.string.metadata_max_listeners, 
                    meta.getMaxListeners())).append(lineBreak);
            str.append( radio.getString(R.string.metadata_bitrate, 
                    meta.getBitrate()));
            radio.trackInfoShoutcast = str.toString();
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // Offset 0 opens the dialog at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingItem = null;
        radio.showDialog(2);
    }
    
}
