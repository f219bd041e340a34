package com.mivorio.dev315366.app310068;

/**
 * When an item's tags can't be read, opens dialog 2 with only its title and description.
 */
final class TrackInfoErrorPoster implements Runnable {

    final Radio47885 radio;
    final AudioItem item;

    TrackInfoErrorPoster(Radio47885 ptr, AudioItem audioitem) {
        radio = ptr;
        item = audioitem;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
