/*
 * Receives a track info result for Radio47878. It removes dialog 3, clears infoTask and infoItem,
 * fills the info fields, resets the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev315366.app310068;

final class Radio47878TrackInfoCallback implements TrackInfoListener {
    final Radio47878 radio;
    final AudioItem item;

    Radio47878TrackInfoCallback(Radio47878 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens dialog 2, with artist, album and year left blank.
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
        radio.infoItem = null;
        radio.showDialog(2);
    }
}
