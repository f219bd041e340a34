/*
 * Receives track info for Radio47879. It removes dialog 3, clears pendingTrack, fills the title,
 * artist, album, year and URI, resets the scroll and shows dialog 2.
 */
package com.mivorio.dev315366.app310068;

final class TrackLoadCallback implements TrackInfoListener {
    final Radio47879 radio;
    final AudioItem item;

    TrackLoadCallback(Radio47879 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year left blank.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackLoadTask = null;
        radio.showDialog(2);
    }
}
