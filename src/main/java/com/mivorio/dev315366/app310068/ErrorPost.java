package com.mivorio.dev315366.app310068;

/**
 * Failure path for the track-info lookup. It still opens the info dialog, showing only the item's
 * title and URL.
 */
final class ErrorPost implements Runnable {
    final Radio47879 radio;
    final AudioItem item;

    ErrorPost(Radio47879 r, AudioItem i) {
        radio = r;
        item = i;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrack = null;
        // The task is cleared before the fields are filled. The success callbacks clear it after.
        radio.trackLoadTask = null;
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
