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
        Radio47879.clearTrackInfoState(radio);
        // Buttons are updated before the fields are filled. The success callbacks do it after.
        Radio47879.updateTrackInfoButtons(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoUrl = item.getUrl();
        Radio47879.refreshTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
