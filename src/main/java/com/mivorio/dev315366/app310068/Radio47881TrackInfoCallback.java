/*
 * Handles a track-info lookup result for Radio47881. It dismisses the loading dialog, clears the
 * pending request and task, fills the trackInfo fields from the item and result, resets the
 * scroll, and opens the track-info dialog (id 2).
 */
package com.mivorio.dev315366.app310068;

final class Radio47881TrackInfoCallback implements TrackInfoListener {
    final Radio47881 radio;
    final AudioItem item;

    Radio47881TrackInfoCallback(Radio47881 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dismiss the loading dialog
        radio.removeDialog(3);
        radio.gettingTrackInfo = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty instead of null.
        if (trackInfo != null) {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.loadTask = null;
        radio.showDialog(2);
    }
}
