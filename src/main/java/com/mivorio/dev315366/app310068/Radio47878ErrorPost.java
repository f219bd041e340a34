/*
 * After a failed info lookup, removes dialog 3 and clears infoTask and infoItem. It fills the info
 * fields with only the item's title and URI, then shows dialog 2.
 */
package com.mivorio.dev315366.app310068;

final class Radio47878ErrorPost implements Runnable {
    final Radio47878 radio;
    final AudioItem item;

    Radio47878ErrorPost(Radio47878 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.infoItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getUri();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
