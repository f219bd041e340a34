package com.mivorio.dev315366.app310068;

/**
 * Shows dialog 2 with only the item's title and extra info. Artist, album, year and stream text
 * are cleared so earlier values don't show.
 */
final class ShowTrackRunnable implements Runnable {
    final Radio47881 radio;
    final AudioItem item;

    ShowTrackRunnable(Radio47881 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        //dismiss the loading dialog
        radio.removeDialog(3);
        Radio47881.access$4200(radio);
        Radio47881.access$5000(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoExtra = item.getExtraInfo();
        Radio47881.access$4600(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
